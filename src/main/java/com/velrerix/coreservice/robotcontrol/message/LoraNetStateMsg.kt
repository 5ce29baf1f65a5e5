/*
 * Carries one integer state value through a Parcel. writeToParcel writes it, and CREATOR rebuilds
 * the object with the Parcel constructor.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable

class LoraNetStateMsg(var data: Int = 0) : IRoboMsg {

    constructor(parcel: Parcel) : this(parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(data)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoraNetStateMsg> {
        override fun createFromParcel(parcel: Parcel): LoraNetStateMsg {
            return LoraNetStateMsg(parcel)
        }

        /**
         * Returns an array of size slots, all null.
         */
        override fun newArray(size: Int): Array<LoraNetStateMsg?> {
            return arrayOfNulls(size)
        }
    }

}
