/*
 * Holds a named marker pose made of x, y and an angle, and flattens it into an Android Parcel and
 * back; the companion CREATOR rebuilds an instance through the parcel constructor.
 */
package com.velrerix.coreservice.robotcontrol.message.map.response

import android.os.Parcel
import android.os.Parcelable

import com.velrerix.coreservice.robotcontrol.message.IRoboMsg

class ResponseMarker(

        var name: String? = null,
        /**
         * 坐标点x
         */
        var x: Float = 0f,
        /**
         * 坐标点y
         */
        var y: Float = 0f,
        /**
         * 坐标点角度
         */
        var theta: Float = 0f
) : IRoboMsg {

    /**
     * Reads values in the same order writeToParcel writes them (name, x, y, theta), because
     * changing either order shifts every later value.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readFloat(),
            parcel.readFloat(),
            parcel.readFloat()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeFloat(x)
        parcel.writeFloat(y)
        parcel.writeFloat(theta)
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "ResponseMarker(name=$name, x=$x, y=$y, theta=$theta)"
    }

    /**
     * Android finds the static CREATOR field to unparcel this class.
     */
    companion object CREATOR : Parcelable.Creator<ResponseMarker> {
        override fun createFromParcel(parcel: Parcel): ResponseMarker {
            return ResponseMarker(parcel)
        }

        override fun newArray(size: Int): Array<ResponseMarker?> {
            return arrayOfNulls(size)
        }
    }
}
