/*
 * Describes the diagnosis of one part: an id, a faulty flag and three optional text fields. Gson
 * can read it from JSON, and it is passed as a Parcelable whose read and write orders match field
 * by field.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Diagnosis(@SerializedName("part_id") var partId:String?= null,
                     var faulty:Boolean = false,
                     var info:String? = null,
                     var fault:String? = null,
                     var cause:String? = null) : IRoboMsg {

    /**
     * The flag is rebuilt from the byte that writeToParcel writes, and any nonzero byte reads as
     * true.
     */
    constructor(p: Parcel) : this(
            p.readString(),
            if (p.readByte().toInt() != 0) true else false,
            p.readString(),
            p.readString(),
            p.readString()) {
    }

    override fun writeToParcel(p: Parcel, flags: Int) {
        with(p) {
            writeString(partId)
            // The flag travels as one byte, 1 for true and 0 for false, which the parcel
            // constructor turns back into a Boolean.
            writeByte((if (faulty) {
                1
            } else {
                0
            }).toByte())
            writeString(info)
            writeString(fault)
            writeString(cause)

        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Diagnosis> {
        override fun createFromParcel(p: Parcel): Diagnosis {
            return Diagnosis(p)
        }

        override fun newArray(size: Int): Array<Diagnosis?> {
            return arrayOfNulls(size)
        }
    }
}
