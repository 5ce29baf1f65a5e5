/*
 * Carries one language string through a Parcel. writeToParcel writes it, and CREATOR reads it back
 * through the Parcel constructor.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable

data class LanguageMsg(var language: String? = "zh") : IRoboMsg {
    /**
     * A null read stays null here, because the zh default applies only when the constructor is
     * called with no argument.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(language)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LanguageMsg> {
        override fun createFromParcel(parcel: Parcel): LanguageMsg {
            return LanguageMsg(parcel)
        }

        override fun newArray(size: Int): Array<LanguageMsg?> {
            return arrayOfNulls(size)
        }
    }


}
