package com.velrerix.coreservice.robotcontrolsdk.interfaces

import com.velrerix.coreservice.robotcontrolsdk.listener.OnHumanListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnRadarDataListener

/**
 * isHumanIn is judged against the distance set by setHumanInOutDistance, which
 * getHumanInOutDistance reads back. Radar data and human events each have their own add/remove
 * listener pair.
 */
interface IRadarService {
    /**
     * 是否有人在进出判定距离内
     * @return boolean
     */
    fun isHumanIn(): Boolean


    /**
     * 设置人员进出判定距离
     * @param distance
     * @return
     */
    fun setHumanInOutDistance(distance: Float)


    /**
     * 获取人员进出判定距离
     * @return
     */
    fun getHumanInOutDistance(): Float


    /**
     * 设置雷达监听
     * @param listener
     */
    fun addRadarListener(listener: OnRadarDataListener)


    /**
     * 删除雷达监听
     * @param listener
     */
    fun removeRadarListener(listener: OnRadarDataListener)


    /**
     * 设置人员监听
     * @param listener
     */
    fun addHumanListener(listener: OnHumanListener)
    
    /**
     * 删除人员监听
     * @param listener
     */
    fun removeHumanListener(listener: OnHumanListener)
}
