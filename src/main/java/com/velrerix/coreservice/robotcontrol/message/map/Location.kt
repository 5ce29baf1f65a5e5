/*
 * Pairs an optional Point with a height z and a rotation, and carries them through a Parcel.
 * Equality is by value: the floats are checked first, then the point.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import android.os.Parcel
import android.os.Parcelable

import com.velrerix.coreservice.robotcontrol.message.IRoboMsg

import java.util.Objects

class Location(var point: Point ?= null
               , var z : Float = 0f
               , var rotation: Float = 0f) : IRoboMsg {

    /**
     * Reads the point, then z, then rotation, matching the write order below. A point written as
     * null comes back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(Point::class.java.classLoader),
            parcel.readFloat(),
            parcel.readFloat()) {

    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(point, flags)
        parcel.writeFloat(z)
        parcel.writeFloat(rotation)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "Location(point=$point, z=$z, rotation=$rotation)"
    }

    override fun equals(o: Any?): Boolean {
        if (o == null || javaClass != o.javaClass) return false

        val location = o as Location

        // Float.compare treats NaN as equal to NaN and tells 0.0 from -0.0, unlike ==. This keeps
        // equals consistent with the boxed Float hashes used in hashCode.
        if (java.lang.Float.compare(location.z, z) != 0) return false
        if (java.lang.Float.compare(location.rotation, rotation) != 0) return false
        // Kotlin == is null-safe, so two locations with null points are equal once z and rotation
        // match.
        return point == location.point

    }

    override fun hashCode(): Int {
        return Objects.hash(point, z, rotation)
    }


    companion object CREATOR : Parcelable.Creator<Location> {
        override fun createFromParcel(parcel: Parcel): Location {
            return Location(parcel)
        }

        override fun newArray(size: Int): Array<Location?> {
            return arrayOfNulls(size)
        }
    }
}
