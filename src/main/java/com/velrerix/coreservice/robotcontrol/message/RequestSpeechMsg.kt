/*
 * Packs a speech request of mode, text and file path into a Parcelable, writing the three strings
 * in that order and reading them back in the same order through CREATOR.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable

/**
 * Mode defaults to "aplay_txt" only when the message is built directly; the Parcel constructor
 * takes whatever string or null was written.
 */
class RequestSpeechMsg(var mode: String? = "aplay_txt",var txt: String? = null,var file: String? = null): IRoboMsg, Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mode)
        parcel.writeString(txt)
        parcel.writeString(file)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RequestSpeechMsg> {
        override fun createFromParcel(parcel: Parcel): RequestSpeechMsg {
            return RequestSpeechMsg(parcel)
        }

        override fun newArray(size: Int): Array<RequestSpeechMsg?> {
            return arrayOfNulls(size)
        }
    }
}
