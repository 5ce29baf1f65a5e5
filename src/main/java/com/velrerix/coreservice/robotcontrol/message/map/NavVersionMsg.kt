/*
 * Carries a nullable version string across a Parcel as one string value: writeToParcel writes it,
 * and CREATOR rebuilds the object through the Parcel constructor, which reads it back.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import android.os.Parcel
import android.os.Parcelable
import com.velrerix.coreservice.robotcontrol.message.IRoboMsg

class NavVersionMsg(var version: String?) : IRoboMsg {
    constructor(parcel: Parcel) : this(parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(version)
    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * Returns the inherited Object text, so the version itself does not appear in the output.
     */
    override fun toString(): String {
        return super.toString()
    }

    companion object CREATOR : Parcelable.Creator<NavVersionMsg> {
        override fun createFromParcel(parcel: Parcel): NavVersionMsg {
            return NavVersionMsg(parcel)
        }

        override fun newArray(size: Int): Array<NavVersionMsg?> {
            return arrayOfNulls(size)
        }
    }
}
