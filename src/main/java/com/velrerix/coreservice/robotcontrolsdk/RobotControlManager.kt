/*
 * Singleton facade that binds to a remote robot control service through RemoteServiceWrapper and
 * mirrors that service's TCP connection state locally. init stores the application context and
 * runs its body only once. It starts SPHelper and LogConfig setup on a background coroutine, then
 * calls start to bind the service. When the binding reports connected, the manager registers its
 * own stub with the remote service. The stub records state codes 1 (connecting), 2 (connected) and
 * 3 (disconnecting or disconnected), plus the last failure code, and fans each event out to the
 * registered ITcpConnListener instances. Message sending and message listeners are passed to the
 * wrapper; while no wrapper exists, those calls do nothing.
 */
package com.velrerix.coreservice.robotcontrolsdk

import android.app.Application
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.ubtech.carbot.devconfigsdk.configs.LogConfig
import com.ubtech.carbot.devconfigsdk.utils.SPHelper
import com.velrerix.coreservice.robotcontrol.ITcpStateListener
import com.velrerix.coreservice.robotcontrol.data.RobotConst
import com.velrerix.coreservice.robotcontrol.message.IRoboMsg
import com.velrerix.coreservice.robotcontrolsdk.interfaces.ITcpConnListener
import com.velrerix.coreservice.robotcontrolsdk.service.chassis.ChassisService
import com.velrerix.coreservice.robotcontrolsdk.service.diagnosis.DiagnosisService
import com.velrerix.coreservice.robotcontrolsdk.service.map.MapService
import com.velrerix.coreservice.robotcontrolsdk.service.property.PropertyService
import com.velrerix.coreservice.robotcontrolsdk.service.voice.VoiceService
import com.velrerix.coreservice.robotcontrolsdk.utils.VersionUtils
import com.velrerix.coreservice.robotcontrolsdk.wrapper.RemoteServiceWrapper
import com.velrerix.coreservice.robotcontrolsdk.wrapper.RobotMsgListener
import com.velrerix.coreservice.robotcontrolsdk.wrapper.RobotServiceStateListener
import com.velrerix.coreservice.robotcontrolsdk.wrapper.SyncListWrapper
import com.velrerix.delivery.common.utils.LogUtils
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The private constructor plus the nested INSTANCE object make get() the only way to obtain the
 * manager. The instance is created the first time INSTANCE is accessed.
 */
class RobotControlManager private constructor() {

    companion object {
        const val TAG = "RobotControlManager"

        fun get(): RobotControlManager {
            return INSTANCE.instance
        }
    }

    private object INSTANCE {
        val instance = RobotControlManager()
    }

    /**
     * Assigned in init; reading it before init has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    var scope = CoroutineScope(Dispatchers.Default)
    var serviceWrapper: RemoteServiceWrapper? = null

    var inited: AtomicBoolean = AtomicBoolean(false)
    /**
     * Holds 0 until the remote stub first reports. addTcpStateListener treats 0 the same as
     * disconnected.
     */
    var tcpConnState: AtomicInteger = AtomicInteger(0)
    /**
     * Reset to 0 on connect and replaced by the code from each disconnect, so it always holds the
     * reason for the latest disconnect.
     */
    var tcpConnStateFailCode: AtomicInteger = AtomicInteger(0)
    val tcpConnListener: SyncListWrapper<ITcpConnListener> by lazy {
        SyncListWrapper<ITcpConnListener>()
    }
    /**
     * Each callback writes the state before notifying, so a listener that calls isTcpConnected
     * during the notification sees the new value.
     */
    val remoteTcpStateListener: ITcpStateListener.Stub by lazy {
        object : ITcpStateListener.Stub() {

            override fun onTcpConnecting() {
                val enable = LogConfig.enableTcpAll() || LogConfig.enableTcpImpl()
                if (enable) {
                    LogUtils.d(TAG, "onTcpConnecting")
                }
                tcpConnState.set(1)
                notifyTcpConnecting()
            }

            override fun onTcpConnected() {
                val enable = LogConfig.enableTcpAll() || LogConfig.enableTcpImpl()
                if (enable) {
                    LogUtils.d(TAG, "onTcpConnected")
                }
                tcpConnStateFailCode.set(0)
                tcpConnState.set(2)
                notifyTcpConnected()
            }

            override fun onTcpDisConnecting() {
                val enable = LogConfig.enableTcpAll() || LogConfig.enableTcpImpl()
                if (enable) {
                    LogUtils.d(TAG, "onTcpDisConnecting")
                }
                // Disconnecting shares code 3 with disconnected. A listener added during this
                // phase is therefore replayed onTcpDisConnected with the current fail code, not
                // onTcpDisConnecting.
                tcpConnState.set(3)
                notifyTcpDisConnecting()
            }

            override fun onTcpDisConnected(code: Int) {
                val enable = LogConfig.enableTcpAll() || LogConfig.enableTcpImpl()
                if (enable) {
                    LogUtils.d(TAG, "onTcpDisConnected code: $code")
                }
                // The code is stored before the notification because notifyTcpDisConnected reads
                // it back from this field.
                tcpConnStateFailCode.set(code)
                tcpConnState.set(3)
                notifyTcpDisConnected()
            }
        }
    }

    /**
     * 初始化
     */
    fun init(context: Context) {
        VersionUtils.printVersion()
        // The context is replaced before the guard, so a repeated init still updates it but skips
        // binding and config setup.
        this.context = context.applicationContext
        if (isInited()) return
        inited.set(true)
        // start does not wait for this coroutine; binding begins while SPHelper and LogConfig may
        // still be initializing.
        scope.launch {
            SPHelper.init(context.applicationContext as Application)
            LogConfig.init(context.applicationContext)
        }
        start(context)
    }

    fun isInited(): Boolean {
        return inited.get()
    }

    /**
     * 开启服务绑定
     * @param context
     */
    fun start(context: Context,
              lifecycleOwner: LifecycleOwner? = null,
              serviceListener: RobotServiceStateListener? = null) {
        // The wrapper is created once and reused by later start calls, including calls made after
        // stop.
        if (serviceWrapper == null) {
            serviceWrapper = RemoteServiceWrapper.newInstance(context)
        }

        // A fresh adapter is built on each call. It forwards to the caller's optional listener
        // and, on every connect, registers the TCP stub with the remote service again.
        val tempServiceListener = object : RobotServiceStateListener {
            override fun onConnected() {
                val enable = LogConfig.enableTcpAll() || LogConfig.enableTcpImpl()
                if (enable) {
                    LogUtils.d(TAG, "service connected")
                }
                serviceListener?.onConnected()
                // Any throwable from the remote call is printed and swallowed, so onConnected
                // still completes and the caller's listener has already been told.
                try {
                    serviceWrapper?.robotControlService?.addTcpStateListener(remoteTcpStateListener)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

            }

            override fun onDisconnected() {
                val enable = LogConfig.enableTcpAll() || LogConfig.enableTcpImpl()
                if (enable) {
                    LogUtils.d(TAG, "service disconnected")
                }
                serviceListener?.onDisconnected()
            }
        }
        serviceWrapper?.bindService(context, lifecycleOwner, tempServiceListener)
    }

    fun isBindedService(): Boolean {
        return serviceWrapper?.isBindedService ?: false
    }

    /**
     * 停止服务绑定
     * @param context
     */
    fun stop(context: Context? = null) {
        // Only unbinds. The wrapper, inited flag and TCP state stay as they were, so start can
        // bind again through the same wrapper.
        serviceWrapper?.unBindService(context)
    }

    /**
     * 向服务端发送消息
     * @param title
     * @param sessionId
     * @param msg
     * @param listener
     */
    fun sendMsg(title: String, sessionId: String? = null, msg: IRoboMsg? = null, listener: RobotMsgListener? = null, priority: Int = RobotConst.PRIORITY_DEFAULT, waitTime: Long = RobotConst.SEND_TIMEOUT) {
        serviceWrapper?.sendMsg(title, sessionId, msg, listener, priority, waitTime)
    }

    /**
     * Unlike the overload above, this one accepts any payload type and an optional set of titles
     * to listen on for replies.
     */
    fun sendMsg(title: String, sessionId: String? = null, msg: Any? = null, listener: RobotMsgListener? = null, listenTitles: Array<String>? = null, priority: Int = RobotConst.PRIORITY_DEFAULT, waitTime: Long = RobotConst.SEND_TIMEOUT) {
        serviceWrapper?.sendMsg(title, sessionId, msg, listener, listenTitles, priority, waitTime)
    }

    /**
     * Only state 2 counts as connected. Codes 0, 1 and 3 all return false.
     */
    fun isTcpConnected(): Boolean {
        return tcpConnState.get() == 2
    }

    /**
     * With a listener argument, only that listener is told, which is how addTcpStateListener
     * replays state. Without one, every registered listener is told while the listener collection
     * is locked.
     */
    fun notifyTcpConnecting(listener: ITcpConnListener? = null) {
        if (listener != null) {
            listener.onTcpConnecting()
        } else {
            synchronized(tcpConnListener) {
                tcpConnListener.list.forEach {
                    it.onTcpConnecting()
                }
            }
        }
    }

    fun notifyTcpConnected(listener: ITcpConnListener? = null) {
        if (LogConfig.enableTcpAll() || LogConfig.enableTcpImpl()) {
            LogUtils.d(TAG, " notifyTcpConnected listener：${listener?.toString()}")
        }
        if (listener != null) {
            listener.onTcpConnected()
        } else {
            if (LogConfig.enableTcpAll() || LogConfig.enableTcpImpl()) {
                LogUtils.d(TAG, " notifyTcpConnected listener size：${tcpConnListener.list.size}")
            }
            synchronized(tcpConnListener) {
                tcpConnListener.list.forEach {
                    LogUtils.d(TAG, " notifyTcpConnected listener‘s item：${it.toString()}")
                    // Only this fan-out catches per-listener throwables, so one failing listener
                    // does not keep the others from hearing about the connection.
                    try {
                        it.onTcpConnected()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        LogUtils.d(TAG, " notifyTcpConnected item exception：${it.toString()} - ${e.message}")
                    }
                }
            }
        }
    }

    fun notifyTcpDisConnecting(listener: ITcpConnListener? = null) {
        if (listener != null) {
            listener.onTcpDisConnecting()
        } else {
            synchronized(tcpConnListener) {
                tcpConnListener.list.forEach {
                    it.onTcpDisConnecting()
                }
            }
        }
    }

    fun notifyTcpDisConnected(listener: ITcpConnListener? = null) {
        if (listener != null) {
            listener.onTcpDisConnected(tcpConnStateFailCode.get())
        } else {
            synchronized(tcpConnListener) {
                tcpConnListener.list.forEach {
                    it.onTcpDisConnected(tcpConnStateFailCode.get())
                }
            }
        }
    }

    /**
     * The new listener first joins the collection, then immediately gets the current state. For
     * example, with state 2 it receives onTcpConnected. With state 0, before any remote report, it
     * receives onTcpDisConnected with fail code 0.
     */
    fun addTcpStateListener(listener: ITcpConnListener) {
        tcpConnListener.add(listener)
        when (tcpConnState.get()) {
            1 -> {
                notifyTcpConnecting(listener)
            }
            2 -> {
                notifyTcpConnected(listener)
            }
            3 -> {
                notifyTcpDisConnected(listener)
            }
            else -> {
                notifyTcpDisConnected(listener)
            }
        }
    }

    fun removeTcpStateListener(listener: ITcpConnListener) {
        tcpConnListener.remove(listener)
    }

    /**
     * Drops every registered TCP listener at once; the recorded state and fail code are kept.
     */
    fun clearTcpStateListener() {
        tcpConnListener.clear()
    }

    /**
     * 添加消息监听
     * @param title
     * @param listener
     */
    fun addListener(title: String, listener: RobotMsgListener) {
        // Title-based listeners live in the wrapper. If start has not created the wrapper yet, the
        // registration is silently dropped.
        serviceWrapper?.addListener(title, listener)
    }

    fun addListener(title: Array<String>, listener: RobotMsgListener) {
        serviceWrapper?.addListener(title, listener)
    }

    /**
     * 移除消息监听
     * @param listener
     */
    fun removeListener(listener: RobotMsgListener) {
        serviceWrapper?.removeListener(listener)
    }

    /**
     * Each start method initializes the matching service singleton. PropertyService is only
     * fetched with get(), with no init call.
     */
    fun startMapService() {
        MapService.get().init()
    }

    fun startPropertyService() {
        PropertyService.get()
    }

    fun startVoiceService() {
        VoiceService.get().init()
    }

    fun startDiagnosisService() {
        DiagnosisService.get().init()
    }

    fun startChassisService() {
        ChassisService.get().init()
    }
}
