/*
 * Describes a navigation request for a lift trip: the current and destination LiftPose plus a task
 * type that defaults to 4. Gson maps the poses to current_pose and dest_pose. The Parcel path
 * writes both poses as nested Parcelables, then the task type, and the secondary constructor reads
 * them back in that order.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.velrerix.coreservice.robotcontrol.message.IRoboMsg

class RequestNavLiftMsg(
    @SerializedName("current_pose")
    var currentPose: LiftPose? = null,
    @SerializedName("dest_pose")
    var destPose: LiftPose? = null,
    var task_type: Int = 4
) : IRoboMsg {
    /**
     * Each pose is read with LiftPose's class loader so the nested object can be recreated; a pose
     * written as null reads back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(LiftPose::class.java.classLoader),
        parcel.readParcelable(LiftPose::class.java.classLoader),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flags are passed on so each nested pose is written under the same flags as this
        // message.
        parcel.writeParcelable(currentPose, flags)
        parcel.writeParcelable(destPose, flags)
        parcel.writeInt(task_type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RequestNavLiftMsg> {
        override fun createFromParcel(parcel: Parcel): RequestNavLiftMsg {
            return RequestNavLiftMsg(parcel)
        }

        override fun newArray(size: Int): Array<RequestNavLiftMsg?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "RequestNavToMsg(currentPose=$currentPose, destPose=$destPose)"
    }

}
