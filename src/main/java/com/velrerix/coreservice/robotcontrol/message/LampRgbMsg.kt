/*
 * Describes a lamp RGB command: device type, mode, colour channels, frequency, duration and
 * priority. It can travel as Gson JSON or through a Parcel. In JSON, deviceType maps to the key
 * device_type and the other fields keep their own names. The Parcel path writes eight Ints and
 * reads them back by position in the same order.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LampRgbMsg(
    @SerializedName("device_type")
    var deviceType: Int = 0,
    var mode: Int = 0,
    var red: Int = 0,
    var green: Int = 0,
    var blue: Int = 0,
    var frequency: Int = 0,
    var duration: Int = 0,  //持续时间
    var priority: Int = 0
) : IRoboMsg {

    /**
     * Reads eight Ints by position. Because every field is an Int, a reorder here or in
     * writeToParcel would silently shift values, for example red into green, rather than fail.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(deviceType)
            writeInt(mode)
            writeInt(red)
            writeInt(green)
            writeInt(blue)
            writeInt(frequency)
            writeInt(duration)
            writeInt(priority)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LampRgbMsg> {
        override fun createFromParcel(parcel: Parcel): LampRgbMsg {
            return LampRgbMsg(parcel)
        }

        override fun newArray(size: Int): Array<LampRgbMsg?> {
            return arrayOfNulls(size)
        }
    }
}
