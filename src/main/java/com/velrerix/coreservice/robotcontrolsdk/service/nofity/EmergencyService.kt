/*
 * Follows the emergency-stop state by registering with NotifyManager when the single instance is
 * built, decoding each message into EmergencyMsg and keeping only its emr_stop value. When that
 * value changes, every registered EmergencyStateListener is told to stop or to release, depending
 * on whether the value is zero.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.nofity

import com.ubtech.carbot.devconfigsdk.configs.LogConfig
import com.velrerix.coreservice.robotcontrol.message.EmergencyMsg
import com.velrerix.coreservice.robotcontrolsdk.decoder.JsonDecoder
import com.velrerix.coreservice.robotcontrolsdk.interfaces.IEmergencyStopService
import com.velrerix.coreservice.robotcontrolsdk.listener.DataListener
import com.velrerix.coreservice.robotcontrolsdk.listener.EmergencyStateListener
import com.velrerix.coreservice.robotcontrolsdk.wrapper.SyncListWrapper
import com.velrerix.delivery.common.utils.LogUtils

/**
 *
 * @Description :紧急制动服务的管理
 *
 */
class EmergencyService : IEmergencyStopService {
    /**
     * Last emr_stop value received. It starts at 0, so a first message of 0 triggers no callbacks.
     */
    private var mStateValue: Int = 0
    private val emergencyStateListener: SyncListWrapper<EmergencyStateListener> by lazy {
        SyncListWrapper<EmergencyStateListener>()
    }

    init {
        NotifyManager.get().addEmergencyDataListener(object : DataListener {
            override fun onDataListener(data: Any) {

                val state = JsonDecoder.decode(data, EmergencyMsg::class.java)
                if (null == state) {
                    return
                }
                var changed = false

                //同步数据
                synchronized(EmergencyService::class.java) {
                    if (mStateValue != state.emr_stop) {
                        LogUtils.i(TAG, " on receive emergency data ($state)")
                        mStateValue = state.emr_stop
                        changed = true
                    }
                }
                if (changed)
                    // The callback reads mStateValue again instead of the decoded state, so any
                    // newer value stored in the meantime is the one delivered.
                    onStateChanged()
            }
        })

    }

    /**
     * 当紧急制动的状态改变的时候回调
     */
    private fun onStateChanged() {
        if (LogConfig.enableTcpAll()) {
            LogUtils.i(TAG, "on emergence state changed " + this.mStateValue)
        }
        synchronized(emergencyStateListener) {
            val iterator = emergencyStateListener.list.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (null == item) {
                    // Null entries are removed from the list during the iteration, while its
                    // monitor is held.
                    iterator.remove()
                } else {
                    onStateChanged(this.mStateValue, item)
                }
            }
        }
    }

    /**
     * 根据状态回调
     * @param state
     * @param listener
     */
    private fun onStateChanged(state: Int, listener: EmergencyStateListener) {
        // Any nonzero emr_stop counts as stopped: a value of 2 calls onEmergencyStop, and only 0
        // calls releaseEmergencyStop.
        if (state == NOT_EMERGENCY) {
            listener.releaseEmergencyStop()
        } else {
            listener.onEmergencyStop()
        }
    }

    companion object {
        const val TAG = "EmergencyStopService"
        const val NOT_EMERGENCY = 0
        fun get(): EmergencyService {
            return INSTANCE.instance
        }
    }

    /**
     * 目前是否处于紧急制动状态
     * @return true 目前处于紧急制动状态
     */
    override fun isEmergencyStop(): Boolean {
        return mStateValue != NOT_EMERGENCY
    }

    /**
     * 增加紧急制动信息监听器
     * @param listener
     */
    override fun addEmergencyListener(listener: EmergencyStateListener) {
        this.emergencyStateListener.add(listener)
    }

    /**
     * 移除紧急制动信息监听器
     * @param listener
     */
    override fun removeEmergencyListener(listener: EmergencyStateListener) {
        this.emergencyStateListener.remove(listener)
    }


    /**
     * Constructing the instance runs init, so the NotifyManager registration happens on the first
     * call to get().
     */
    object INSTANCE {
        val instance = EmergencyService()
    }

}
