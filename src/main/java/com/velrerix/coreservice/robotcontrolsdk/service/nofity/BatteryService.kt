/*
 * Tracks the robot's battery state from two message titles: a polled reply that completes the
 * AsyncTask built by getBatteryInfo, and unsolicited notifications. A decoded BatteryNotifyMsg
 * that differs from cachedBatteryMsg moves the old value into preBatteryMsg and becomes the new
 * cache, which the state queries read. Each change is then passed to calibration listeners and
 * state listeners, with each list iterated under its own lock.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.nofity

import com.velrerix.coreservice.robotcontrol.message.BatteryNotifyMsg
import com.velrerix.coreservice.robotcontrol.message.RobotMsg
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.decoder.JsonDecoder
import com.velrerix.coreservice.robotcontrolsdk.interfaces.BaseRobotControl
import com.velrerix.coreservice.robotcontrolsdk.interfaces.IBatteryService
import com.velrerix.coreservice.robotcontrolsdk.listener.BatteryCalibrationListener
import com.velrerix.coreservice.robotcontrolsdk.listener.BatteryStateListener
import com.velrerix.coreservice.robotcontrolsdk.wrapper.SyncListWrapper
import com.velrerix.delivery.common.exception.CodeException
import com.velrerix.delivery.common.utils.LogUtils

class BatteryService : BaseRobotControl(), IBatteryService {

    private val batteryStateListener: SyncListWrapper<BatteryStateListener> by lazy { SyncListWrapper<BatteryStateListener>() }
    private val batteryCalibrationListener: SyncListWrapper<BatteryCalibrationListener> by lazy { SyncListWrapper<BatteryCalibrationListener>() }

    /**
     * Latest decoded battery message. It is null until the first reply or notification, and while
     * it is null the three state queries return false.
     */
    var cachedBatteryMsg: BatteryNotifyMsg? = null
    /**
     * Holds the value cachedBatteryMsg had before its latest change. The notification handler
     * compares against it to choose which callbacks fire.
     */
    var preBatteryMsg: BatteryNotifyMsg? = null

    companion object {
        const val TAG = "BatteryService "
        fun get(): BatteryService {
            return INSTANCE.instance
        }
    }

    override fun isCharging(): Boolean {
        // An operateState of 3 or 0xf0 counts as charging. The notification handler uses the same
        // test to choose onCharging.
        return cachedBatteryMsg?.operateState == 3 || cachedBatteryMsg?.operateState == 0xf0
    }

    /**
     * A connectStatus of 1 is reported by isChargeLine and 2 by isChargeDock. Any other value, or
     * no cached message, gives false for both.
     */
    override fun isChargeLine(): Boolean {
        return cachedBatteryMsg?.connectStatus == 1
    }

    override fun isChargeDock(): Boolean {
        return cachedBatteryMsg?.connectStatus == 2
    }

    override fun addBatteryListener(listener: BatteryStateListener) {
        batteryStateListener.add(listener)
    }

    override fun removeBatteryListener(listener: BatteryStateListener) {
        batteryStateListener.remove(listener)
    }

    override fun getBatteryInfoCached(): BatteryNotifyMsg? {
        return cachedBatteryMsg;
    }

    override fun addCalibrationListener(listener: BatteryCalibrationListener) {
        batteryCalibrationListener.add(listener)
    }

    override fun removeCalibrationListener(listener: BatteryCalibrationListener) {
        batteryCalibrationListener.remove(listener)
    }

    /**
     * Building the task sends nothing. onStart registers it under a new session id and then sends
     * the request, and onReceiveSuccessMsg resolves it when the matching reply comes back.
     */
    override fun getBatteryInfo(): AsyncTask<BatteryNotifyMsg, CodeException> {
        return object : AsyncTask<BatteryNotifyMsg, CodeException>() {

            public override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks.put(sessionId, this)
                RobotControlManager.get().sendMsg("request_get_battery_info", sessionId, null, null)
            }

            override fun onCancel() {
                super.onCancel()
                // Once the task is dropped, a later reply for this session finds nothing and
                // returns early in onReceiveSuccessMsg.
                removeTask(this)
            }
        }
    }

    override fun onReceiveSuccessMsg(statusCode: Int, title: String, responseCode: Int, sessionId: String?, errMsg: String?, msg: Any?, task: AsyncTask<*, *>?) {
        LogUtils.d(TAG, "onReceiveSuccessMsg : title: $title  ;  msg:  $msg ; sessionId: $sessionId ; errMsg: $errMsg")
        if (title == "response_get_battery_info") {
            // A reply with an unknown session id is ignored, and so is a reply with no session id,
            // which is looked up as an empty key.
            val task = tasks.get(sessionId ?: "") ?: return
            task as AsyncTask<BatteryNotifyMsg, CodeException>
            val batteryMsg = JsonDecoder.decode(msg, BatteryNotifyMsg::class.java)
            task.resolve(batteryMsg)
            // A polled state that differs from the cache reaches the listeners as a notification does.
            onReceiveSuccessUnInTaskMsg(statusCode, "notify_battery_info", responseCode, sessionId, errMsg, msg, task)
            if (batteryMsg != cachedBatteryMsg) {
                preBatteryMsg = cachedBatteryMsg
                cachedBatteryMsg = batteryMsg
            }
            tasks.remove(sessionId)
        }
    }

    override fun onReceiveSuccessUnInTaskMsg(statusCode: Int, title: String, responseCode: Int, sessionId: String?, errMsg: String?, msg: Any?, task: AsyncTask<*, *>?) {
        LogUtils.d(TAG, "onReceiveSuccessUnInTaskMsg : title: $title  ;  msg:  $msg ; sessionId: $sessionId ; errMsg: $errMsg")
        if (title == "notify_battery_info") {
            val batteryMsg = JsonDecoder.decode(msg, BatteryNotifyMsg::class.java)
            if (null != batteryMsg) {
                val flag = batteryMsg.calibrateFlag;
                val preFlag = preBatteryMsg?.calibrateFlag
                LogUtils.d(TAG, "battery change!, $flag : $preFlag");
                // The comparison uses equals on BatteryNotifyMsg, so a repeat of the cached value
                // triggers no callbacks.
                if (batteryMsg != cachedBatteryMsg) {
                    //返回的不同的才通知
                    preBatteryMsg = cachedBatteryMsg
                    cachedBatteryMsg = batteryMsg;
                    LogUtils.d(TAG, "battery change!");
                    if (batteryCalibrationListener.list.size != 0) {
                        synchronized(batteryCalibrationListener) {
                            for (listener in batteryCalibrationListener.list) {
                                LogUtils.d(TAG, "onBatteryCheck")
                                // A calibrateFlag of 1 maps to true and any other value to false.
                                // This fires on every changed message, even when the flag itself
                                // is unchanged.
                                listener.onBatteryCheck(batteryMsg.calibrateFlag == 1)
                            }
                        }

                    }

                    if (batteryStateListener.list.size != 0) {

                        synchronized(batteryStateListener) {
                            for (listener in batteryStateListener.list) {
                                listener.onBatteryChange(batteryMsg)
                                //判断充电状态是否变化，如果变化就回调，不变不回调。
                                if (preBatteryMsg == null || batteryMsg.operateState != preBatteryMsg!!.operateState) {
                                    //状态不一样就回调出去
                                    if (batteryMsg.operateState == 3 || batteryMsg.operateState == 0xf0) {
                                        listener.onCharging(batteryMsg.operateState)
                                    } else {
                                        listener.onDisCharge()
                                    }
                                } else if (preBatteryMsg == null || batteryMsg.connectStatus != preBatteryMsg!!.connectStatus) {
                                    // A connectStatus of 1 or 2 is passed to onConnecting
                                    // unchanged, and any other value calls onDisconnect.
                                    if (batteryMsg.connectStatus == 1 || batteryMsg.connectStatus == 2) {
                                        listener.onConnecting(batteryMsg.connectStatus)
                                    } else {
                                        listener.onDisconnect()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    object INSTANCE {
        val instance = BatteryService()
    }

    /**
     * These titles must match the strings the two handlers compare against, or the handlers ignore
     * those messages.
     */
    override fun listenerTitles(): Array<String> {
        return arrayOf("response_get_battery_info", "notify_battery_info")
    }
}
