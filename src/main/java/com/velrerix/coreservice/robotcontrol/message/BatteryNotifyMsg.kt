/*
 * Holds a battery status report that Gson can fill from snake_case JSON keys and that Android can
 * pass between processes as a Parcelable. The state of charge arrives raw and is stored untouched
 * in rawSoc, while callers read it through soc, which maps it onto 0..100. writeToParcel and the
 * parcel constructor move the same seventeen fields in one fixed order, so the two must change
 * together. Equality and hashing look only at the charge level and four status fields.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class BatteryNotifyMsg constructor(
        _soc:Int = 0,
        var soh:Int = 0,
        var voltage:Int = 0,
        var current:Int = 0,
        @SerializedName("charge_vol")
        var chargeVol:Int = 0,
        @SerializedName("charge_current")
        var chargeCurrent:Int = 0,
        var temperature:Int = 0,
        @SerializedName("battery_status")
        var batteryStatus:Int = 0,
        @SerializedName("operate_state")
        var operateState:Int = 0,
        @SerializedName("error_info")
        var errorInfo:Int = 0,
        @SerializedName("connect_status")
        var connectStatus:Int = 0,
        @SerializedName("firmware_ver")
        var firmwareVer:String? = null,
        @SerializedName("main_version")
        var mainVersion: String? = null,
        @SerializedName("minor_version")
        var minorVersion: String? = null,
        @SerializedName("hw_version")
        var hwVersion: String? = null,
        @SerializedName("battery_type")
        var batteryType:String? = null,
        @SerializedName("calibrate_flag")
        var calibrateFlag:Int = 0)  : IRoboMsg {

    // The raw value as received; soc reads it rescaled
    @SerializedName("soc")
    private var rawSoc:Int = _soc

    // Raw value is rescaled: below 11 reads as 0, 11..12 as 1, 100 and above as 100
    var soc:Int
        get() {
            // Between 13 and 99 the raw value is shifted down by 11, scaled by 1.127 and
            // truncated. Raw 50 gives 39 * 1.127 = 43.95, so 43. Raw 99 gives 99.18, so 99, which
            // joins this range to the 100 cap.
            return when( rawSoc) {
                in 100..Integer.MAX_VALUE -> 100
                in Integer.MIN_VALUE..10 -> 0
                11, 12 -> 1
                else-> {
                    ((rawSoc - 11) * 1.127).toInt()
                }
            }
        }
        set(value) {
            // Stores the value unscaled, so writing 50 and then reading soc yields 43, not 50.
            rawSoc = value
        }


    /**
     * Reads fields in exactly the order writeToParcel writes them. The first int lands in _soc and
     * so becomes rawSoc again, not the rescaled soc.
     */
    constructor( parcel: Parcel) : this( parcel.readInt(),
    parcel.readInt(),
    parcel.readInt(),
    parcel.readInt(),
    parcel.readInt(),
    parcel.readInt(),
    parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel
            .readInt(), parcel.readString(), parcel.readString(),parcel.readString(),parcel.readString(), parcel.readString(), parcel
            .readInt())

    /**
     * Compares soc after rescaling, so raw values 3 and 10 count as equal because both read as 0.
     * Voltage, current, temperature, the version strings and the other unlisted fields are
     * ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BatteryNotifyMsg

        if (soc != other.soc) return false
        if (batteryStatus != other.batteryStatus) return false
        if (operateState != other.operateState) return false
        if (connectStatus != other.connectStatus) return false
        if (calibrateFlag != other.calibrateFlag) return false

        return true
    }

    /**
     * Uses the same five fields as equals, so objects that are equal also get the same hash.
     */
    override fun hashCode(): Int {
        var result = soc
        result = 31 * result + batteryStatus
        result = 31 * result + operateState
        result = 31 * result + connectStatus
        result = 31 * result + calibrateFlag
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The raw soc, which the parcel constructor reads back as raw.
        parcel.writeInt(rawSoc)
        parcel.writeInt(soh)
        parcel.writeInt(voltage)
        parcel.writeInt(current)
        parcel.writeInt(chargeVol)
        parcel.writeInt(chargeCurrent)
        parcel.writeInt(temperature)
        parcel.writeInt(batteryStatus)
        parcel.writeInt(operateState)
        parcel.writeInt(errorInfo)
        parcel.writeInt(connectStatus)
        parcel.writeString(firmwareVer)
        parcel.writeString(mainVersion)
        parcel.writeString(minorVersion)
        parcel.writeString(hwVersion)
        parcel.writeString(batteryType)
        parcel.writeInt(calibrateFlag)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that Java sees it as the static field Parcelable
     * unmarshalling looks for.
     */
    companion object CREATOR : Parcelable.Creator<BatteryNotifyMsg> {
        override fun createFromParcel(parcel: Parcel): BatteryNotifyMsg {
            return BatteryNotifyMsg(parcel)
        }

        override fun newArray(size: Int): Array<BatteryNotifyMsg?> {
            return arrayOfNulls(size)
        }
    }
}
