/*
 * Parcelable progress type for repair with no fields of its own. Construction and parceling go
 * straight to BaseProgress. The CREATOR companion reads an instance back through the Parcel
 * constructor and allocates arrays of nulls for it.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.diagnosis

import android.os.Parcel
import android.os.Parcelable

import com.velrerix.coreservice.robotcontrol.message.BaseProgress

class RepairProgress : BaseProgress {
    companion object CREATOR : Parcelable.Creator<RepairProgress> {
        override fun createFromParcel(parcel: Parcel): RepairProgress {
            return RepairProgress(parcel)
        }

        override fun newArray(size: Int): Array<RepairProgress?> {
            return arrayOfNulls(size)
        }
    }

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
