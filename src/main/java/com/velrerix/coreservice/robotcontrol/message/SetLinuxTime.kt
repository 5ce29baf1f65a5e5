/*
 * Holds a date string and a zone string as a Parcelable with two secondary constructors, one
 * taking values and one reading a Parcel in the order writeToParcel writes them.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable

class SetLinuxTime :
    IRoboMsg, Parcelable {

    /**
     * These fields are nullable because the Parcel constructor may read null for either one.
     */
    var date: String? = null
    var zone: String? = null

    constructor(date: String,
                zone: String
    ) {
        this.date = date
        this.zone = zone
    }

    constructor(parcel: Parcel) {
        date = parcel.readString()
        zone = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeString(zone)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SetLinuxTime> {
        override fun createFromParcel(parcel: Parcel): SetLinuxTime {
            return SetLinuxTime(parcel)
        }

        override fun newArray(size: Int): Array<SetLinuxTime?> {
            return arrayOfNulls(size)
        }
    }
}
