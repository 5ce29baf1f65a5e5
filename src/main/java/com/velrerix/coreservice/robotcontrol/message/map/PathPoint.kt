/*
 * Holds a named cruise point with x, y and heading theta. It crosses a Parcel as name, x, y, theta
 * in that order, and the Parcel constructor reads them back in the same order. Identity rests on
 * the name alone, since equals and hashCode ignore the coordinates.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import android.os.Parcel
import android.os.Parcelable
import com.velrerix.coreservice.robotcontrol.message.IRoboMsg

/**
 * 巡航点机器人接收命令
 */
class PathPoint(var name: String?, var x: Float = 0F, var y: Float = 0F, var theta: Float = 0F): IRoboMsg {

    constructor(parcel: Parcel) : this(
        parcel.readString(), parcel.readFloat(),
        parcel.readFloat(), parcel.readFloat()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeFloat(x)
        parcel.writeFloat(y)
        parcel.writeFloat(theta)
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object CREATOR : Parcelable.Creator<PathPoint> {
        override fun createFromParcel(parcel: Parcel): PathPoint {
            return PathPoint(parcel)
        }

        override fun newArray(size: Int): Array<PathPoint?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "PathPoint(name = $name, x=$x, y=$y, theta = $theta)"
    }

    /**
     * Two points with the same name but different coordinates are equal. The name comparison is
     * case-sensitive, and two null names also match.
     */
    override fun equals(other: Any?): Boolean {
        var compare = false
        if (other!= null && javaClass == other.javaClass) {
            val otherPoint = other as PathPoint
            compare = name.equals(otherPoint.name, false)

        }
        return compare
    }

    override fun hashCode(): Int {
        return name?.hashCode() ?: 0
    }

}
