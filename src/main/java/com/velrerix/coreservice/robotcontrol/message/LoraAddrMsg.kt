/*
 * Carries a source and destination address pair through a Parcel, with defaults of 1 and 0.
 * writeToParcel writes the pair and CREATOR rebuilds it through the Parcel constructor.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable

class LoraAddrMsg(var srcAddr: Int = 1,
                  var dstAddr: Int = 0) : IRoboMsg {

    /**
     * Reads srcAddr first and dstAddr second, matching the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(srcAddr)
        parcel.writeInt(dstAddr)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoraAddrMsg> {
        override fun createFromParcel(parcel: Parcel): LoraAddrMsg {
            return LoraAddrMsg(parcel)
        }

        override fun newArray(size: Int): Array<LoraAddrMsg?> {
            return arrayOfNulls(size)
        }
    }
}
