/*
 * Bundles a move-to request for passing between processes as a Parcelable IRoboMsg: mode, target
 * x, y and heading, speed and accuracy level, all defaulting to zero. In the parcel, the two ints
 * bracket four floats. The constructor mirrors writeToParcel's order, so a new field must go at
 * the same position on both sides.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import android.os.Parcel
import android.os.Parcelable
import com.velrerix.coreservice.robotcontrol.message.IRoboMsg

class RequestNavToMsg(

    var mode: Int = 0,         //移动模式
    var x: Float = 0f,                  //x轴信息
    var y: Float = 0f,                  //y轴信息
    var theta: Float = 0f,               //朝向
    var speed: Float = 0f,   //速度控制
    var accurate_level: Int = 0,//精度控制
) : IRoboMsg {
    /**
     * The order is int, four floats, int. For example, mode 1, x 2.5, y 3.0, theta 0, speed 0.5
     * and level 2 are written in that sequence and read back into the same fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mode)
        parcel.writeFloat(x)
        parcel.writeFloat(y)
        parcel.writeFloat(theta)
        parcel.writeFloat(speed)
        parcel.writeInt(accurate_level)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RequestNavToMsg> {
        override fun createFromParcel(parcel: Parcel): RequestNavToMsg {
            return RequestNavToMsg(parcel)
        }

        override fun newArray(size: Int): Array<RequestNavToMsg?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "RequestNavToMsg(mode=$mode, x=$x, y=$y, theta=$theta, speed=$speed, accurate_level=$accurate_level)"
    }


}
