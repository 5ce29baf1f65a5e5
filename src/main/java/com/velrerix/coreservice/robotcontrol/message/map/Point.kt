/*
 * Holds a 2D float coordinate and sends it across a Parcel as x then y, the order the Parcel
 * constructor reads. Equality and hashing cover both coordinates.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import android.os.Parcel
import android.os.Parcelable
import com.velrerix.coreservice.robotcontrol.message.IRoboMsg
import java.util.Objects

/**
 * 点
 */
class Point(var x: Float = 0F, var y: Float = 0F): IRoboMsg {

    constructor(parcel: Parcel) : this(parcel.readFloat(), parcel.readFloat()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(x)
        parcel.writeFloat(y)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Point> {
        override fun createFromParcel(parcel: Parcel): Point {
            return Point(parcel)
        }

        override fun newArray(size: Int): Array<Point?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "Point(x=$x, y=$y)"
    }

    override fun equals(other: Any?): Boolean {
        var compare = false
        if (other != null && javaClass == other.javaClass) {
                val point = (other as Point)
            // Float.compareTo is used rather than ==, so NaN matches NaN but 0.0f and -0.0f
            // differ. For example, Point(0f, 1f) does not equal Point(-0f, 1f), and Objects.hash
            // keeps them apart as well.
            compare = point.x.compareTo(x) == 0 && point.y.compareTo(y) == 0
        }
        return compare
    }

    override fun hashCode(): Int {
        return Objects.hash(x, y)
    }


}
