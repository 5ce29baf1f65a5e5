/*
 * Holds the robot's live pose (x, y and heading) plus a diagnostic text. The fields can be filled
 * by Gson from snake_case JSON keys through @SerializedName, or passed across a Parcel. All fields
 * have defaults, so a missing JSON key leaves 0f or null.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.velrerix.coreservice.robotcontrol.message.IRoboMsg

class MapRealTimeState(
    /**
     * 机器人的X坐标值
     */
    @SerializedName("pose_x")
    var poseX: Float = 0f,
    /**
     * 机器人的Y坐标值
     */
    @SerializedName("pose_y")
    var poseY: Float = 0f,

    /**
     * 机器人的角度
     */
    @SerializedName("pose_theta")
    var poseTheta: Float = 0f,

    /**
     * 诊断消息
     */
    @SerializedName("diagnostic_msg")
    var diagnosticMsg: String? = null,
) : IRoboMsg {

    /**
     * Reads three floats and then a string, matching the write order below. Reordering the pose
     * fields would silently swap coordinates rather than fail.
     */
    constructor(parcel: Parcel) : this(
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(poseX)
        parcel.writeFloat(poseY)
        parcel.writeFloat(poseTheta)
        parcel.writeString(diagnosticMsg)
    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * Rebuilds instances through the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<MapRealTimeState> {
        override fun createFromParcel(parcel: Parcel): MapRealTimeState {
            return MapRealTimeState(parcel)
        }

        override fun newArray(size: Int): Array<MapRealTimeState?> {
            return arrayOfNulls(size)
        }
    }

}
