/*
 * Holds a map origin pose (x, y, theta) and parcels the three floats in a fixed order. The Parcel
 * constructor reads them back in that same order.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import android.os.Parcel
import android.os.Parcelable

import com.velrerix.coreservice.robotcontrol.message.IRoboMsg
import java.util.Objects

/**
 *
 * @info: 地图原点
 *
 */
class MapOrigin(
    var x : Float = 0f,
    var y : Float = 0f,
    var theta : Float = 0f
) :   IRoboMsg {
    constructor(parcel: Parcel) : this(
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat()
    ) {
    }

    /**
     * The order x, y, theta must match the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(x)
        parcel.writeFloat(y)
        parcel.writeFloat(theta)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "MapOrigin(x=$x, y=$y, theta=$theta)"
    }

    override fun equals(other: Any?): Boolean {
        if(other!=null && this.javaClass == other.javaClass){
            val origin = other as MapOrigin
            // Float.compareTo makes NaN equal to NaN and 0.0 unequal to -0.0, which agrees with
            // the boxed float hashes that Objects.hash uses in hashCode.
            return origin.x.compareTo(x) == 0 && origin.y.compareTo(y) == 0 && origin.theta.compareTo(theta) == 0
        }

        return false
    }

    override fun hashCode(): Int {
        return Objects.hash(x, y, theta)
    }


    /**
     * Serves as the CREATOR that Android looks up to rebuild parcels of this class.
     */
    companion object CREATOR : Parcelable.Creator<MapOrigin> {
        override fun createFromParcel(parcel: Parcel): MapOrigin {
            return MapOrigin(parcel)
        }

        override fun newArray(size: Int): Array<MapOrigin?> {
            return arrayOfNulls(size)
        }
    }

}
