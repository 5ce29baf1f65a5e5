/*
 * Carries one diagnosis record (device name, enable flag, error value, key and message) through a
 * Parcel. CREATOR builds instances with the Parcel constructor, which must read the five fields in
 * the same order that writeToParcel writes them. Parcel.readBoolean and writeBoolean need API
 * level Q, so the unparcelling paths are annotated for Q and above.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.RequiresApi

class DiagnosisInfoMsg(
    var device_name: String? = null,
    var enable: Boolean = false,
    var error_value: Int = 0,
    var key: Int = 0,
    var message: String? = null

) : IRoboMsg {
    /**
     * Reads fields by position in the order writeToParcel writes them. Swapping error_value and
     * key, which are both Int, would not fail; it would silently exchange their values.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readBoolean(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()
    ) {

    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(device_name)
            writeBoolean(enable)
            writeInt(error_value)
            writeInt(key)
            writeString(message)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DiagnosisInfoMsg> {
        @RequiresApi(Build.VERSION_CODES.Q)
        override fun createFromParcel(parcel: Parcel): DiagnosisInfoMsg {
            return DiagnosisInfoMsg(parcel)
        }

        override fun newArray(size: Int): Array<DiagnosisInfoMsg?> {
            return arrayOfNulls(size)
        }
    }
}
