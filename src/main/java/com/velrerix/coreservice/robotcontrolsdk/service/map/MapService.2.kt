package com.velrerix.coreservice.robotcontrolsdk.service.map

import android.text.TextUtils
import com.ubtech.carbot.devconfigsdk.configs.LogConfig
import com.velrerix.coreservice.robotcontrol.message.MultiNavStateNotify
import com.velrerix.coreservice.robotcontrol.message.RobotCountNotify
import com.velrerix.coreservice.robotcontrol.message.RobotMsg
import com.velrerix.coreservice.robotcontrol.message.map.Location
import com.velrerix.coreservice.robotcontrol.message.map.MapProgress
import com.velrerix.coreservice.robotcontrol.message.map.response.Pose
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.async.ProgressiveAsyncTask
import com.velrerix.coreservice.robotcontrolsdk.decoder.JsonDecoder
import com.velrerix.coreservice.robotcontrolsdk.interfaces.BaseRobotControl
import com.velrerix.coreservice.robotcontrolsdk.interfaces.IMapService
import com.velrerix.delivery.common.exception.CodeException
import com.velrerix.delivery.common.utils.LogUtils
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class MapService private constructor() : BaseRobotControl(), IMapService {

    private var currLocation: Location? = null

    private var lastLocationUpdateTime: Long = 0

    private var navigating = AtomicBoolean(false)

    @Volatile
    private var isLocated = AtomicBoolean(false)

    private val mapResponseParser = MapResponseParser(this)

    companion object {
        @JvmStatic
        fun get(): IMapService = INSTANCE.instance as IMapService
    }

    override fun setNoiseImage(mapId: String, base64: String): AsyncTask<Boolean, CodeException> {
        return object : AsyncTask<Boolean, CodeException>() {
            /**
             * The task is put in the map under its session id before the request is sent, so a
             * reply carrying that id can be matched to it.
             */
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks.put(sessionId, this)

                val jsonObj = JSONObject()
                jsonObj.put("map_name", mapId)
                jsonObj.put("base64", base64)
                RobotControlManager.get().sendMsg("request_save_noise_map", sessionId, jsonObj, null);
            }

            /**
             * Removal on cancel keeps a reply that arrives later from being matched to this
             * cancelled task.
             */
            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    override fun deleteFtpFile(ftpFilePath: String): AsyncTask<Boolean, CodeException> {
        return object : AsyncTask<Boolean, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks.put(sessionId, this)

                val jsonObj = JSONObject()
                jsonObj.put("ftpurl", ftpFilePath)
                RobotControlManager.get().sendMsg("request_delete_ftp", sessionId, jsonObj, null);
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    fun doSetLocationInfo(location: Location?) {
        // Reads and writes of currLocation lock on the Location class object, so any other code
        // locking that same class object waits on these methods too.
        synchronized(Location::class.java) {
            this.currLocation = location

            // The location is stored on every call, but listeners hear of it only when more than
            // 60 ms have passed since the last notification. With lastLocationUpdateTime starting
            // at 0, the first call always notifies; calls at 1000, 1030 and 1070 ms notify at 1000
            // and 1070 and skip 1030.
            if (System.currentTimeMillis() - lastLocationUpdateTime > 60) {
                //最大60毫秒同步一次数据
                lastLocationUpdateTime = System.currentTimeMillis()
                onLocationChange(location)
            }
        }
    }

    override fun getCurrentLocationInfo(): Location? {
        synchronized(Location::class.java) {
            return currLocation
        }
    }

    override fun getCurrentPos(): Pose? {
        synchronized(Location::class.java) {
            // The !! uses below cannot see a null set in between, because doSetLocationInfo takes
            // the same lock before writing currLocation.
            if (currLocation != null && currLocation?.point != null) {
                return Pose().apply {
                    x = currLocation!!.point!!.x
                    y = currLocation!!.point!!.y
                    theta = currLocation!!.rotation
                }
            }

            return null
        }
    }

    override fun onReceiveSuccessUnInTaskMsg(statusCode: Int, title: String, responseCode: Int, sessionId: String?, errMsg: String?, msg: Any?, task: AsyncTask<*, *>?) {
        if (LogConfig.enableTcpAll()) {
            LogUtils.d("MapService onReceiveSuccessUnInTaskMsg title: $title, statusCode: $statusCode, responseCode: $responseCode, sessionId: $sessionId, msg: $msg")
        }

        when (title) {
            "notify_navigation" -> {
                LogUtils.d("MapService", "  notify_navigation: $msg  :  $task")
                LogUtils.d("un in task notify_navigation: $msg")

                // If msg is not a String or not valid JSON, contentObj stays null and the parsers
                // below still run with null.
                var contentObj: JSONObject? = null
                try {
                    contentObj = JSONObject(msg as String)
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }

                // The session-matched task is parsed first and removed only if parsing succeeds.
                // If it fails and the task was started by a navigation request, the loop below
                // parses it again.
                task?.let {
                    val success = mapResponseParser.parseNavigationResult(this, task, responseCode, sessionId, contentObj)
                    if (success) {
                        tasks.remove(sessionId)
                    }
                }

                //当前任务中由导航请求发起的任务, 走相同回调
                val waitRemoveList = mutableListOf<String>()
                // Keys that parsed successfully are collected here and removed after the loop, so
                // the map is changed during iteration only through the iterator. An exception ends
                // the scan early, but keys already collected are still removed.
                try {
                    val it = tasks.entries.iterator()
                    while (it.hasNext()) {
                        val entry = it.next()
                        if (entry == null) {
                            it.remove()
                            continue
                        }

                        val itemTask = entry.value
                        if (itemTask == null) {
                            it.remove()
                            continue
                        }

                        if (waitRemoveList.contains(entry.key)) {
                            continue
                        }

                        itemTask.originRequestTitle?.let { tit ->
                            when (tit) {
                                "request_navigation_to",
                                "request_navigation_cancel",
                                "request_navigation" -> {
                                    val success = mapResponseParser.parseNavigationResult(this, itemTask, responseCode, entry.key, contentObj)
                                    if (success) {
                                        waitRemoveList.add(entry.key)
                                    }
                                }
                            }
                        }
                    }

                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }

                if (!waitRemoveList.isEmpty()) {
                    try {
                        for (waitItem in waitRemoveList) {
                            if (!TextUtils.isEmpty(waitItem)) {
                                tasks.remove(waitItem)
                            }
                        }
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                    }
                }
            }

            "map_info_notify" -> {
                mapResponseParser.parseNotifyMapInfo(this, responseCode, msg as String?)
            }

            "qrcode_detect_notify" -> {
                mapResponseParser.parseNotifyScanToQrcode(this, responseCode, msg as String?)
            }

            "qrcode_map_notify" -> {
                mapResponseParser.parseNotifyQrcode(this, responseCode, msg as String?)
            }

            "mapping_userpoints" -> {
                mapResponseParser.parseNotifyPointsChanged(this, responseCode, msg as String?)
            }

            "uslam_status" -> {
                // 2000 and 2002 both reach onNavigateInit, with false and true respectively. 2009
                // reaches the location-loss listeners. Other codes reach no listener here, but
                // still update isLocated and reach the parser.
                when (responseCode) {
                    2000 -> {
                        navigateInitListeners.list.forEach { listener ->
                            listener.onNavigateInit(false)
                        }
                    }
                    2002 -> {
                        navigateInitListeners.list.forEach { listener ->
                            listener.onNavigateInit(true)
                        }
                    }
                    2009 -> {
                        locationLossListeners.list.forEach { listener ->
                            listener.onLocationLoss()
                        }
                    }
                    else -> {
                    }
                }

                // isLocated is true only for 2006 to 2008. Every other uslam_status code clears
                // it, including 2000, 2002 and 2009.
                when (responseCode) {
                    2006,
                    2007,
                    2008 -> {
                        isLocated.set(true)
                    }

                    else -> {
                        isLocated.set(false)
                    }
                }

                mapResponseParser.parseNotifyRealState(this, responseCode, msg as String?)
            }

            "response_relocate" -> {
                LogUtils.d("response_relocate is un in task msg: $msg")

                // The same scan as for navigation, applied to tasks started by relocate requests.
                // It has the same deferred removal and the same early stop on an exception.
                val waitRemoveList = mutableListOf<String>()
                try {
                    val it = tasks.entries.iterator()
                    while (it.hasNext()) {
                        val entry = it.next()
                        if (entry == null) {
                            it.remove()
                            continue
                        }

                        val itemTask = entry.value
                        if (itemTask == null) {
                            it.remove()
                            continue
                        }

                        if (waitRemoveList.contains(entry.key)) {
                            continue
                        }

                        itemTask.originRequestTitle?.let { tit ->
                            when (tit) {
                                "request_relocate",
                                "request_relocate_cancel" -> {
                                    val success = mapResponseParser.parseRelocateResult(this,
                                        responseCode,
                                        entry.key, errMsg, msg, itemTask)

                                    if (success) {
                                        waitRemoveList.add(entry.key)
                                    }
                                }
                            }
                        }
                    }

                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }

                if (!waitRemoveList.isEmpty()) {
                    try {
                        for (waitItem in waitRemoveList) {
                            if (!TextUtils.isEmpty(waitItem)) {
                                tasks.remove(waitItem)
                            }
                        }
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                    }
                }
            }

            "response_mapping" -> {
                LogUtils.d("response_mapping is un in task msg: $msg")

                // The same scan applied to tasks started by mapping requests. Tasks whose parse
                // fails stay registered for a later response.
                val waitRemoveList = mutableListOf<String>()
                try {
                    val it = tasks.entries.iterator()
                    while (it.hasNext()) {
                        val entry = it.next()
                        if (entry == null) {
                            it.remove()
                            continue
                        }

                        val itemTask = entry.value
                        if (itemTask == null) {
                            it.remove()
                            continue
                        }

                        if (waitRemoveList.contains(entry.key)) {
                            continue
                        }

                        itemTask.originRequestTitle?.let { tit ->
                            when (tit) {
                                "request_mapping",
                                "request_stop_mapping" -> {
                                    val success = mapResponseParser.parseBuildMapResult(this,
                                        responseCode,
                                        entry.key, errMsg, msg, itemTask)

                                    if (success) {
                                        waitRemoveList.add(entry.key)
                                    }
                                }
                            }
                        }
                    }

                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }

                if (!waitRemoveList.isEmpty()) {
                    try {
                        for (waitItem in waitRemoveList) {
                            if (!TextUtils.isEmpty(waitItem)) {
                                tasks.remove(waitItem)
                            }
                        }
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                    }
                }
            }

            "android_inner_robot_count_notify" -> {
                // The robot count is forwarded only for a success response that decodes to a
                // non-null RobotCountNotify.
                if (MapUtils.isResponseSuccess(responseCode)) {
                    val robotCountNotify = JsonDecoder.decode(msg, RobotCountNotify::class.java)
                    robotCountNotify?.let {
                        notifyRobotCountChanged(it.count)
                    }
                }
            }

            "android_inner_multi_schedule_notify" -> {
                // Without a session-matched task, the notify is dropped. The cast is unchecked, so
                // the matched task must be a ProgressiveAsyncTask.
                if (task != null) {
                    val targetTask = task as ProgressiveAsyncTask<*, *>
                    if (MapUtils.isResponseSuccess(responseCode)) {
                        LogUtils.d( "tcp sdk recevei multi_nav_state_notify: navTaskSessionId: $sessionId, msg: $msg")

                        val multiNavStateNotify = JsonDecoder.decode(msg, MultiNavStateNotify::class.java)
                        multiNavStateNotify?.let {
                            // A plan state of 0 ends the task. It clears navigating, rejects with
                            // 16103, reports "ended" and removes the session. The avoid and
                            // waiting checks are not consulted in that case.
                            if (it.multiPlanState == 0) {
                                LogUtils.d("tcp sdk recevei multi_nav_state_notify: navTaskSessionId: $sessionId PROGRESS_MULTI_NAV_SCHEDULE_FAIL")
                                navigating.set(false)
                                targetTask.reject(CodeException(16103, "multi_nav_schedule_fail"))
                                targetTask.report(MapProgress("ended"))
                                tasks.remove(sessionId)
                            } else if (it.multiAvoidState == 1 || it.multiWaitingState == 1){
                                LogUtils.d("tcp sdk recevei multi_nav_state_notify: navTaskSessionId: $sessionId PROGRESS_MULTI_NAV_AVOIDING")
                                targetTask.report(MapProgress("multi_nav_avoiding"))
                                targetTask.callAlways(16101, null, null)
                            } else if (it.multiAvoidState == 0 || it.multiWaitingState == 0){
                                LogUtils.d("tcp sdk recevei multi_nav_state_notify: navTaskSessionId: $sessionId PROGRESS_MULTI_NAV_CONTINUE")
                                targetTask.report(MapProgress("multi_nav_continue"))
                                targetTask.callAlways(16102, null, null)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Answers false for every message. In this class, tasks leave the map through the explicit
     * remove calls after a successful parse or on cancel.
     */
    override fun isRemoveTask(statusCode: Int, title: String, responseCode: Int, sessionId: String?, errMsg: String?, msg: Any?): Boolean {
        return false
    }
}
