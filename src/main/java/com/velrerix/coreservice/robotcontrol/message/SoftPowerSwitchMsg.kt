/*
 * Wraps a single integer switch value as a Parcelable that is written with writeInt and read back
 * by the Parcel constructor through CREATOR.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable

/**
 * The value defaults to 0 when the message is built without an argument; the parceled value is
 * restored exactly, including any negative number.
 */
class SoftPowerSwitchMsg(var soft_switch: Int = 0): IRoboMsg, Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(soft_switch)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SoftPowerSwitchMsg> {
        override fun createFromParcel(parcel: Parcel): SoftPowerSwitchMsg {
            return SoftPowerSwitchMsg(parcel)
        }

        override fun newArray(size: Int): Array<SoftPowerSwitchMsg?> {
            return arrayOfNulls(size)
        }
    }
}
