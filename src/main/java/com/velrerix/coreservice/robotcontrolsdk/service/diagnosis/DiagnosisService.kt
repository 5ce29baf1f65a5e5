/*
 * Bridges robot diagnosis, repair, battery, warning and motor-error messages to callers. Each
 * request method returns an async task that registers a fresh session id in tasks and then sends a
 * request title through RobotControlManager. Replies arrive in onReceiveSuccessMsg or
 * onReceiveSuccessUnInTaskMsg, are decoded with JsonDecoder and resolve the matching task.
 * Unsolicited notify titles are checked against cached last values (warmMsgs, lastNotityBattery,
 * lastNotityMotorMessage) so most repeats are dropped before reaching the listener lists. The
 * caches are also replayed to newly added battery and motor listeners, and one shared instance is
 * reached through get().
 */
package com.velrerix.coreservice.robotcontrolsdk.service.diagnosis

import com.google.gson.reflect.TypeToken
import com.ubtech.carbot.devconfigsdk.configs.LogConfig
import com.velrerix.coreservice.robotcontrol.message.BaseProgress
import com.velrerix.coreservice.robotcontrol.message.BatteryMsg
import com.velrerix.coreservice.robotcontrol.message.BatteryNotifyMsg
import com.velrerix.coreservice.robotcontrol.message.ClearMotorErrorMsg
import com.velrerix.coreservice.robotcontrol.message.Diagnosis
import com.velrerix.coreservice.robotcontrol.message.DiagnosisInfoListMsg
import com.velrerix.coreservice.robotcontrol.message.MotoErrorNotifyMsg
import com.velrerix.coreservice.robotcontrol.message.RobotMsg
import com.velrerix.coreservice.robotcontrol.message.WarmInfoMsg
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.async.ProgressiveAsyncTask
import com.velrerix.coreservice.robotcontrolsdk.decoder.JsonDecoder
import com.velrerix.coreservice.robotcontrolsdk.interfaces.BaseRobotControl
import com.velrerix.coreservice.robotcontrolsdk.interfaces.IDiagnosisService
import com.velrerix.coreservice.robotcontrolsdk.listener.IBatteryListener
import com.velrerix.coreservice.robotcontrolsdk.listener.IMotorListener
import com.velrerix.coreservice.robotcontrolsdk.listener.IWarmInfoListener
import com.velrerix.coreservice.robotcontrolsdk.service.map.MapUtils
import com.velrerix.coreservice.robotcontrolsdk.wrapper.SyncListWrapper
import com.velrerix.delivery.common.exception.CodeException
import com.velrerix.delivery.common.utils.LogUtils

import java.util.concurrent.ConcurrentHashMap

import org.json.JSONObject

class DiagnosisService private constructor() : BaseRobotControl(), IDiagnosisService {

    /**
     * The private constructor plus this nested holder make a single shared instance; get() hands
     * it out typed only as IDiagnosisService.
     */
    object INSTANCE {
        val instance = DiagnosisService()
    }

    companion object {
        fun get(): IDiagnosisService {
            return INSTANCE.instance
        }
    }

    /**
     * Returns true for every title starting with notify_ and for response_get_battery_info, and
     * false for all other titles, including the remaining response_ titles.
     */
    override fun excludeTaskTitle(title: String): Boolean {
        if (title.startsWith("notify_")) {
            return true
        }
        if ("response_get_battery_info".equals(title)) {
            return true
        }
        return false
    }

    override fun onReceiveSuccessUnInTaskMsg(statusCode: Int, title: String, responseCode: Int, sessionId: String?, errMsg: String?, msg: Any?, task: AsyncTask<*, *>?) {
        if (LogConfig.enableTcpAll()) {
            LogUtils.d("Priority log: ", "onReceiveSuccessUnInTaskMsg : title: " + title + "" +
                    "  ;  msg: " + " " + msg)
        }
        when (title) {

            "notify_warn_info" -> {
                // A null decode skips the whole branch, so nothing is stored or reported.
                JsonDecoder.decode(msg, WarmInfoMsg::class.java)?.run {
                    val lastMsg = warmMsgs[type]
                    // Drop a repeated warning that arrives within 10 s of the same one
                    if (this == lastMsg && recevieTime - lastMsg!!.recevieTime < 10000L) {
                        return@run
                    }
                    // A warning with a null type is neither stored nor reported. Because a dropped
                    // duplicate never replaces the stored copy, the window counts from the last
                    // reported one: equal warnings at 0, 6000 and 11000 ms are reported at 0 and
                    // 11000.
                    warmMsgs[type ?: return@run] = this
                    onReceiveWarmInfo(this)
                }
            }
            "notify_diagnosis" -> onDiagnosisResult(responseCode, sessionId, msg, task)
            "response_get_diagnostic_info" -> {
                // Resolves with the decoded list (possibly null); with no task the value is
                // discarded.
                JsonDecoder.decode(msg, DiagnosisInfoListMsg::class.java).run {
                    (task as AsyncTask<Any?, *>?)?.resolve(this)
                }

            }
            "notify_battery_info" -> {
                JsonDecoder.decode(msg, BatteryNotifyMsg::class.java).run {
                    // This return leaves the whole handler, not just the lambda, so an unchanged
                    // notification neither calls listeners nor touches the cache.
                    if (this != null && this == lastNotityBattery) {
                        return
                    }
                    // A null decode reaches here, calls no listener, and then sets
                    // lastNotityBattery to null, which makes getBatteryMsg return null until the
                    // next notification.
                    onBatteryInfoChange(this)
                    lastNotityBattery = this
                }
            }
            "notify_motor_error" -> {
                LogUtils.d("BaseRobotControl", "DiagnosisTitle.MSG_MOTOR_ERROR：" + msg)
                JsonDecoder.decode(msg, MotoErrorNotifyMsg::class.java).run motor_error@{
                    if (this == null) return
                    // The first motor message is always delivered; after that, one is delivered
                    // only when the stored message's isChange returns true for it.
                    if (lastNotityMotorMessage != null) {
                        if (!lastNotityMotorMessage!!.isChange(this)) return
                    }
                    onMotorInfoChange(this)
                    // The explicit label makes clear the assignment goes to the service field, not
                    // to a member of the decoded message.
                    this@DiagnosisService.lastNotityMotorMessage = this
                }
            }
        }

    }


    override fun onReceiveSuccessMsg(statusCode: Int, title: String, responseCode: Int, sessionId: String?, errMsg: String?, msg: Any?, task: AsyncTask<*, *>?) {
        if (LogConfig.enableTcpAll()) {
            LogUtils.d("Priority log: ", "onReceiveSuccessMsg : " +
                    "title: " + title + "" +
                    "  ;  msg: " + " " + msg + " ; task: " + task)
        }

        when (title) {

            "response_diagnosis", "response_repair" -> onDiagnosisResult(responseCode, sessionId, msg, task)

            "response_get_diagnostic_info" -> {
                // Unlike the un-in-task path, this branch also drops the session from tasks after
                // resolving.
                JsonDecoder.decode(msg, DiagnosisInfoListMsg::class.java).run {
                    if (LogConfig.enableTcpAll()) {
                        LogUtils.d("BaseRobotControl", "aaaaaaaaa：" + task)

                    }
                    (task as AsyncTask<Any?, *>?)?.resolve(this)
                    tasks.remove(sessionId)
                }
            }
            "notify_warn_info" -> {
                JsonDecoder.decode(msg, WarmInfoMsg::class.java)?.run {
                    // This rule is stricter than the un-in-task one: an equal warning is never
                    // reported here, and a different one is dropped if it comes too soon. With the
                    // last one at 0 ms, a different warning at 1000 ms is dropped and one at 2000
                    // ms is reported.
                    val lastMsg = warmMsgs[type]
                    // Only report a warning that differs from the last one of its type and comes at least 1.5 s later
                    if (this != lastMsg && (lastMsg == null || recevieTime - lastMsg.recevieTime >= 1500L)) {
                        warmMsgs[type ?: return@run] = this
                        onReceiveWarmInfo(this)
                    }
                }
                tasks.remove(sessionId)

            }
            "response_get_battery_info" -> {
                JsonDecoder.decode(msg, BatteryMsg::class.java).run batterry@{
                    (task as AsyncTask<Any?, *>?)?.resolve(this)
                    // Equal replies still resolved their task above; the return only skips
                    // caching, so lastBattery holds the last distinct reply.
                    if (this != null && this == lastBattery) {
                        return
                    }
                    lastBattery = this

                    tasks.remove(sessionId)
                }
            }
            "notify_battery_info" -> {
                JsonDecoder.decode(msg, BatteryNotifyMsg::class.java).run batterry@{
                    if (this != null && this == lastNotityBattery) {
                        return
                    }
                    onBatteryInfoChange(this)
                    lastNotityBattery = this
                }
            }
            "response_clear_error" -> {
                LogUtils.d("BaseRobotControl", "MSG_RESPONSE_CLEAR_MOTOR_ERROR：" + task)
                // The decoded reply only becomes the task result; the cached motor message is what
                // changes.
                JsonDecoder.decode(msg, ClearMotorErrorMsg::class.java).run batterry@{
                    if (lastNotityMotorMessage != null) {
                        // Clearing resets the cached motor message in place and pushes it to motor
                        // listeners, so they see the cleared state without waiting for another
                        // notify_motor_error.
                        lastNotityMotorMessage!!.reset()
                        onMotorInfoChange(lastNotityMotorMessage!!)
                    }
                    (task as AsyncTask<Any?, *>?)?.resolve(this)
                    tasks.remove(sessionId)
                }
            }

        }

    }


    /**
     * Settles a diagnosis or repair task from response_diagnosis, response_repair or
     * notify_diagnosis: 1001 (started) reports began and keeps the task; any other code reports
     * ended and resolves it, a diagnosis with the parts' results and a repair with null.
     */
    fun onDiagnosisResult(responseCode: Int, sessionId: String?, msg: Any?, task: AsyncTask<*, *>?) {
        // Tasks that are not ProgressiveAsyncTask are ignored here and stay registered.
        val t = task as? ProgressiveAsyncTask<*, *, *> ?: return
        // Only repair() sets originRequestTitle, so tasks from diagnosis() are always treated as
        // diagnosis.
        val repair = "request_repair" == t.originRequestTitle
        val progress = if (repair) RepairProgress() else DiagnosisProgress()
        if (MapUtils.isASyncSuccess(responseCode)) {
            t.report(progress.apply { this.progress = BaseProgress.PROGRESS_BEGAN })
            return
        }
        t.report(progress.apply { this.progress = BaseProgress.PROGRESS_ENDED })
        // The TypeToken keeps the List<Diagnosis> element type that generics would otherwise
        // erase, so the decoder can build typed elements.
        t.resolve(if (repair) null else JsonDecoder.decode<List<Diagnosis>>(msg, object : TypeToken<List<Diagnosis>>() {}.type))
        tasks.remove(sessionId)
    }

    /**
     * Holds the last reported warning per warning type; both notify_warn_info paths read it to
     * drop repeats and write it only when they report.
     */
    val warmMsgs: ConcurrentHashMap<String, WarmInfoMsg> by lazy { ConcurrentHashMap<String, WarmInfoMsg>() }


    /**
     * Every title handled by either receive method appears in this list.
     */
    override fun listenerTitles(): Array<String> {
        return arrayOf(
                "notify_diagnosis",
                "response_diagnosis",
                "response_repair",
                "response_get_battery_info",
                "notify_battery_info",

                "notify_warn_info",
                "response_get_diagnostic_info",
                "notify_motor_error",
                "response_clear_error"
        )
    }

    /**
     * Progress and the final list come from onDiagnosisResult, which reports began on the started
     * code and ended plus the decoded results otherwise.
     */
    override fun diagnosis(ids: Collection<String>): ProgressiveAsyncTask<List<Diagnosis>, CodeException, DiagnosisProgress> {
        return object : com.velrerix.coreservice.robotcontrolsdk.async.ProgressiveAsyncTask<List<Diagnosis>,
                CodeException, DiagnosisProgress>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                // The task is put into tasks before the request is sent, so a reply that arrives
                // at once can still find it by session id.
                tasks.put(sessionId, this)
                RobotControlManager.get()
                        .sendMsg(
                                "request_diagnosis",
                                sessionId, ids.toList(), null)
            }

            override fun onCancel() {
                super.onCancel()
                // Cancelling drops the task from tasks, so later replies for that session find no
                // task.
                removeTask(this)
            }
        }
    }

    override fun repair(id: String): ProgressiveAsyncTask<Any, CodeException, RepairProgress> {
        return object : com.velrerix.coreservice.robotcontrolsdk.async.ProgressiveAsyncTask<Any, CodeException, RepairProgress>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks.put(sessionId, this)
                RobotControlManager.get()
                        .sendMsg(
                                "request_repair",
                                sessionId, id, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }.apply { originRequestTitle = "request_repair" }
    }

    override fun getBatteryInfo(): AsyncTask<BatteryMsg, CodeException> {
        return object : AsyncTask<BatteryMsg, CodeException>() {
            override fun onStart() {

                // The reply arrives as response_get_battery_info, which resolves the task even
                // when it equals lastBattery.
                val sessionId = RobotMsg.newSessionId()
                tasks.put(sessionId, this)
                RobotControlManager.get()
                        .sendMsg(
                                "request_get_battery_info",
                                sessionId, null, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }
    override fun clearMotorError(): AsyncTask<ClearMotorErrorMsg, CodeException> {
        return object : AsyncTask<ClearMotorErrorMsg, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks.put(sessionId, this)
                RobotControlManager.get()
                        .sendMsg(
                                "request_clear_error",
                                sessionId, ClearMotorErrorMsg(), null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }
    val warmListeners: SyncListWrapper<IWarmInfoListener> by lazy {
        SyncListWrapper<IWarmInfoListener>()
    }

    val batteryListeners: SyncListWrapper<IBatteryListener> by lazy {
        SyncListWrapper<IBatteryListener>()
    }

    val motoListeners: SyncListWrapper<IMotorListener> by lazy {
        SyncListWrapper<IMotorListener>()
    }

    /**
     * Updated only from response_get_battery_info replies; the notify-based cache is
     * lastNotityBattery.
     */
    var lastBattery: BatteryMsg? = null
    /**
     * Last battery notification, replayed to new battery listeners and converted by getBatteryMsg.
     */
    private var lastNotityBattery: BatteryNotifyMsg? = null
    /**
     * Last delivered motor message, compared with isChange for new notifications, reset on a clear
     * reply and replayed to new motor listeners.
     */
    private var lastNotityMotorMessage: MotoErrorNotifyMsg? = null

    override fun addWarmListener(listener: IWarmInfoListener) {
        this.warmListeners.add(listener)

    }

    override fun removeWarmListener(listener: IWarmInfoListener) {
        this.warmListeners.remove(listener)
    }

    override fun clearWarmListener() {
        this.warmListeners.clear()
    }


    fun onReceiveWarmInfo(warmInfo: WarmInfoMsg?) {
        warmInfo?.apply {
            synchronized(warmListeners) {
                // Iterates under the wrapper's lock; null entries are removed through the same
                // iterator so the removal does not break the loop, and listener callbacks run
                // while the lock is held.
                warmListeners.list.iterator().run {
                    forEach {
                        if (it == null) {
                            remove()
                        } else {
                            it.onReceiveWarmInfo(this@apply)
                        }
                    }
                }
            }
        }
    }

    override fun addBatteryListener(listener: IBatteryListener) {
        batteryListeners.add(listener)
        // A new listener immediately gets the last battery notification, if any, after being
        // added.
        lastNotityBattery?.let {
            listener.onBatteryChange(it)

        }
    }


    override fun removeBatteryListener(listener: IBatteryListener) {
        batteryListeners.remove(listener)
    }

    override fun clearBatteryListener() {
        batteryListeners.clear()
    }

    fun getWarnDiagnosisInfo(): AsyncTask<DiagnosisInfoListMsg, CodeException> {
        // Passes -1 as the key; getAllDiagnosisInfo passes 0.
        return getDiagnosisInfo(-1)
    }

    fun getAllDiagnosisInfo(): AsyncTask<DiagnosisInfoListMsg, CodeException> {
        return getDiagnosisInfo(0)
    }

    override fun getDiagnosisInfo(key: Int): AsyncTask<DiagnosisInfoListMsg, CodeException> {
        return object : AsyncTask<DiagnosisInfoListMsg, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks.put(sessionId, this)
                val json = JSONObject()
                json.put("key", key)
                // The key is sent as the only field of a JSON object; the reply may be resolved by
                // either receive method.
                RobotControlManager.get().sendMsg("request_get_diagnostic_info", sessionId, json, null)

            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }


        }.also {
            if (LogConfig.enableTcpAll()) {
                LogUtils.d("BaseRobotControl", "   " +
                        "request_get_diagnostic_info" + " ; Task: " + it)

            }
        }
    }

    override fun getBatteryMsg(): BatteryMsg? {
        lastNotityBattery?.run {
            // Rebuilds a BatteryMsg from the cached notification's fields; before any notification
            // this returns null.
            return BatteryMsg(soc, batteryStatus, temperature, voltage, connectStatus)
        }
        return null
    }

    fun onBatteryInfoChange(batteryInfo: BatteryNotifyMsg?) {
        batteryInfo?.apply {
            synchronized(batteryListeners) {
                batteryListeners.list.iterator().run {
                    forEach {
                        if (it == null) {
                            remove()
                        } else {
                            // Listeners get the notification object itself, the same one then
                            // cached in lastNotityBattery.
                            it.onBatteryChange(batteryInfo)
                        }
                    }
                }
            }
        }
    }

    override fun addMotorListener(listener: IMotorListener) {
        // Replays the last motor message before the listener is added, the reverse of the order
        // addBatteryListener uses.
        lastNotityMotorMessage?.apply {
            listener.onMotorChange(this)
        }
        synchronized(motoListeners) {
            motoListeners.add(listener)
        }
    }

    override fun removeMotorListener(listener: IMotorListener) {
        synchronized(motoListeners) {
            motoListeners.remove(listener)
        }
    }

    /**
     * Same null-pruning iteration as the warning and battery broadcasts, but the argument is
     * non-null, so callers must check first.
     */
    fun onMotorInfoChange(info: MotoErrorNotifyMsg) {
        synchronized(motoListeners) {
            motoListeners.list.iterator().run {
                forEach {
                    if (it == null) {
                        remove()
                    } else {
                        it.onMotorChange(info)
                    }
                }
            }
        }
    }

    override fun childName(): String {
        return "DiagnosisService"
    }

}
