/*
 * Carries a nullable progress string, marked began or ended by the companion constants, and is
 * open so subclasses can extend it.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable

open class BaseProgress(
    /**
     * The [PROGRESS_BEGAN] is begin.
     * The [PROGRESS_ENDED] is end.
     */
    var progress: String? = null
) : IRoboMsg, Parcelable {

    /**
     * Reads the single string writeToParcel writes; a null progress round-trips as null, since
     * Parcel string methods accept null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(progress)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR always builds a plain BaseProgress, so a subclass without its own creator comes back
     * as the base type with only progress set.
     */
    companion object CREATOR : Parcelable.Creator<BaseProgress> {
        const val PROGRESS_BEGAN = "began"
        const val PROGRESS_ENDED = "ended"

        override fun createFromParcel(parcel: Parcel): BaseProgress {
            return BaseProgress(parcel)
        }

        override fun newArray(size: Int): Array<BaseProgress?> {
            return arrayOfNulls(size)
        }
    }
}
