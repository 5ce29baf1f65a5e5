/*
 * Carries a date string and a zone string through a Parcel. CREATOR rebuilds an instance through
 * the Parcel constructor.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable

class LinuxTimeMsg(var date: String? = null,
                   var zone: String? = null) : IRoboMsg {
    /**
     * Reads date and then zone, the same order writeToParcel writes them. Changing either order
     * alone would swap the two values.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeString(zone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LinuxTimeMsg> {
        override fun createFromParcel(parcel: Parcel): LinuxTimeMsg {
            return LinuxTimeMsg(parcel)
        }

        override fun newArray(size: Int): Array<LinuxTimeMsg?> {
            return arrayOfNulls(size)
        }
    }


}
