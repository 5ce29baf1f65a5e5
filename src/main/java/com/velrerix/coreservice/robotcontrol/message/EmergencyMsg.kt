/*
 * Wraps a single emergency-stop Int for transport through a Parcel. writeToParcel writes it, and
 * CREATOR reads it back through the Parcel constructor.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable

data class EmergencyMsg(
    var emr_stop: Int
) : IRoboMsg {

    /**
     * Consumes exactly one Int, matching the one Int that writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(parcel.readInt()) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(emr_stop)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EmergencyMsg> {
        override fun createFromParcel(parcel: Parcel): EmergencyMsg {
            return EmergencyMsg(parcel)
        }

        override fun newArray(size: Int): Array<EmergencyMsg?> {
            return arrayOfNulls(size)
        }
    }
}
