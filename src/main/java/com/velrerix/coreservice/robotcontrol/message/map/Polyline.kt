/*
 * Holds a named, described polyline made of a list of Location values plus an extension string. It
 * crosses a Parcel as id, name, description, location list and extension, and the Parcel
 * constructor must read them in that same order.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import android.os.Parcel
import android.os.Parcelable
import com.velrerix.coreservice.robotcontrol.message.IRoboMsg

class Polyline(var id: String? = null, var name: String? = null, var description: String? = null, var locationList: List<Location>? = null, var extension: String? = null):
    IRoboMsg {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(Location.CREATOR),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(description)
        // Writes each Location through its own parceling, and the constructor rebuilds them with
        // Location.CREATOR. A null list round-trips as null.
        parcel.writeTypedList(locationList)
        parcel.writeString(extension)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Polyline> {
        override fun createFromParcel(parcel: Parcel): Polyline {
            return Polyline(parcel)
        }

        override fun newArray(size: Int): Array<Polyline?> {
            return arrayOfNulls(size)
        }
    }

}
