/*
 * Holds thirteen nullable version and identifier strings as an Android Parcelable so they can be
 * passed between processes. The Parcel constructor reads the strings back in exactly the order
 * writeToParcel writes them, and the CREATOR companion sends createFromParcel to that constructor.
 * toString gives a readable dump with one field per line.
 */
package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcel
import android.os.Parcelable

data class ModuleVersionMsg(
    var bottom_power_board: String? = null,
    var bottom_power_board_hw: String? = null,
    var lidar: String? = null,  //雷达
    var rgbd_bottom: String? = null, //深度相机
    var rgbd_waist: String? = null,  //胸前深度相机
    var imu: String? = null,
    var navigation: String? = null,//导航
    var bms_version: String? = null,  //电池版本
    var linux_version: String? = null, //主控系统版本
    var linux_image: String? = null, //Linux image版本
    var esp32_mac: String? = null, //ESP32 mac地址
    var esp32_version: String? = null, //ESP32的版本
    var multiplanner: String? = null // 多点库版本
) : IRoboMsg {

    /**
     * Reads the strings by position, so this order must match writeToParcel exactly. Adding or
     * moving a field means changing both places, or every later value lands in the wrong property.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * writeString accepts null, so unset fields come back as null rather than as empty strings.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bottom_power_board)
        parcel.writeString(bottom_power_board_hw)
        parcel.writeString(lidar)
        parcel.writeString(rgbd_bottom)
        parcel.writeString(rgbd_waist)
        parcel.writeString(imu)
        parcel.writeString(navigation)
        parcel.writeString(bms_version)
        parcel.writeString(linux_version)
        parcel.writeString(linux_image)
        parcel.writeString(esp32_mac)
        parcel.writeString(esp32_version)
        parcel.writeString(multiplanner)
    }

    /**
     * Returns 0 because only strings are written and no file descriptors are involved.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Replaces the data-class default with one "name: value" line per field, ending in a newline.
     * Unset fields print as null.
     */
    override fun toString(): String {
        return "bottom_power_board: ${bottom_power_board}\n" +
                "bottom_power_board_hw: ${bottom_power_board_hw}\n" +
                "lidar: ${lidar}\n" +
                "rgbd_bottom: ${rgbd_bottom}\n" +
                "rgbd_waist: ${rgbd_waist}\n" +
                "imu: ${imu}\n" +
                "navigation: ${navigation}\n" +
                "bms_version: ${bms_version}\n" +
                "linux_version: ${linux_version}\n" +
                "linux_image: ${linux_image}\n" +
                "esp32_mac: ${esp32_mac}\n" +
                "esp32_version: ${esp32_version}\n" +
                "multiplanner: ${multiplanner}\n"
    }

    /**
     * Named CREATOR so the companion appears as the static CREATOR field that Android's Parcelable
     * unmarshalling looks up.
     */
    companion object CREATOR : Parcelable.Creator<ModuleVersionMsg> {
        override fun createFromParcel(parcel: Parcel): ModuleVersionMsg {
            return ModuleVersionMsg(parcel)
        }

        override fun newArray(size: Int): Array<ModuleVersionMsg?> {
            return arrayOfNulls(size)
        }
    }

}
