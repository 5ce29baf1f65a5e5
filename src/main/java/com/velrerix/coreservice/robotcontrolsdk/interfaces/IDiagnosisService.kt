package com.velrerix.coreservice.robotcontrolsdk.interfaces

import com.velrerix.coreservice.robotcontrol.message.BatteryMsg
import com.velrerix.coreservice.robotcontrol.message.ClearMotorErrorMsg
import com.velrerix.coreservice.robotcontrol.message.Diagnosis
import com.velrerix.coreservice.robotcontrol.message.DiagnosisInfoListMsg
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.async.ProgressiveAsyncTask
import com.velrerix.coreservice.robotcontrolsdk.listener.IBatteryListener
import com.velrerix.coreservice.robotcontrolsdk.listener.IMotorListener
import com.velrerix.coreservice.robotcontrolsdk.listener.IWarmInfoListener
import com.velrerix.coreservice.robotcontrolsdk.service.diagnosis.DiagnosisProgress
import com.velrerix.coreservice.robotcontrolsdk.service.diagnosis.RepairProgress
import com.velrerix.delivery.common.exception.CodeException

/**
 * Diagnosis service: diagnosis, repair, battery, warning and motor state.
 */
interface IDiagnosisService : IRobotStateService {


    /**
     * 诊断
     * @param ids
     * @return
     */
    fun diagnosis(ids: Collection<String>): ProgressiveAsyncTask<List<Diagnosis>, CodeException, DiagnosisProgress>

    /**
     * 修复
     * @param id
     * @return
     */
    fun repair(id: String): ProgressiveAsyncTask<Any, CodeException, RepairProgress>

    /**
     * 获取电池信息
     * @return
     */
    fun getBatteryInfo(): AsyncTask<BatteryMsg, CodeException>

    /**
     * 增加温度、电池广播
     * @param listener
     */
    fun addWarmListener(listener: IWarmInfoListener)

    /**
     * 删除温度、电池广播
     * @param listener
     */
    fun removeWarmListener(listener: IWarmInfoListener)

    /**
     * 删除全部
     */
    fun clearWarmListener()

    /**
     * 电量、电池控制单元广播
     * @param listener
     */
    fun addBatteryListener(listener: IBatteryListener)

    /**
     * 删除电量、电池控制单元广播
     * @param listener
     */
    fun removeBatteryListener(listener: IBatteryListener)

    /**
     * 删除全部电池控制单元广播
     */
    fun clearBatteryListener()

    /***
     * 获取诊断信息
     * @param key
     */
    fun getDiagnosisInfo(key: Int): AsyncTask<DiagnosisInfoListMsg, CodeException>

    /**
     * 获取电池信息(仅缓存)
     * @return
     */
    fun getBatteryMsg(): BatteryMsg?

    /**
     * 增加电机异常广播
     * @param listener
     */
    fun addMotorListener(listener: IMotorListener)

    /**
     * 删除电机异常广播
     * @param listener
     */
    fun removeMotorListener(listener: IMotorListener)

    /**
     * 清除舵机异常
     * @return
     */
    fun clearMotorError(): AsyncTask<ClearMotorErrorMsg, CodeException>
}
