/*
 * Fans out three kinds of unsolicited robot notifications (lidar minimum distance, battery info
 * and emergency status) to three separate listener lists, choosing the list by message title. The
 * single shared instance is built on the first call to get(), and its constructor runs the
 * base-class init(). Messages arrive through onReceiveSuccessUnInTaskMsg, which matches the title
 * and hands the payload to notifyData. notifyData walks the chosen list while holding that list
 * wrapper's monitor.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.nofity

import com.ubtech.carbot.devconfigsdk.configs.LogConfig
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.interfaces.BaseRobotControl
import com.velrerix.coreservice.robotcontrolsdk.listener.DataListener
import com.velrerix.coreservice.robotcontrolsdk.wrapper.SyncListWrapper
import com.velrerix.delivery.common.utils.LogUtils

class NotifyManager : BaseRobotControl() {

    /**
     * Holding the instance in a nested object means it is constructed once, when get() is first
     * called.
     */
    object INSTANCE {
        val instance = NotifyManager()
    }

    companion object {
        fun get() = INSTANCE.instance

        const val TAG = "NotifyManager"

        /**
         * These titles are matched in onReceiveSuccessUnInTaskMsg, and each selects one of the
         * three listener lists below; listenerTitles returns the same three.
         */
        const val MSG_NOTIFY_RADAR_DISTANCE = "notify_lidar_min_distance"

        const val MSG_NOTIFY_BATTERY = "notify_battery_info"

        const val MSG_NOTIFY_EMR = "notify_emr_status"
    }

    /**
     * Each lazily created list belongs to one title, so a listener added here never receives
     * battery or emergency messages.
     */
    private val radarDataListeners by lazy {
        SyncListWrapper<DataListener>()
    }

    private val batteryDataListeners by lazy {
        SyncListWrapper<DataListener>()
    }

    private val emergencyDataListeners by lazy {
        SyncListWrapper<DataListener>()
    }

    fun addRadarListener(listener: DataListener) {
        if (LogConfig.enableTcpAll()) {
            LogUtils.i(TAG, "add radarListener ")
        }

        radarDataListeners.add(listener)
    }

    fun removeRadarListener(listener: DataListener) {
        if (LogConfig.enableTcpAll()) {
            LogUtils.i(TAG, "remove radarListener ")
        }

        radarDataListeners.remove(listener)
    }


    fun addBatteryDataListener(listener: DataListener) {
        if (LogConfig.enableTcpAll()) {
            LogUtils.i(TAG, "add  batteryStateListener ")

        }

        batteryDataListeners.add(listener)
    }

    fun removeBatteryDataListener(listener: DataListener) {
        if (LogConfig.enableTcpAll()) {

            LogUtils.i(TAG, "remove batteryStateListener ")
        }

        batteryDataListeners.remove(listener)
    }


    fun addEmergencyDataListener(listener: DataListener) {
        if (LogConfig.enableTcpAll()) {
            LogUtils.i(TAG, "add  addEmergencyDataListener ")
        }

        emergencyDataListeners.add(listener)
    }

    fun removeEmergencyDataListener(listener: DataListener) {
        if (LogConfig.enableTcpAll()) {
            LogUtils.i(TAG, "remove removeEmergencyDataListener ")
        }

        emergencyDataListeners.remove(listener)
    }

    /**
     * Calls the base-class init() during construction. Kotlin runs property initializers and init
     * blocks in declaration order, so the three lazy list fields above are already set up by then.
     */
    init {
        init()
    }

    /**
     * Returns exactly the titles that the when in onReceiveSuccessUnInTaskMsg dispatches on.
     */
    override fun listenerTitles(): Array<String> {
        return arrayOf(MSG_NOTIFY_RADAR_DISTANCE, MSG_NOTIFY_BATTERY, MSG_NOTIFY_EMR)
    }

    override fun childName() = TAG

    override fun onReceiveSuccessMsg(statusCode: Int, title: String, responseCode: Int,
            sessionId: String?, errMsg: String?, msg: Any?, task: AsyncTask<*, *>?) {

    }


    /**
     * Routes a message that arrived outside a task by its title. A title other than the three
     * falls through the when and is dropped. For example, title notify_battery_info sends msg only
     * to the battery listeners.
     */
    override fun onReceiveSuccessUnInTaskMsg(statusCode: Int, title: String, responseCode: Int,
            sessionId: String?, errMsg: String?, msg: Any?, task: AsyncTask<*, *>?) {
        when (title) {
            MSG_NOTIFY_RADAR_DISTANCE -> {
                if (LogConfig.enableTcpAll()) {

                    LogUtils.i(TAG,
                            "onReceiveSuccessUnInTaskMsg : title: $title  ;  msg:  $msg ; task: $task")
                }

                notifyData(radarDataListeners, msg)
            }

            MSG_NOTIFY_BATTERY -> {
                if (LogConfig.enableTcpAll()) {
                    LogUtils.i(TAG,
                            "onReceiveSuccessUnInTaskMsg : title: $title  ;  msg:  $msg ; task: $task")
                }

                notifyData(batteryDataListeners, msg)
            }

            MSG_NOTIFY_EMR -> {
                if (LogConfig.enableTcpAll()) {
                    LogUtils.i(TAG,
                            "onReceiveSuccessUnInTaskMsg : title: $title  ;  msg:  $msg ; task: $task")
                }

                notifyData(emergencyDataListeners, msg)
            }

        }
    }


    /**
     * Delivers msg to each listener of one list in turn, on the caller's thread, while holding the
     * wrapper's monitor. Nothing happens when the list is empty or msg is null. Null entries met
     * during the pass are removed through the iterator rather than the list, which keeps the
     * iteration valid. A listener that throws stops delivery to the listeners after it.
     */
    private fun notifyData(listWrapper: SyncListWrapper<DataListener>, msg: Any?) {
        // This size check reads the list outside the lock, so it only avoids locking an empty
        // list; the delivery loop itself runs under the lock.
        if (listWrapper.list.size != 0) {
            msg?.let {
                synchronized(listWrapper) {
                    val iterator = listWrapper.list.iterator()
                    while (iterator.hasNext()) {
                        val listener = iterator.next()
                        if (listener == null) {
                            iterator.remove()
                            continue
                        }
                        listener.onDataListener(msg)
                    }
                }
            }
        }
    }


}
