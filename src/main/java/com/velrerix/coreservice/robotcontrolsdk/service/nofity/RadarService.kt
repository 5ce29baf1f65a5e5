/*
 * Turns the lidar minimum-distance notifications from NotifyManager into two kinds of events.
 * Every valid reading is passed on as a distance to the radar listeners, and crossings of a
 * distance threshold become human-in or human-out callbacks. The singleton registers its one
 * DataListener with NotifyManager while it is being constructed, so nothing is delivered until
 * get() is first called. mHumanIn holds the last presence state, and setHumanInOutDistance changes
 * the threshold that later readings are compared against.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.nofity

import com.ubtech.carbot.devconfigsdk.configs.LogConfig
import com.velrerix.coreservice.robotcontrol.message.RadarMsg
import com.velrerix.coreservice.robotcontrolsdk.decoder.JsonDecoder
import com.velrerix.coreservice.robotcontrolsdk.interfaces.IRadarService
import com.velrerix.coreservice.robotcontrolsdk.listener.DataListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnHumanListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnRadarDataListener
import com.velrerix.coreservice.robotcontrolsdk.wrapper.SyncListWrapper
import com.velrerix.delivery.common.utils.LogUtils

class RadarService : IRadarService {

    // 人出现在两米内算有人感应
    private var mHumanInOutDistance = 2.0f

    /**
     * Holds the last presence state. Because it starts at false, the first callback can only be
     * onHumanIn, and a first reading beyond the threshold fires nothing.
     */
    private var mHumanIn = false

    object INSTANCE {
        val instance = RadarService()
    }

    companion object {
        fun get(): IRadarService = INSTANCE.instance

        const val TAG = "RadarService"
    }

    private val radarDataListeners by lazy {
        SyncListWrapper<OnRadarDataListener>()
    }

    private val humanListeners by lazy {
        SyncListWrapper<OnHumanListener>()
    }

    /**
     * The new threshold takes effect from the next reading; setting it neither re-evaluates
     * mHumanIn nor fires a callback.
     */
    override fun setHumanInOutDistance(distance: Float) {
        if (LogConfig.enableTcpAll()) {

            LogUtils.i(TAG, " setHumanInOutDistance " + distance)
        }
        this.mHumanInOutDistance = distance
    }

    override fun getHumanInOutDistance(): Float {
        return mHumanInOutDistance
    }

    override fun addRadarListener(listener: OnRadarDataListener) {
        if (LogConfig.enableTcpAll()) {

            LogUtils.i(TAG, "add radarListener ")
        }
        radarDataListeners.add(listener)
    }

    override fun removeRadarListener(listener: OnRadarDataListener) {
        if (LogConfig.enableTcpAll()) {
            LogUtils.i(TAG, "remove radarListener ")
        }
        radarDataListeners.remove(listener)
    }

    override fun addHumanListener(listener: OnHumanListener) {
        if (LogConfig.enableTcpAll()) {
            LogUtils.i(TAG, "addHuman Listener ")
        }


        humanListeners.add(listener)
    }

    override fun removeHumanListener(listener: OnHumanListener) {
        if (LogConfig.enableTcpAll()) {
            LogUtils.i(TAG, "remove HumanListener ")
        }
        humanListeners.remove(listener)
    }

    override fun isHumanIn(): Boolean {
        return mHumanIn
    }

    init {
        // Runs once, when the singleton is first built, and no code here removes the registration,
        // so every radar notification reaches this service from then on.
        NotifyManager.get().addRadarListener(object : DataListener {

            override fun onDataListener(data: Any) {
                // A payload that does not decode into RadarMsg is dropped. A reading flagged
                // invalid is logged and dropped before any listener hears of it.
                val state = JsonDecoder.decode(data, RadarMsg::class.java) ?: return

                val distance = state.min_distance
                val valid = state.data_validity
                if (!valid) {
                    LogUtils.w(TAG, " state.valid is false, ignore it")
                    return
                }

                // Distance listeners get every valid reading, even when the presence state does
                // not change.
                if (!radarDataListeners.list.isEmpty()) {
                    synchronized(radarDataListeners) {

                        for (listener in radarDataListeners.list) {
                            listener.onDistanceChanged(distance)
                        }
                    }
                }


                // With the 2.0 threshold, a distance of 1.5 gives true, and 2.0 also gives true
                // because the comparison is inclusive. A distance of 2.1 gives false.
                val humanIn = distance <= mHumanInOutDistance

                if (LogConfig.enableTcpAll()) {
                    LogUtils.i(TAG, " humanIn " + humanIn + ", last state humanIn " + mHumanIn)
                }
                // Callbacks fire only when the state changes. Starting from false, the readings
                // 2.5, 1.5, 1.8 and 2.1 give nothing, then onHumanIn, then nothing, then
                // onHumanOut.
                if (humanIn != mHumanIn) {
                    mHumanIn = humanIn

                    if (!humanListeners.list.isEmpty()) {
                        synchronized(humanListeners) {
                            val iterator = humanListeners.list.iterator()
                            while (iterator.hasNext()) {
                                val listener = iterator.next()
                                // Null entries are dropped through the iterator so the pass stays
                                // valid. Each remaining listener gets the same in or out call,
                                // chosen from the newly stored state.
                                if (listener == null) {
                                    iterator.remove()
                                    continue
                                }

                                if (mHumanIn) {
                                    listener.onHumanIn()
                                } else {
                                    listener.onHumanOut()
                                }
                            }

                        }
                    }

                }
            }
        })
    }


}
