/*
 * Selects a preset lamp mode for a device type. Gson serialises it with snake_case keys, and a
 * Parcel carries it as two Ints in fixed order. toString is overridden to print the same
 * snake_case names that the JSON uses.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LampRgbPresetMsg(
    @SerializedName("device_type") var deviceType: Int = 0,
    @SerializedName("preset_mode") var presetMode: Int = 0
) : IRoboMsg {

    /**
     * Reads deviceType and then presetMode, matching the write order in writeToParcel.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(deviceType)
        parcel.writeInt(presetMode)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "LampRgbPresetMsg(device_type=$deviceType, preset_mode=$presetMode)"
    }

    companion object CREATOR : Parcelable.Creator<LampRgbPresetMsg> {
        override fun createFromParcel(parcel: Parcel): LampRgbPresetMsg {
            return LampRgbPresetMsg(parcel)
        }

        override fun newArray(size: Int): Array<LampRgbPresetMsg?> {
            return arrayOfNulls(size)
        }
    }
}
