/*
 * Requests a volume setting as a mode string and an integer value, with defaults of mode "day" and
 * Voice.DEFAULT_VAL. It passes through an Android Parcel as a string and then an int.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable
import com.velrerix.coreservice.robotcontrol.data.Voice

class VolumeSetMsg(var mode: String? = "day", var value: Int = Voice.DEFAULT_VAL) : IRoboMsg {
    /**
     * Reads follow the order used by writeToParcel. A null mode comes back as null rather than
     * "day", because the argument is passed explicitly and the default does not apply.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mode)
        parcel.writeInt(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VolumeSetMsg> {
        override fun createFromParcel(parcel: Parcel): VolumeSetMsg {
            return VolumeSetMsg(parcel)
        }

        override fun newArray(size: Int): Array<VolumeSetMsg?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "VolumeSetMsg(mode=$mode, value=$value)"
    }
}
