/*
 * Carries five integer settings through a Parcel as a fixed-order run of ints. writeToParcel and
 * the Parcel constructor must list the fields in the same order, and CREATOR calls that
 * constructor when reading.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable

class LoraConfigMsg(var bpsChannel: Int = 23,
                    var bpsLevel: Int = 2,
                    var dbmLevel: Int = 3,
                    var transMode: Int = 0,
                    var workMode: Int = 3) :IRoboMsg {
    /**
     * The reads are by position: bpsChannel, bpsLevel, dbmLevel, transMode, workMode. A parcel
     * written from a no-argument instance reads back as 23, 2, 3, 0, 3.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(bpsChannel)
        parcel.writeInt(bpsLevel)
        parcel.writeInt(dbmLevel)
        parcel.writeInt(transMode)
        parcel.writeInt(workMode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoraConfigMsg> {
        override fun createFromParcel(parcel: Parcel): LoraConfigMsg {
            return LoraConfigMsg(parcel)
        }

        override fun newArray(size: Int): Array<LoraConfigMsg?> {
            return arrayOfNulls(size)
        }
    }

}
