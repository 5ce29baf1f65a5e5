package com.velrerix.coreservice.robotcontrolsdk.interfaces

import com.velrerix.coreservice.robotcontrol.message.ChassisPoseMsg
import com.velrerix.coreservice.robotcontrolsdk.listener.OnChassisPoseChangeListener

/**
 * APP获取底盘位姿的辅助类
 *
 * @ClassName:      IChassisService
 */
interface IChassisService : IRobotStateService {


    /** 获取底盘位姿  */
    val currChassisPose: ChassisPoseMsg?

    /** 重置底盘位姿  */
    fun resetCurrChassisPose()


    /** 监听底盘位姿的变化  */
    fun addPoseListener(listener: OnChassisPoseChangeListener)

    /** 移除监听底盘位姿的变化  */
    fun removePoseListener(listener: OnChassisPoseChangeListener)

    /** 清除监听  */
    fun clearPoseListener(listener: OnChassisPoseChangeListener)

}
