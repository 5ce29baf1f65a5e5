/*
 * Holds an optional list of DiagnosisInfoMsg entries and passes it as a Parcelable. It writes the
 * entries as a typed list and rebuilds them through that type's CREATOR.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable

class DiagnosisInfoListMsg(var list:ArrayList<DiagnosisInfoMsg>? = null) : IRoboMsg {
    constructor(parcel: Parcel) : this() {
        // createTypedArrayList returns null when a null list was written, so a null list stays
        // null across the round trip.
        list = parcel.createTypedArrayList(DiagnosisInfoMsg.CREATOR)
    }

    override fun writeToParcel(p: Parcel, flags: Int) {
        with(p) {
            writeTypedList(list)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DiagnosisInfoListMsg> {
        override fun createFromParcel(p: Parcel): DiagnosisInfoListMsg {
            return DiagnosisInfoListMsg(p)
        }

        override fun newArray(size: Int): Array<DiagnosisInfoListMsg?> {
            return arrayOfNulls(size)
        }
    }
}
