/*
 * Binds to a remote robot control service over Android IPC, keeps that binding alive with a
 * delayed retry, and routes incoming messages to registered listeners by title. bindService sets
 * the binding flags under bindLock, attaches an optional lifecycle owner, requests the bind and
 * schedules a retry five seconds later. onServiceConnected cancels the retry, marks the wrapper
 * bound and re-registers every known title with the service. A disconnect clears the state and
 * schedules another retry unless unBindService has set stoped. sendMsg packs a Bundle, passes it
 * with the shared remoteListener to the service, and records the caller's listener under the
 * expected response title.
 */
package com.velrerix.coreservice.robotcontrolsdk.wrapper

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.DeadObjectException
import android.os.IBinder
import android.os.RemoteException
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.ubtech.carbot.devconfigsdk.configs.LogConfig
import com.velrerix.coreservice.robotcontrol.IRobotControlInterface
import com.velrerix.coreservice.robotcontrol.IRobotMsgListener
import com.velrerix.coreservice.robotcontrol.data.RobotConst
import com.velrerix.coreservice.robotcontrol.data.StatusCode
import com.velrerix.coreservice.robotcontrol.message.IRoboMsg
import com.velrerix.coreservice.robotcontrolsdk.utils.MsgUtils
import com.velrerix.delivery.common.utils.LogUtils
import com.velrerix.delivery.common.utils.ThreadUtils

/**
 * Each instance holds one binding, and every bind and unbind goes through the constructor context,
 * not the contexts passed to bindService or unBindService.
 */
class RemoteServiceWrapper(val context: Context) {

    /**
     * Guards the binded, binding and stoped flags and startBindTime, so checks and updates made
     * across threads are not interleaved.
     */
    val bindLock: Any by lazy {
        Any()
    }

    var robotControlService: IRobotControlInterface? = null
    var owner: LifecycleOwner? = null

    var serviceListener: RobotServiceStateListener? = null

    /**
     * Set true only by unBindService. While it is true, retryAutoConnect and the retry runnable
     * return without binding. bindService, onServiceConnected and the dead-object path in sendMsg
     * clear it.
     */
    @Volatile
    var stoped = false
    /**
     * True from a bind request until the service connects, disconnects or is unbound. A second
     * bindService within 15000 ms of startBindTime defers to a retry instead of binding again.
     */
    @Volatile
    var binding = false


    /**
     * Gates sendMsg through isBindedAndAutoBind. It is true only between onServiceConnected and a
     * disconnect or unbind.
     */
    @Volatile
    var binded: Boolean = false
    var startBindTime: Long = 0

    /**
     * Kept as one shared instance so removeRunnable can cancel a pending retry. Each run calls
     * bindService, which schedules the next retry itself. The result is a retry every 5 s until
     * the service connects, when binded short-circuits, or until stoped is set.
     */
    val bindRetryRunnable by lazy {
        Runnable {
            synchronized(bindLock) {
                if (stoped) {
                    if (LogConfig.enableTcpAll()) LogUtils.d("$TAG retryAutoConnect is stoped")
                    return@Runnable
                }
            }
            try {
                bindService(context, owner, serviceListener)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun initRemoteListener() {
        if (remoteListener == null) {
        }
    }

    /**
     * One stub serves every title. The service calls back this single object, and listeners.notify
     * picks the right caller by the title in the bundle.
     */
    val remoteListener: IRobotMsgListener.Stub by lazy {
        object : IRobotMsgListener.Stub() {
            override fun onReceiveRobotMsg(data: Bundle?) {
                if (LogConfig.enableTcpAll()) LogUtils.d("$TAG onReceiveRobotMsg data: $data")
                if (data != null) {
                    // Lets the Bundle unmarshal Parcelable message objects whose classes come from
                    // the IRoboMsg class loader.
                    data.classLoader = IRoboMsg::class.java.classLoader
                    val statusCode = data.getInt("statusCode")
                    val title = data.getString("title")
                    // A bundle without a title cannot be routed, so it is dropped without
                    // notifying anyone.
                    if (!TextUtils.isEmpty(title)) {
                        val responseCode = data.getInt("responseCode")
                        val sessionId = data.getString("sessionId")
                        val errMsg = data.getString("errMsg")
                        val message = data.getString("message")
                        if (LogConfig.enableTcpAll()) LogUtils.d("$TAG onReceiveRobotMsg message: $message statusCode： $statusCode, title: $title, responseCode: $responseCode, sessionId: $sessionId, errMsg: $errMsg")
                        // The title was checked as non-empty just above, so the non-null assertion
                        // holds here.
                        listeners.notify(statusCode, title!!, responseCode, sessionId, errMsg, message)
                    }
                }
            }
        }
    }

    val listeners: RobotListenerMap = RobotListenerMap()


    /**
     * Watches the owner passed to bindService. Only the DESTROYED state leads to an unbind, which
     * also clears owner.
     */
    val lifeObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, _ ->
            owner?.let {
                var currentState = it.lifecycle.currentState
                if (LogConfig.enableTcpAll()) LogUtils.d("$TAG onStateChanged currentState: $currentState")
                if (currentState == Lifecycle.State.DESTROYED) {
                    unBindService(it as Activity)
                } else {
                    // Re-read the state until two consecutive reads agree
                    var prevState: Lifecycle.State? = null
                    while (prevState != currentState) {
                        prevState = currentState
                        currentState = it.lifecycle.currentState
                    }
                }
            }
        }
    }


    val robotControlServiceConnection: ServiceConnection by lazy {
        object : ServiceConnection {
            /**
             * Android calls this on the main thread once the bind succeeds. A null binder leaves
             * every flag unchanged.
             */
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                try {
                    service?.let {
                        robotControlService = IRobotControlInterface.Stub.asInterface(it)
                        synchronized(bindLock) {
                            binded = true
                            binding = false
                            stoped = false
                        }
                        // Cancels the retry that bindService scheduled, so a connected service is
                        // not bound again.
                        ThreadUtils.removeRunnable(bindRetryRunnable)
                        serviceListener?.onConnected()
                        // Listeners added before this connection, or before a reconnect, get the
                        // service to call back remoteListener for their titles.
                        autoListenerAfterConnected()
                        LogUtils.d("$TAG onServiceConnected ")
                    }
                } catch (e: Throwable) {
                    LogUtils.d("$TAG onServiceConnected e: ${e.message}")
                    e.printStackTrace()
                }
            }

            /**
             * Called when the service process goes away while the binding is kept. stoped is left
             * unchanged, so a retry is scheduled unless unBindService already ran.
             */
            override fun onServiceDisconnected(name: ComponentName?) {
                LogUtils.d("$TAG onServiceDisconnected ")
                robotControlService = null
                synchronized(bindLock) {
                    binded = false
                    binding = false
                }
                serviceListener?.onDisconnected()
                listeners.onServiceDisconnectd()
                retryAutoConnect()
            }
        }
    }


    /**
     * Returns true if already bound or if Context.bindService accepted the request. Returns false
     * if another bind is still pending or the request failed. Example: startBindTime 1000 and a
     * call at 9000 gives 8000 < 15000, so it schedules a retry and returns false. A call at 17000
     * gives 16000 >= 15000, so a fresh bind is requested.
     */
    fun bindService(context: Context, lifecycleOwner: LifecycleOwner?=null, serviceListener: RobotServiceStateListener?) :Boolean{
        // Clears any queued retry first, so at most one retry is pending after this call.
        ThreadUtils.removeRunnable(bindRetryRunnable)
        var res = false
        synchronized(bindLock) {
            if (binded) {
                LogUtils.d("$TAG bindService is binded")
                return true
            }
            val currTime = System.currentTimeMillis()
            if (binding) {
                LogUtils.d("$TAG bindService is binding")
                if (startBindTime > 0 && currTime - startBindTime >= 15000L) {
                    LogUtils.d("$TAG bindService is binding bind >= 15000ms and force rebind")
                } else {
                    LogUtils.d("$TAG bindService is binding bind < 15000ms and retryAutoConnect")
                    retryAutoConnect()
                    return false
                }
            }
            binding = true
            stoped = false
            startBindTime = currTime

            // Moves the lifecycle observer from the old owner to the new one. A null
            // lifecycleOwner detaches the observer and forgets the owner.
            if (owner != lifecycleOwner) {
                owner?.lifecycle?.removeObserver(lifeObserver)
                owner = lifecycleOwner
                owner?.lifecycle?.addObserver(lifeObserver)
            }

            this.serviceListener = serviceListener
            val intent = Intent("com.velrerix.coreservice.robotcontrol.service")
            intent.setClassName("com.velrerix.coreservice",
                "com.velrerix.coreservice.robotcontrol.service.RobotControlService")
            // binded is false at this point because of the early return above.
            res = binded
            if (!binded) {
                try {
                    res = this.context.bindService(intent, robotControlServiceConnection,
                        Context.BIND_AUTO_CREATE)
                    LogUtils.d("$TAG request bind tcp service $res")
                } catch (e: Throwable) {
                    LogUtils.d("$TAG bindService e: ${e.message}")
                    e.printStackTrace()
                }
            }
            if (LogConfig.enableTcpAll()) LogUtils.d("$TAG bindService res: $res")
            // Both outcomes schedule a retry. If the service has connected when it fires,
            // bindService returns at the binded check.
            if (res) {
                retryAutoConnect()
            }else{
                retryAutoConnect()
            }
        }
        return res
    }

    /**
     * The context argument is ignored, and unbinding always uses the constructor context.
     */
    fun unBindService(context: Context?=null) {
        val tContext = this.context
        LogUtils.d("$TAG request unBindService binded: $binded")
        synchronized(bindLock) {
            // A bind still in progress is unbound too, so it cannot connect after the stop.
            if (binded || binding) {
                try {
                    robotControlService?.removeListener(null, null)
                } catch (e: RemoteException) {
                } catch (e: Throwable) {
                }
                try {
                    // Unbinding a connection that Android never registered throws
                    // IllegalArgumentException, which is caught here.
                    tContext.unbindService(robotControlServiceConnection)
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
                LogUtils.d("$TAG request unBindService called unbinder interface")
            }
        }
        this.robotControlService = null
        if (this.owner != null) {
            this.owner = null
        }

        // stoped is set last, under the lock, so a queued retry or a later onServiceDisconnected
        // will not bind again.
        synchronized(bindLock) {
            stoped = true
            binded = false
            binding = false
        }
    }

    /**
     * Replaces any pending retry with one that runs 5000 ms later on the main thread. Does nothing
     * once stoped is set.
     */
    fun retryAutoConnect() {
        if (LogConfig.enableTcpAll()) {
            LogUtils.d("$TAG retryAutoConnect")
        }
        synchronized(bindLock) {
            if (stoped) {
                if (LogConfig.enableTcpAll()) {
                    LogUtils.d("$TAG retryAutoConnect is stoped")
                }
                return
            }
        }
        ThreadUtils.removeRunnable(bindRetryRunnable)
        ThreadUtils.runInMainDelay(bindRetryRunnable,
            5000L)
    }

    /**
     * Reads binded under bindLock, so it sees the flag as set by the connection callbacks and
     * unBindService.
     */
    val isBindedAndAutoBind: Boolean
        get() = synchronized(bindLock) { binded }


    /**
     * Fire-and-forget send whose reply title is derived from the request title, for example
     * "request_move" becomes "response_move" and "ping" becomes "response_ping". replace swaps
     * every occurrence of "request_", not only a prefix.
     */
    fun sendMsg(
        title: String,
        sessionId: String? =null,
        msg: Any? =null,
        listener: RobotMsgListener?=null,
        priority: Int = RobotConst.PRIORITY_DEFAULT,
        waitTime: Long = RobotConst.WAIT_RES_ALWAYS,
    ) {
        val responseTitle = "response_" + title.replace("request_", "")
        //未连接
        if (!isBindedAndAutoBind) {
            LogUtils.d("$TAG sendMsg isBindedAndAutoBind")
            listeners.notifyFail(StatusCode.FAIL_UN_CONN, responseTitle, sessionId, "un connect service",
                listener)
            return
        }

        val data = Bundle()
        data.putString("title", title)
        data.putString("sessionId", sessionId)

        MsgUtils.appendContent(data, msg)
        data.putInt("priority", priority)

        //长事务等待结果时间
        data.putLong("waitTime", waitTime)
        LogUtils.d("$TAG sendMsg res: $data")
        try {
            robotControlService?.sendMsg(data, remoteListener)
        } catch (throwable: DeadObjectException) {
            throwable.printStackTrace()

            LogUtils.d("$TAG sendMsg DeadObjectException: ${throwable.message}")
            // unBindService sets stoped. Clearing it again lets the immediate bindService and its
            // scheduled retries run. The lifecycle owner is dropped because null is passed.
            unBindService()
            synchronized(bindLock) {
                stoped = false
            }
            LogUtils.d("$TAG sendMsg after DeadObjectException do request bindService")
            bindService(context, null, serviceListener)
        } catch (throwable: Throwable) {
            LogUtils.d("$TAG sendMsg Throwable: ${throwable.message}")
            throwable.printStackTrace()
        }

        // The listener is registered even when the send threw, so it can still receive a later
        // reply for this title.
        addListenerInner(responseTitle, listener)
    }

    /**
     * Like the overload above, but listenTitles lets the caller wait on several reply titles
     * instead of the derived one. waitTime defaults to SEND_TIMEOUT.
     */
    fun sendMsg(
        title: String,
        sessionId: String?=null,
        msg: Any?=null,
        listener: RobotMsgListener?=null,
        listenTitles: Array<out String?>?=null,
        priority: Int = RobotConst.PRIORITY_DEFAULT,
        waitTime: Long = RobotConst.SEND_TIMEOUT,
    ) {
        //未连接
        if (!isBindedAndAutoBind) {
            LogUtils.d("$TAG sendMsg isBindedAndAutoBind")
            // A null entry in listenTitles is skipped. addListenerInner later ignores null titles.
            if (listenTitles != null && listenTitles.isNotEmpty()) {
                for (item in listenTitles) {
                    listeners.notifyFail(StatusCode.FAIL_UN_CONN, item ?: continue, sessionId, "un connect service", listener)
                }
            } else {
                val responseTitle = "response_" + title.replace("request_", "")
                listeners.notifyFail(StatusCode.FAIL_UN_CONN, responseTitle, sessionId, "un connect service",
                    listener)
            }
            return
        }
        val data = Bundle()
        data.putString("title", title)
        data.putString("sessionId", sessionId)
        MsgUtils.appendContent(data, msg)
        data.putInt("priority", priority)
        data.putLong("waitTime", waitTime)
        if (LogConfig.enableTcpAll()) LogUtils.d("$TAG sendMsg res: $data")
        try {
            robotControlService?.sendMsg(data, remoteListener)
        } catch (throwable: DeadObjectException) {
            throwable.printStackTrace()

            LogUtils.d("$TAG sendMsg DeadObjectException: ${throwable.message}")
            unBindService()
            synchronized(bindLock) {
                stoped = false
            }
            LogUtils.d("$TAG sendMsg after DeadObjectException do request bindService")
            bindService(context, null, serviceListener)
        } catch (throwable: Throwable) {
            LogUtils.d("$TAG sendMsg Throwable: ${throwable.message}")
            throwable.printStackTrace()
        }
        // A null entry in listenTitles is passed on and then ignored by addListenerInner.
        if (listenTitles != null && listenTitles.isNotEmpty()) {
            for (item in listenTitles) {
                addListenerInner(item, listener)
            }
        } else {
            val responseTitle = "response_" + title.replace("request_", "")
            addListenerInner(responseTitle, listener)
        }
    }

    val isBindedService: Boolean
        get() = binded

    /**
     * Registers each title in the local map once with the shared stub. A failure for one title is
     * logged, and the remaining titles are still registered.
     */
    fun autoListenerAfterConnected() {
        for (title in listeners.map.keys) {
            try {
                robotControlService?.addListener(title, remoteListener)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
    }

    /**
     * When not connected, robotControlService is null and only the local map is updated.
     * autoListenerAfterConnected registers the title once the service connects.
     */
    fun addListener(title: String, listener: RobotMsgListener) {
        if (LogConfig.enableTcpRw()) LogUtils.d("$TAG addListener title: $title, listener: $listener")
        try {
            robotControlService?.addListener(title, remoteListener)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        if (LogConfig.enableTcpRw()) LogUtils.d("$TAG addListener 1111 title: $title, listener: $listener")
        addListenerInner(title, listener)
    }

    /**
     * Registers each title with the service and in the local map in turn. A remote failure for one
     * title does not skip its local registration.
     */
    fun addListener(titles: Array<String>, listener: RobotMsgListener) {
        for (item in titles) {
            try {
                robotControlService?.addListener(item, remoteListener)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
            addListenerInner(item, listener)
        }
    }

    /**
     * Only the local map is changed. The service keeps calling remoteListener for the titles it
     * already has.
     */
    fun removeListener(listener: RobotMsgListener) {
        listeners.remove(listener)
    }

    /**
     * A call with a null listener or a null title is ignored, which lets sendMsg pass optional
     * values straight through.
     */
    fun addListenerInner(title: String?=null, listener: RobotMsgListener?=null) {
        if (LogConfig.enableTcpRw()) LogUtils.d("$TAG addListenerInner title: $title, listener: $listener")
        if (listener == null) {
            return
        }
        if (title == null) {
            return
        }
        if (LogConfig.enableTcpRw()) LogUtils.d("$TAG addListenerInner 2222 title: $title, listener: $listener")
        listeners.add(title, listener)
    }



    fun clearListener() {
        listeners.clearListener()
    }

    companion object {
        const val TAG = "RemoteServiceWrapper"

        /**
         * Each call creates a separate wrapper with its own binding and listener map.
         */
        fun newInstance(context: Context): RemoteServiceWrapper {
            return RemoteServiceWrapper(context)
        }
    }


}
