/*
 * Carries three nullable strings, key, value and msg, as a Parcelable data class whose generated
 * equals, hashCode and toString cover all three.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable

data class ResetChassisMsg(var key: String? = null,var value: String? = null,var msg: String? = null): IRoboMsg,Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * Writes key, value and msg in the order the Parcel constructor reads them; changing one side
     * alone shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(value)
        parcel.writeString(msg)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ResetChassisMsg> {
        override fun createFromParcel(parcel: Parcel): ResetChassisMsg {
            return ResetChassisMsg(parcel)
        }

        override fun newArray(size: Int): Array<ResetChassisMsg?> {
            return arrayOfNulls(size)
        }
    }
}
