/*
 * Keeps a robot's connection state in atomic counters and routes each robot message to the async
 * task it answers or to hooks for messages that answer no task. init registers roboMsgListener
 * with RobotControlManager for the child's titles plus five TCP state titles, so init must run
 * before any message can arrive. For each message the listener first updates robotState,
 * robotConnState and tcpServiceConnState and notifies robotStateListeners. It then looks up a task
 * by session id and calls the success, failure or pending hooks that subclasses override. Tasks
 * are dropped from the shared map once the failure hook or isRemoveTask says so.
 */
package com.velrerix.coreservice.robotcontrolsdk.interfaces

import android.text.TextUtils
import com.ubtech.carbot.devconfigsdk.configs.LogConfig
import com.velrerix.coreservice.robotcontrol.data.StatusCode
import com.velrerix.coreservice.robotcontrol.message.map.MapConst
import com.velrerix.coreservice.robotcontrol.message.map.UslamStatusData
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.service.map.MapUtils
import com.velrerix.coreservice.robotcontrolsdk.wrapper.RobotMsgListener
import com.velrerix.coreservice.robotcontrolsdk.wrapper.SyncListWrapper
import com.velrerix.delivery.common.exception.CodeException
import com.velrerix.delivery.common.utils.LogUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Base robot control: tracks the connection state and dispatches received robot messages
 * to pending async tasks and robot state listeners.
 */
abstract class BaseRobotControl : IRobotStateService {

    /**
     * Pending tasks keyed by session id; onReceiveMsg reads from it, and onReceiveFailMsg, the
     * isRemoveTask checks and removeTask delete from it. A ConcurrentHashMap lets message delivery
     * and callers touch it from different threads.
     */
    val tasks: ConcurrentHashMap<String, AsyncTask<*, *>> by lazy {
        ConcurrentHashMap<String, AsyncTask<*, *>>()
    }


    /**
     * Listeners told of connect, disconnecting and disconnect; the notify methods walk its list
     * while holding the wrapper's monitor.
     */
    val robotStateListeners: SyncListWrapper<IRobotStateListener> by lazy {
        SyncListWrapper<IRobotStateListener>()
    }

    // The getter is renamed so it does not clash with getRobotState(): Int
    @get:JvmName("getRobotState_2")
    var robotState = AtomicInteger(-1)

    /**
     * Holds 2 when RobotControlManager reports a bound service and 5 otherwise, refreshed only by
     * updateTcpServiceConnState; it stays -1 until the first state change.
     */
    var tcpServiceConnState = AtomicInteger(-1)


    override fun getRobotServiceConnectState(): Int {
        return tcpServiceConnState.get()
    }

    /**
     * Reads the binding live instead of tcpServiceConnState, so the two can differ between state
     * messages.
     */
    override fun isRobotServiceConnected(): Boolean {
        return RobotControlManager.get().isBindedService()
    }

    /**
     * Usually set together with robotState, but a FAIL_UN_CONN status on a non-TCP title sets only
     * this one to 5 and leaves robotState unchanged.
     */
    open var robotConnState = AtomicInteger(-1)


    override fun getRobotConnectState(): Int {
        if (LogConfig.enableTcpAll()) LogUtils.d(TAG, "getRobotConnectState robotConnState: ${robotConnState.get()}")
        return robotConnState.get()
    }


    /**
     * True only for 2, the value set by the connected TCP title or by a SUCCESS status on any
     * other title.
     */
    override fun isRobotConnected(): Boolean {
        return robotConnState.get() == 2
    }


    override fun getRobotState(): Int {
        return robotState.get()
    }

    val currUslamCodeLock: Any by lazy { Object() }

    /**
     * Called for every "uslam_status" message with its responseCode, whether or not a task
     * matches; an override that skips super leaves getUslamCode unchanged.
     */
    open fun _onReceiveUslamMsg(code: Int, msg: Any?) {
        currUslamCode.set(code)
    }

    open val currUslamStatusData: UslamStatusData by lazy {
        UslamStatusData()
    }

    /**
     * Stays MapConst.USLAM_UN_RECEIVE until the first "uslam_status" message arrives.
     */
    var currUslamCode = AtomicInteger(MapConst.USLAM_UN_RECEIVE)
    override fun getUslamCode(): Int {
        return currUslamCode.get()
    }

    /**
     * Registered by init for every listened title. Each call first adjusts the connection state,
     * then dispatches to task hooks or to the hooks for messages without a task.
     */
    val roboMsgListener: RobotMsgListener by lazy {
        object : RobotMsgListener {
            override fun onReceiveMsg(
                    statusCode: Int, title: String, responseCode: Int,
                    sessionId: String?, errMsg: String?, msg: Any?
            ) {
                if (LogConfig.enableTcpAll()) LogUtils.d(
                        "$TAG onReceiveMsg: statusCode: $statusCode, title: $title, responseCode：$responseCode，sessionId：$sessionId, errMsg: $errMsg, msg: $msg"
                )

                // The five TCP titles decide the state by title alone; their status code is not
                // examined here.
                when (title) {
                    "response_tcp_state_con_ed" -> {
                        robotState.set(2)
                        robotConnState.set(2)
                        updateTcpServiceConnState()
                        onRobotConnected()
                    }

                    "response_tcp_state_con_fail", "response_tcp_state_init_fail", "response_tcp_state_disconnected" -> {

                        robotState.set(5)
                        robotConnState.set(5)
                        updateTcpServiceConnState()

                        onRobotDisConnected()
                    }

                    "response_tcp_state_disconnect_ing" -> {
                        onRobotDisConnecting()
                    }
                    else -> {
                        // Any other title changes the connection state through its status code.
                        // For example, a FAIL reply to a map request reaches the final else and
                        // sets both states to 5.
                        when {
                            StatusCode.FAIL_UN_CONN == statusCode -> {
                                // Listeners hear "disconnecting" here, not "disconnected", and
                                // robotState keeps its previous value.
                                onRobotDisConnecting()
                                robotConnState.set(5)
                                if (LogConfig.enableTcpAll()) LogUtils.d(
                                        TAG,
                                        "FAIL_UN_CONN robotConnState: ${robotConnState.get()}"
                                )
                                updateTcpServiceConnState()
                            }

                            StatusCode.SUCCESS == statusCode -> {
                                robotState.set(2)
                                robotConnState.set(2)
                                if (LogConfig.enableTcpAll()) LogUtils.d(
                                        TAG,
                                        "SUCCESS robotConnState: ${robotConnState.get()}"
                                )
                                updateTcpServiceConnState()
                            }

                            StatusCode.NONE == statusCode -> {
                                robotState.set(-1)
                                robotConnState.set(-1)
                                if (LogConfig.enableTcpAll()) LogUtils.d(
                                        TAG,
                                        "NONE robotConnState: ${robotConnState.get()}"
                                )
                                updateTcpServiceConnState()
                            }

                            // These statuses leave the connection state as it was.
                            StatusCode.PENDING == statusCode || StatusCode.CANCEL == statusCode || StatusCode.FAIL_TIMEOUT == statusCode -> {


                            }

                            else -> {
                                robotState.set(5)
                                robotConnState.set(5)
                                if (LogConfig.enableTcpAll()) LogUtils.d(
                                        TAG,
                                        "FAIL_UN_CONN robotConnState: ${robotConnState.get()}"
                                )
                                updateTcpServiceConnState()
                            }

                        }
                    }

                }

                // A null or empty session id never matches a task, so such messages take the
                // no-task path below.
                var task: AsyncTask<*, *>? =
                    if (TextUtils.isEmpty(sessionId)) null else tasks[sessionId]
                if ("uslam_status" == title) {
                    _onReceiveUslamMsg(responseCode, msg)
                }

                // Only replies with a matching task that are neither USLAM status nor "notify_"
                // titles reach the task hooks; the others fall through to the else branch even
                // when a task exists.
                if (task != null && "uslam_status" != title && !title.startsWith("notify_")) {
                    when (statusCode) {
                        StatusCode.PENDING -> onReceivePending(
                            statusCode,
                            title,
                            responseCode,
                            sessionId,
                            errMsg,
                            msg,
                            task
                        )

                        // The base onReceiveFailMsg already removes the task for these statuses;
                        // this second removal still applies when an override keeps it and
                        // isRemoveTask returns true.
                        StatusCode.FAIL, StatusCode.FAIL_UN_CONN, StatusCode.FAIL_TIMEOUT -> {
                            onReceiveFailMsg(statusCode, title, responseCode, sessionId, errMsg, msg, task)
                            if (isRemoveTask(statusCode, title, responseCode, sessionId, errMsg, msg)) {//任务完成删除
                                tasks.remove(sessionId)
                            }
                        }

                        StatusCode.SUCCESS -> {
                            if (LogConfig.enableTcpAll()) LogUtils.d(
                                    TAG,
                                    "onReceiveSuccessMsg,,,,statusCode: $statusCode, title: $title, msg: $msg , task: $task"
                            )
                            // If isRemoveTask returns false, for example for an async-success
                            // response code, the task stays in the map and later messages with the
                            // same session id reach it again.
                            onReceiveSuccessMsg(statusCode, title, responseCode, sessionId, errMsg, msg, task)
                            if (isRemoveTask(statusCode, title, responseCode, sessionId, errMsg, msg)) {//任务完成删除
                                tasks.remove(sessionId)
                            }
                        }

                        else -> {
                        }
                    }
                } else {


                    // Reached when no task matched, or for "uslam_status" and "notify_" titles.
                    if (LogConfig.enableTcpAll()) LogUtils.d(
                            TAG,
                            "onReceiveSuccessUnInTaskMsg,,,,statusCode: $statusCode, title: $title, msg: $msg"
                    )



                    // Excluded titles (by default "notify_") only reach
                    // onReceiveSuccessUnInTaskMsg, and only with SUCCESS; the return skips the
                    // switch below.
                    if (excludeTaskTitle(title)) {
                        if (statusCode == StatusCode.SUCCESS) {
                            onReceiveSuccessUnInTaskMsg(
                                statusCode,
                                title,
                                responseCode,
                                sessionId,
                                errMsg,
                                msg,
                                task
                            )
                        }
                        return
                    }


                    // CANCEL and any unlisted status are dropped without a hook call.
                    when (statusCode) {
                        StatusCode.PENDING -> onReceivePending(
                            statusCode,
                            title,
                            responseCode,
                            sessionId,
                            errMsg,
                            msg,
                            task
                        )

                        StatusCode.FAIL, StatusCode.FAIL_UN_CONN, StatusCode.FAIL_TIMEOUT -> onReceiveFailUnInTaskMsg(
                            statusCode,
                            title,
                            responseCode,
                            sessionId,
                            errMsg,
                            msg,
                            task
                        )

                        StatusCode.SUCCESS -> onReceiveSuccessUnInTaskMsg(
                            statusCode,
                            title,
                            responseCode,
                            sessionId,
                            errMsg,
                            msg,
                            task
                        )

                        else -> {
                        }
                    }
                }

            }
        }
    }

    override fun init() {
        // Supplied by the subclass; the same roboMsgListener instance serves every title.
        var titles = listenerTitles()
        // TCP state titles are always listened to in addition to the child's titles
        val tcpStateTitles = arrayOf(
            "response_tcp_state_init_fail",
            "response_tcp_state_con_fail",
            "response_tcp_state_con_ed",
            "response_tcp_state_disconnect_ing",
            "response_tcp_state_disconnected"
        )

        LogUtils.d("${childName()} init() size: ${titles.size}")
        // The child's titles come first, then the five TCP titles. For example, 3 child titles
        // give an array of 8, with indices 3 to 7 taken from tcpStateTitles.
        titles = Array(titles.size + tcpStateTitles.size) { i ->
            if (i < titles.size) {
                titles[i]
            } else {
                tcpStateTitles[i - titles.size]
            }
        }
        titles.forEach {
            LogUtils.d("${childName()} init() title: ${it}")
            // Every title, including the TCP ones, is wired to the same listener, so all state
            // handling goes through onReceiveMsg.
            RobotControlManager.get().addListener(it, roboMsgListener)
        }
    }


    abstract fun listenerTitles(): Array<String>

    open fun childName(): String {
        return TAG
    }

    /**
     * Titles for which this returns true skip the pending and failure hooks when no task matches;
     * subclasses may widen the set.
     */
    open fun excludeTaskTitle(title: String): Boolean {
        return title.startsWith("notify_")
    }

    /**
     * Returns true unless MapUtils counts responseCode as an async success or the title is
     * "response_get_diagnostic_info". For example, a SUCCESS diagnostic-info reply keeps its task
     * registered.
     */
    open fun isRemoveTask(
            statusCode: Int, title: String, responseCode: Int, sessionId: String?,
            errMsg: String?, msg: Any?
    ): Boolean {
        if (LogConfig.enableTcpAll()) LogUtils.d(TAG, "removeTask,  title: $title, sessionId: $sessionId")

        return !MapUtils.isASyncSuccess(responseCode) && "response_get_diagnostic_info" != title
    }

    /**
     * Called only on the task path, so task is the entry found for sessionId.
     */
    abstract fun onReceiveSuccessMsg(
        statusCode: Int, title: String, responseCode: Int, sessionId: String?,
        errMsg: String?, msg: Any?, task: AsyncTask<*, *>?
    )

    open fun onReceivePending(
        statusCode: Int, title: String, responseCode: Int, sessionId: String?,
        errMsg: String?, msg: Any?, task: AsyncTask<*, *>?
    ) {

    }

    /**
     * Rejects the task with a CodeException that carries the status code and errMsg, then removes
     * it by session id; other statuses are ignored.
     */
    open fun onReceiveFailMsg(
        statusCode: Int, title: String, responseCode: Int, sessionId: String?,
        errMsg: String?, msg: Any?, task: AsyncTask<*, *>?
    ) {
        when (statusCode) {
            StatusCode.FAIL, StatusCode.FAIL_UN_CONN, StatusCode.FAIL_TIMEOUT -> {
                task?.reject(CodeException(statusCode, errMsg))
                tasks.remove(sessionId)
            }

            else -> {
            }
        }
    }


    /**
     * Hook for SUCCESS messages with no matching task, and for SUCCESS on excluded titles even
     * when a task exists; the default does nothing.
     */
    open fun onReceiveSuccessUnInTaskMsg(
        statusCode: Int,
        title: String,
        responseCode: Int,
        sessionId: String?,
        errMsg: String?,
        msg: Any?,
        task: AsyncTask<*, *>?
    ) {

    }

    /**
     * Hook for FAIL, FAIL_UN_CONN and FAIL_TIMEOUT messages with no matching task and a title that
     * excludeTaskTitle does not match.
     */
    open fun onReceiveFailUnInTaskMsg(
        statusCode: Int,
        title: String,
        responseCode: Int,
        sessionId: String?,
        errMsg: String?,
        msg: Any?,
        task: AsyncTask<*, *>?
    ) {

    }

    /**
     * The new listener gets the current state replayed at once: 2 gives onRobotConnected, -1, 0, 3
     * and 6 give nothing, and any other value, such as 5 after a failure, gives
     * onRobotDisconnected.
     */
    override fun addRobotStateListener(listener: IRobotStateListener) {
        robotStateListeners.add(listener)
        when (robotState.get()) {
            -1, 0, 3, 6 -> {
            }
            2 -> listener.onRobotConnected()
            else -> {
                listener.onRobotDisconnected()
            }
        }
    }

    override fun removeRobotStateListener(listener: IRobotStateListener): Boolean {
        return robotStateListeners.remove(listener)
    }

    override fun clearRobotStateListener() {
        robotStateListeners.clear()
    }

    /**
     * Scans the whole map and removes every entry whose value equals the given task, so one task
     * stored under several session ids is cleared from all of them. Errors are printed, not
     * rethrown.
     */
    open fun removeTask(task: AsyncTask<*, *>) {
        try {
            // ConcurrentHashMap's iterator supports remove and tolerates concurrent updates during
            // the scan.
            val it = tasks.iterator()
            var entry: MutableMap.MutableEntry<String, AsyncTask<*, *>>? = null
            while (it.hasNext()) {
                entry = it.next()
                if (entry == null) {
                    it.remove()
                } else if (entry.value == task) {
                    it.remove()
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    open fun updateTcpServiceConnState() {
        // Run after each connection state change so getRobotServiceConnectState reflects the
        // binding at that moment.
        tcpServiceConnState.set(if (RobotControlManager.get().isBindedService()) 2 else 5)
    }

    open fun onRobotDisConnected() {
        if (robotStateListeners == null) return
        if (LogConfig.enableTcpAll()) LogUtils.d(TAG, "onRobotDisConnected")

        // Callbacks run on the delivering thread while it holds the wrapper's monitor, which keeps
        // adds and removes from racing the walk.
        synchronized(robotStateListeners) {
            val it = robotStateListeners.list.iterator()
            while (it.hasNext()) {
                val item = it.next()
                if (item == null) {
                    it.remove()
                }
                item.onRobotDisconnected()
            }
        }
    }

    open fun onRobotDisConnecting() {
        if (robotStateListeners == null) return
        if (LogConfig.enableTcpAll()) LogUtils.d(TAG, "onRobotDisConnecting")

        // Called for the "disconnect_ing" title and for a FAIL_UN_CONN status on other titles; it
        // does not change any state counter.
        synchronized(robotStateListeners) {
            val it = robotStateListeners.list.iterator()
            while (it.hasNext()) {
                val item = it.next()
                if (item == null) {
                    it.remove()
                }
                item.onRobotDisconnecting()
            }
        }


    }

    open fun onRobotConnected() {
        if (robotStateListeners == null) return
        if (LogConfig.enableTcpAll()) LogUtils.d(TAG, "onRobotConnected")
        // Runs after robotState and robotConnState are set to 2, so a listener querying
        // isRobotConnected from this callback sees true.
        synchronized(robotStateListeners) {
            val it = robotStateListeners.list.iterator()
            while (it.hasNext()) {
                val item = it.next()
                if (item == null) {
                    it.remove()
                }
                item.onRobotConnected()
            }
        }
    }

    override fun addTcpConnListener(listener: ITcpConnListener) {
        // TCP listeners live in RobotControlManager, not in robotStateListeners, and get no replay
        // from this class.
        RobotControlManager.get().addTcpStateListener(listener)
    }

    override fun removeTcpConnListener(listener: ITcpConnListener) {
        RobotControlManager.get().removeTcpStateListener(listener)
    }

    override fun clearTcpConnListener() {
        RobotControlManager.get().clearTcpStateListener()
    }

    override fun getTcpConnState(): Int {
        // This is the manager's own TCP state, separate from tcpServiceConnState and
        // robotConnState kept here.
        return RobotControlManager.get().tcpConnState.get()
    }

    override fun isTcpConnected(): Boolean {
        return RobotControlManager.get().isTcpConnected()
    }

    companion object {
        const val TAG = "BaseRobotControl"
    }

}
