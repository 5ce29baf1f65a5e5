/*
 * Holds a position with heading theta and parcels it as x, y, theta, the order the Parcel
 * constructor reads back. Equality and hashing use only the position.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import android.os.Parcel
import android.os.Parcelable
import com.velrerix.coreservice.robotcontrol.message.IRoboMsg
import java.util.Objects

/**
 * 坐标和方向
 */
class Pointer(var x: Float = 0F, var y: Float = 0F, var theta: Float = 0F): IRoboMsg {


    constructor(parcel: Parcel) : this(
        parcel.readFloat(),
        parcel.readFloat(), parcel.readFloat()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(x)
        parcel.writeFloat(y)
        parcel.writeFloat(theta)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Pointer> {
        override fun createFromParcel(parcel: Parcel): Pointer {
            return Pointer(parcel)
        }

        override fun newArray(size: Int): Array<Pointer?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "Pointer(x=$x, y=$y, theta=$theta)"
    }


    /**
     * Only x and y are compared, with Float.compareTo, so Pointer(1f, 2f, 0f) equals Pointer(1f,
     * 2f, 3f) even though their theta differs.
     */
    override fun equals(other: Any?): Boolean {
        var compare = false
        if (other != null && javaClass == other.javaClass) {
            val point = (other as Pointer)
            compare = point.x.compareTo(x) == 0 && point.y.compareTo(y) == 0
        }
        return compare
    }

    /**
     * Hashes x and y only, which matches equals, so equal pointers with different theta share a
     * hash code.
     */
    override fun hashCode(): Int {
        return Objects.hash(x, y)
    }
}
