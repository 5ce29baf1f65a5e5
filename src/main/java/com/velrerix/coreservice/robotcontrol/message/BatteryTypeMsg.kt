/*
 * Wraps one optional battery type string as a Parcelable message. The parcel constructor reads
 * back the single string that writeToParcel writes, and a null value survives the round trip as
 * null.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable

class BatteryTypeMsg(var battery_type:String? = null) : IRoboMsg {
    constructor(parcel: Parcel) : this(parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(battery_type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BatteryTypeMsg> {
        override fun createFromParcel(parcel: Parcel): BatteryTypeMsg {
            return BatteryTypeMsg(parcel)
        }

        override fun newArray(size: Int): Array<BatteryTypeMsg?> {
            return arrayOfNulls(size)
        }
    }
}
