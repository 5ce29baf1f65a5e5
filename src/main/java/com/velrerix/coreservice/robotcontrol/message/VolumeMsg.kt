/*
 * Holds night and day volume levels, which Gson maps to and from the JSON keys night_volume and
 * day_volume. It is copied through an Android Parcel as two ints, night first, and rebuilt through
 * CREATOR.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VolumeMsg(
        @SerializedName("night_volume")
        var nightVolume: Int = 0,

        @SerializedName("day_volume")
        var dayVolume: Int = 0) : IRoboMsg {

    /**
     * Both reads are positional, so they must stay in the order used by writeToParcel or the night
     * and day values would swap.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(nightVolume)
        parcel.writeInt(dayVolume)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VolumeMsg> {
        override fun createFromParcel(parcel: Parcel): VolumeMsg {
            return VolumeMsg(parcel)
        }

        override fun newArray(size: Int): Array<VolumeMsg?> {
            return arrayOfNulls(size)
        }
    }
}
