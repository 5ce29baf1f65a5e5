/*
 * Carries a relocation request across processes as a Parcelable IRoboMsg: a mode plus target x, y
 * and heading. writeToParcel writes one int and three floats, and the Parcel constructor reads
 * them back in that same order. CREATOR rebuilds instances from a Parcel.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import android.os.Parcel
import android.os.Parcelable
import com.velrerix.coreservice.robotcontrol.message.IRoboMsg

class ReLocationMsg(
    var mode: Int = 0,               //重定位模式
    var x: Float = 0f,                 //x轴信息
    var y: Float = 0f,                  //y轴信息
    var theta: Float = 0f               //当前点朝向
) : IRoboMsg {
    /**
     * Reads mode, x, y and theta in exactly the order writeToParcel writes them. Changing one side
     * without the other makes every later field read the wrong value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mode)
        parcel.writeFloat(x)
        parcel.writeFloat(y)
        parcel.writeFloat(theta)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable needs a static CREATOR; naming the companion CREATOR exposes it under that name
     * for Parcel readers.
     */
    companion object CREATOR : Parcelable.Creator<ReLocationMsg> {
        override fun createFromParcel(parcel: Parcel): ReLocationMsg {
            return ReLocationMsg(parcel)
        }

        override fun newArray(size: Int): Array<ReLocationMsg?> {
            return arrayOfNulls(size)
        }
    }


    override fun toString(): String {
        return "RequestLocationMsg(mode=$mode, x=$x, y=$y, theta=$theta)"
    }


}
