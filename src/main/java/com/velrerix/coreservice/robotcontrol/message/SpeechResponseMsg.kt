/*
 * Holds a speech response as an error code and an optional error message. It is written to an
 * Android Parcel as an int and then a string, and CREATOR rebuilds it in that same order.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable

class SpeechResponseMsg(var errcode: Int, var errmsg: String? = null) : IRoboMsg {
    /**
     * Reads follow the order used by writeToParcel, and a null message comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(errcode)
        parcel.writeString(errmsg)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SpeechResponseMsg> {
        override fun createFromParcel(parcel: Parcel): SpeechResponseMsg {
            return SpeechResponseMsg(parcel)
        }

        override fun newArray(size: Int): Array<SpeechResponseMsg?> {
            return arrayOfNulls(size)
        }
    }
}
