/*
 * Declares battery access: synchronous checks of charging state and charger kind, a cached
 * BatteryNotifyMsg snapshot that may be null, an asynchronous battery query that completes with a
 * BatteryNotifyMsg or a CodeException, and add/remove pairs for battery-state and calibration
 * listeners.
 */
package com.velrerix.coreservice.robotcontrolsdk.interfaces

import com.velrerix.coreservice.robotcontrol.message.BatteryNotifyMsg
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.listener.BatteryCalibrationListener
import com.velrerix.coreservice.robotcontrolsdk.listener.BatteryStateListener
import com.velrerix.delivery.common.exception.CodeException

/**
 * Each listener added here has a matching remove method, and no clear-all method is declared, so
 * every registration must be removed on its own.
 */
interface IBatteryService {
    /**
     * 是否处于充电状态
     * @return
     */
    fun isCharging(): Boolean

    /** 是否使用充电线 */
    fun isChargeLine(): Boolean

    /** 是否使用充电座 */
    fun isChargeDock(): Boolean

    /**
     * 添加电量广播
     * @param listener
     */
    fun addBatteryListener(listener: BatteryStateListener)

    /**
     * 移除电量广播
     * @param listener
     */
    fun removeBatteryListener(listener: BatteryStateListener)

    /**
     * 获取电池缓存
     * @return
     */
    fun getBatteryInfoCached(): BatteryNotifyMsg?

    /**
     * 添加校准状态广播
     * @param listener
     */
    fun addCalibrationListener(listener: BatteryCalibrationListener)

    /**
     * 删除校准状态广播
     * @param listener
     */
    fun removeCalibrationListener(listener: BatteryCalibrationListener)

    /**
     * 获取电量
     * @return
     */
    fun getBatteryInfo(): AsyncTask<BatteryNotifyMsg, CodeException>
}
