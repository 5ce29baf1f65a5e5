/*
 * Holds a minimum distance reading and a validity flag as a Parcelable data class; the float is
 * written before the boolean, and the Parcel constructor reads them in that order.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RequiresApi

data class RadarMsg(var min_distance: Float, var data_validity: Boolean): IRoboMsg, Parcelable {

    /**
     * Parcel.readBoolean and writeBoolean exist only from API 29, so reading or writing this
     * message through a Parcel is limited to Android Q and later.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readFloat(),
        parcel.readBoolean()
    ) {
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(min_distance)
        parcel.writeBoolean(data_validity)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "RadarMsg(min_distance=$min_distance, data_validity =$data_validity)"
    }

    companion object CREATOR : Parcelable.Creator<RadarMsg> {
        @RequiresApi(Build.VERSION_CODES.Q)
        override fun createFromParcel(parcel: Parcel): RadarMsg {
            return RadarMsg(parcel)
        }

        override fun newArray(size: Int): Array<RadarMsg?> {
            return arrayOfNulls(size)
        }
    }
}
