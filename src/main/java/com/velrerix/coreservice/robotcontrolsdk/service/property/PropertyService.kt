/*
 * Sends property, power, time, battery and factory-config requests to the robot through
 * RobotControlManager, and turns the replies into AsyncTask results. Each request method returns
 * an AsyncTask whose onStart creates a new session id, stores the task in the shared tasks map
 * under that id, then sends a titled message. The single roboMsgListener is registered for every
 * title in listenerTitles when the singleton is built. It finds the waiting task by the reply's
 * session id, resolves or rejects it based on status code, title and response code, and removes it
 * from the map. Soft power switch notifications skip the session lookup and go to every registered
 * SoftPowerListener.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.property

import android.util.Log
import com.ubtech.carbot.devconfigsdk.configs.LogConfig
import com.velrerix.coreservice.robotcontrol.data.StatusCode
import com.velrerix.coreservice.robotcontrol.message.BatteryTypeMsg
import com.velrerix.coreservice.robotcontrol.message.FactoryConfigMsg
import com.velrerix.coreservice.robotcontrol.message.LinuxTimeMsg
import com.velrerix.coreservice.robotcontrol.message.ModuleVersionMsg
import com.velrerix.coreservice.robotcontrol.message.PropertyMsg
import com.velrerix.coreservice.robotcontrol.message.PropertySetResponseMsg
import com.velrerix.coreservice.robotcontrol.message.ResetChassisMsg
import com.velrerix.coreservice.robotcontrol.message.RobotMsg
import com.velrerix.coreservice.robotcontrol.message.SetLinuxTime
import com.velrerix.coreservice.robotcontrol.message.SoftPowerSwitchMsg
import com.velrerix.coreservice.robotcontrolsdk.EnumCons
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.decoder.JsonDecoder
import com.velrerix.coreservice.robotcontrolsdk.interfaces.IPropertyService
import com.velrerix.coreservice.robotcontrolsdk.listener.SoftPowerListener
import com.velrerix.coreservice.robotcontrolsdk.service.map.MapUtils
import com.velrerix.coreservice.robotcontrolsdk.utils.Timestamp
import com.velrerix.coreservice.robotcontrolsdk.wrapper.RobotMsgListener
import com.velrerix.coreservice.robotcontrolsdk.wrapper.SyncListWrapper
import com.velrerix.delivery.common.exception.CodeException
import com.velrerix.delivery.common.utils.LogUtils
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * The constructor is private, so the only instance is INSTANCE.instance, handed out by get().
 */
class PropertyService private constructor() : IPropertyService {

    companion object {
        const val TAG = "PropertyService"

        /**
         * Returns the singleton typed as IPropertyService, so callers see only the interface
         * methods.
         */
        fun get():IPropertyService{ return INSTANCE.instance }
    }

    /**
     * The JVM initializes this holder object on first access, and building its PropertyService
     * runs the init block, which registers the listener with RobotControlManager.
     */
    object INSTANCE{
        val instance = PropertyService()
    }

    /**
     * Maps a session id to the task waiting for its reply. Entries are added in each onStart and
     * removed by the listener on a reply, by removeTask on cancel, or directly by rebootChassis.
     * Being a ConcurrentHashMap, its iterator does not throw if entries change while removeTask
     * walks it.
     */
    val tasks by lazy { ConcurrentHashMap<String, AsyncTask<*, *>>() }

    /**
     * Searches by value because a cancelling task knows itself but not the session id it was
     * stored under. Every entry holding that task is dropped. Example: {"a": t1, "b": t2} with
     * removeTask(t2) leaves {"a": t1}.
     */
    fun removeTask(task: AsyncTask<*, *>) {
        val iterator = tasks.entries.iterator()
        var entry: MutableMap.MutableEntry<String, AsyncTask<*, *>>? = null
        while (iterator.hasNext()) {
            entry = iterator.next()
            if (entry == null) {
                iterator.remove()
                continue
            }
            if (entry.value == task) {
                iterator.remove()
            }
        }
    }

    /**
     * Holds the listeners notified on each soft power switch message; add and remove go through
     * addSoftPowerListener and removeSoftPowerListener.
     */
    val softPowerListeners: SyncListWrapper<SoftPowerListener> by lazy { SyncListWrapper<SoftPowerListener>() }

    /**
     * One shared callback for every title in listenerTitles. Notifications are handled first, then
     * session-bound replies complete their pending task.
     */
    val roboMsgListener: RobotMsgListener by lazy {
        object: RobotMsgListener{
            override fun onReceiveMsg(statusCode: Int, title: String, responseCode: Int, sessionId: String?, errMsg: String?, msg: Any?) {
                // The full raw message is logged only when LogConfig.enableTcpAll() is on.
                if (LogConfig.enableTcpAll()) {
                    LogUtils.d("$TAG onReceiveMsg: statusCode: $statusCode, title: $title, " +
                            "responseCode：${responseCode}，sessionId：${sessionId}, errMsg: ${errMsg}, msg: $msg")
                }
                // This branch runs before the session lookup, because soft switch notifications
                // are not tied to any task.
                when (title) {
                    "notify_soft_switch_status" -> {
                        Log.d(TAG ,
                            " onReceiveMsg: statusCode: $statusCode, title: $title, " +
                                    "responseCode：${responseCode}，sessionId：${sessionId}, errMsg: ${errMsg}, msg: $msg")
                        // If decoding yields null, no listener is called; otherwise every listener
                        // gets the same decoded message.
                        JsonDecoder.decode(msg, SoftPowerSwitchMsg::class.java)?.let {
                            this@PropertyService.softPowerListeners.list.forEach { listener ->
                                listener.onSoftPowerStatusChange(it)
                            }
                        }
                    }
                    else -> {}
                }
                // A null session id is looked up as "". The method returns here when no task is
                // found, for example for notifications, replies to cancelled tasks, or replies
                // that already completed. The cast lets one listener feed any result type, so the
                // value resolved below must match the type the requesting method declared.
                val task = tasks[sessionId?:""] as? AsyncTask<Any?, CodeException>
                if (task == null) {
                    return
                }
                // Status codes other than the four handled here leave the task in the map without
                // resolving it.
                when (statusCode) {
                    // Any of the three failure statuses rejects with that status as the code and
                    // forgets the task.
                    StatusCode.FAIL, StatusCode.FAIL_UN_CONN, StatusCode.FAIL_TIMEOUT -> {
                        task.reject(CodeException(statusCode))
                        tasks.remove(sessionId)
                    }
                    // On success the title chooses how the payload is decoded. A title with no
                    // branch below leaves the task unresolved but still removes it at the end.
                    StatusCode.SUCCESS -> {
                        when (title) {
                            "response_get_property" -> {
                                // A payload that fails to decode rejects with code 1.
                                val data = JsonDecoder.decode(msg, PropertyMsg::class.java)
                                if (data != null) {
                                    // Only getNavigationType asks for this key through this path.
                                    // "0" becomes NAVIGATION_FREE, "1" becomes NAVIGATION_MULTI,
                                    // and any other value, including null, becomes
                                    // NAVIGATION_ERROR.
                                    if ("schedule_mode" == data.key) {
                                        task.resolve(when(data.value){
                                            "0" -> EnumCons.NavigationType.NAVIGATION_FREE
                                            "1" -> EnumCons.NavigationType.NAVIGATION_MULTI
                                            else -> EnumCons.NavigationType.NAVIGATION_ERROR
                                        })
                                    } else {
                                        // Converts the robot's language word to a Locale language
                                        // code, the reverse of setLanguage. For example, "english"
                                        // becomes "en". Unknown words pass through unchanged, and
                                        // null becomes "chinese".
                                        if ("language" == data.key) {
                                            data.value = when (data.value) {
                                                "english" -> Locale.ENGLISH.language
                                                "korean" -> Locale.KOREAN.language
                                                "japanese" -> Locale.JAPANESE.language
                                                "chinese" -> Locale.CHINESE.language
                                                else ->  data.value ?: "chinese"
                                            }
                                        }
                                        // Every other key resolves with the raw string value,
                                        // which may be null.
                                        task.resolve(data.value)
                                    }
                                } else {
                                    task.reject(CodeException(1))
                                }
                            }
                            "response_set_property" -> {
                                val data = JsonDecoder.decode(msg, PropertySetResponseMsg::class.java)
                                var errorCode = responseCode
                                if (task.originRequestParam != null && task.originRequestParam is String) {
                                    if (task.originRequestParam == "speed") {
                                        errorCode = responseCode
                                    }
                                }
                                // The task resolves with the response code itself when
                                // MapUtils.isResponseSuccess accepts it, and otherwise rejects
                                // with that code.
                                if (MapUtils.isResponseSuccess(responseCode) || MapUtils.isResponseSuccess(errorCode)) {
                                    task.resolve(errorCode)
                                } else {
                                    task.reject(CodeException(errorCode))
                                }
                            }
                            "response_get_module_version" -> {
                                // Resolves with whatever the decoder returns, without checking
                                // responseCode, so the result can be null.
                                val data = JsonDecoder.decode(msg, ModuleVersionMsg::class.java)
                                task.resolve(data)
                            }
                            "response_chassis_reset" -> {

                                // Same as the module version branch: no responseCode check, and a
                                // null decode still resolves.
                                val data = JsonDecoder.decode(msg, ResetChassisMsg::class.java)
                                task.resolve(data)
                            }
                            "response_get_time" -> {
                                // The time payload is decoded only when responseCode is 0;
                                // otherwise the rejection carries both the code and errMsg.
                                if (responseCode == 0) {
                                    val data = JsonDecoder.decode(msg, LinuxTimeMsg::class.java)
                                    task.resolve(data)
                                } else {
                                    task.reject(CodeException(responseCode, errMsg))
                                }
                            }
                            "response_set_time" ->{
                                // On success the task resolves with 0, which is the value of
                                // responseCode in this branch.
                                if (responseCode == 0){
                                    task.resolve(responseCode)
                                } else {
                                    task.reject(CodeException(responseCode, errMsg))
                                }
                            }
                            "response_bottom_set_reset" -> {
                                // Reboot replies resolve with 0 on success, and reject with the
                                // code alone, without errMsg, on failure.
                                if (responseCode==0){
                                    task.resolve(responseCode)
                                }else{
                                    task.reject(CodeException( responseCode))
                                }
                            }
                            "response_bottom_set_power_off" -> {
                                // Power-off replies follow the same 0 rule as reboot.
                                if (responseCode==0){
                                    task.resolve(responseCode)
                                }else{
                                    task.reject(CodeException( responseCode))
                                }
                            }
                            "response_battery_type" -> {
                                // Resolves with the decoded BatteryTypeMsg only when responseCode
                                // is 0.
                                if (responseCode == 0) {
                                    val batteryTypeMsg = JsonDecoder.decode(msg, BatteryTypeMsg::class.java)
                                    task.resolve(batteryTypeMsg)
                                } else {
                                    task.reject(CodeException(responseCode, errMsg))
                                }
                            }
                            "response_factory_config" -> {
                                // Both the get and set modes of factory config reply under this
                                // one title, and both resolve with the decoded FactoryConfigMsg
                                // when responseCode is 0.
                                if (responseCode == 0) {
                                    val factoryConfigMsg = JsonDecoder.decode(msg, FactoryConfigMsg::class.java)
                                    task.resolve(factoryConfigMsg)
                                } else {
                                    task.reject(CodeException(responseCode, errMsg))
                                }
                            }
                        }
                        // Every SUCCESS reply that reached this point removes its task, whether or
                        // not a branch resolved it.
                        tasks.remove(sessionId)
                    }
                }
            }
        }
    }

    /**
     * Registration happens once, when the singleton is built. This also forces the lazy
     * roboMsgListener to be created.
     */
    init {
        init()
    }



    /**
     * These are the only titles delivered to roboMsgListener. A new request type needs its reply
     * title here and a branch in the listener's when.
     */
    fun listenerTitles() : Array<String> {
        return arrayOf("response_get_property", "response_set_property",
                "response_bottom_set_reset",
                "response_bottom_set_power_off",
                "response_get_module_version",
                "response_set_time",
                "response_chassis_reset",
                "response_get_time",
                "notify_soft_switch_status",
                "response_battery_type",
                "response_factory_config")
    }

    /**
     * The same listener object is registered once for each title.
     */
    fun init(){
        listenerTitles().forEach {
            RobotControlManager.get().addListener(it, roboMsgListener)
        }
    }

    /**
     * Nothing is sent until the task starts. defaultVal travels as the PropertyMsg value. The
     * reply resolves with the value string, with language values converted to a Locale code.
     */
    override fun getProperty(key: String, defaultVal: String?): AsyncTask<String, CodeException> {
        return object : AsyncTask<String, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                // The task is stored before the message is sent, so even an immediate reply finds
                // it by session id.
                tasks[sessionId] = this
                val data = PropertyMsg(key, defaultVal)
                RobotControlManager.get().sendMsg("request_get_property", sessionId, data, null)
            }

            /**
             * Once the task is removed from the map, a late reply finds no task and is ignored.
             */
            override fun onCancel() {
                super.onCancel()
                this@PropertyService.removeTask(this)
            }
        }
    }

    /**
     * The key is stored as originRequestParam on the task, and the listener's
     * response_set_property branch reads it back. The task resolves with the response code.
     */
    override fun setProperty(key: String, value: String?): AsyncTask<Int, CodeException> {
        return object : AsyncTask<Int, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val data = PropertyMsg(key, value)
                this.originRequestParam = key
                RobotControlManager.get().sendMsg("request_set_property", sessionId, data, null);
            }

            override fun onCancel() {
                super.onCancel()
                this@PropertyService.removeTask(this)
            }
        }
    }

    /**
     * Reads the "linux_version" property, with an empty default.
     */
    override fun getLinuxVersion(): AsyncTask<String, CodeException> {
        return getProperty("linux_version", "")
    }

    /**
     * The delay is sent as "reset_time". The task resolves with 0 when response_bottom_set_reset
     * reports responseCode 0.
     */
    override fun reboot(delay: Int): AsyncTask<Int, CodeException> {
        return object : AsyncTask<Int, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val data = JSONObject()
                data.put("reset_time",delay)
                RobotControlManager.get().sendMsg("request_bottom_set_reset", sessionId, data, null);
            }
            override fun onCancel() {
                super.onCancel()
                this@PropertyService.removeTask(this)
            }
        }
    }

    /**
     * The delay is sent as "power_off_time". The task completes on response_bottom_set_power_off
     * with the same 0 rule as reboot.
     */
    override fun powerOff(delay: Int): AsyncTask<Int, CodeException> {
        return object : AsyncTask<Int, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val data = JSONObject()
                data.put("power_off_time",delay)
                RobotControlManager.get().sendMsg("request_bottom_set_power_off", sessionId, data, null);
            }
            override fun onCancel() {
                super.onCancel()
                this@PropertyService.removeTask(this)
            }
        };
    }

    /**
     * Reads "push_mode", with "off" as the default.
     */
    override fun getPushMode(): AsyncTask<String, CodeException> {
        return getProperty("push_mode", "off")
    }

    /**
     * A null value is sent as "off".
     */
    override fun setPushMode(value: String?): AsyncTask<Int, CodeException> {
        val v = value ?: "off"
        return setProperty("push_mode", v)
    }

    /**
     * Returns a Locale language code such as "en", because the listener converts the robot's word
     * before resolving.
     */
    override fun getLanguage(): AsyncTask<String, CodeException> {
        return getProperty("language","chinese")
    }

    /**
     * Maps a Locale code to the robot's word, so setLanguage("ko") sends "korean". Any other
     * non-null value is sent unchanged, and null is sent as "chinese".
     */
    override fun setLanguage(value: String?): AsyncTask<Int, CodeException> {
        var newVal = when (value) {
            Locale.CHINESE.getLanguage() -> "chinese"
            Locale.ENGLISH.getLanguage() -> "english"
            Locale.KOREAN.getLanguage() -> "korean"
            Locale.JAPANESE.getLanguage() -> "japanese"
            else -> value ?: "chinese"
        }
        return setProperty("language", newVal)
    }

    /**
     * 获取模块软件版本
     */
    override fun getModuleVersion() : AsyncTask<ModuleVersionMsg, CodeException>{
        // Sends the request with no payload. The reply resolves with the decoded ModuleVersionMsg,
        // or null if decoding fails.
        return object : AsyncTask<ModuleVersionMsg, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                RobotControlManager.get().sendMsg("request_get_module_version",sessionId)
            }

            override fun onCancel() {
                super.onCancel()
                this@PropertyService.removeTask(this)
            }
        }
    }

    /**
     * 重置底盘
     */
    override fun resetChassis(): AsyncTask<ResetChassisMsg, CodeException> {
        // Sends key "core_config" with value "1", and resolves with the decoded ResetChassisMsg on
        // response_chassis_reset.
        return object : AsyncTask<ResetChassisMsg, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val data = JSONObject()
                data.put("key","core_config")
                data.put("value","1")
                RobotControlManager.get().sendMsg("request_chassis_reset",sessionId,data,null)
            }
        }
    }

    /**
     * Resolves with 0 and drops its map entry right after sendMsg returns, without waiting for a
     * reply. No title in listenerTitles matches this request, so 0 means only that the send call
     * returned.
     */
    override fun rebootChassis(): AsyncTask<Int, CodeException> {
        return object : AsyncTask<Int, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val data = JSONObject()
                data.put("key","core_config")
                data.put("value","1")
                RobotControlManager.get().sendMsg("request_chassis_reboot",sessionId,data,null)
                resolve(0)
                tasks.remove(sessionId)
            }
        }
    }

    /**
     *同步时间
     */
    override fun setLinuxTime(time: Long, zone:String): AsyncTask<Int, CodeException> {
        LogUtils.d(TAG, "设置时间：$time" + " ,时区： " + zone)
        // The time string is built once, when setLinuxTime is called, so starting the task later
        // still sends the time given at call time.
        var timeStr = Timestamp.transToString(time)
        return  object :  AsyncTask<Int, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val data =  SetLinuxTime(timeStr,zone)
                RobotControlManager.get().sendMsg("request_set_time",sessionId,data,null)
            }

            override fun onCancel() {
                super.onCancel()
                this@PropertyService.removeTask(this)
            }
        }
    }

    /**
     * 获取机器人当前Linux系统时间
     */
    override fun getLinuxTime(): AsyncTask<LinuxTimeMsg, CodeException> {
        // Sends no payload. The task resolves with the decoded LinuxTimeMsg only when
        // response_get_time reports responseCode 0.
        LogUtils.d(TAG,"getLinuxTime()")
        return  object :  AsyncTask<LinuxTimeMsg, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                RobotControlManager.get().sendMsg("request_get_time",sessionId,null)
            }

            override fun onCancel() {
                super.onCancel()
                this@PropertyService.removeTask(this)
            }
            }
    }

    /**
     * A listener added here receives every later soft switch notification until it is removed.
     */
    override fun addSoftPowerListener(softPowerListener: SoftPowerListener) {
        softPowerListeners.add(softPowerListener)
    }

    override fun removeSoftPowerListener(softPowerListener: SoftPowerListener) {
        softPowerListeners.remove(softPowerListener)
    }

    /**
     * Writes the "speed" key, the same key getMealSpeed reads.
     */
    override fun setMealsSpeed(speed: String): AsyncTask<Int, CodeException> {
        return setProperty("speed", speed)
    }

    /**
     * Paired with getReversalSpeed through the "reversal_speed" key.
     */
    override fun setReversalSpeed(speed: String): AsyncTask<Int, CodeException> {
        return setProperty("reversal_speed", speed);
    }

    /**
     * Paired with getPlacidlyMode through the "placidly_mode" key.
     */
    override fun setPlacidlyMode(mode: String): AsyncTask<Int, CodeException> {
        return setProperty("placidly_mode", mode);
    }

    /**
     * Paired with getPlacidlySpeed through the "placidly_speed" key.
     */
    override fun setPlacidlySpeed(speed: String): AsyncTask<Int, CodeException> {
        return setProperty("placidly_speed", speed);
    }

    /**
     * Paired with getCruiseSpeed through the "cruise_speed" key.
     */
    override fun setCruiseSpeed(speed: String): AsyncTask<Int, CodeException> {
        return setProperty("cruise_speed", speed);
    }

    override fun setCruiseReversalSpeed(speed: String): AsyncTask<Int, CodeException> {
        // The key is "cruise_reversal", and getCruiseReversalSpeed reads the same key.
        return setProperty("cruise_reversal", speed);
    }

    /**
     * Uses the one-argument getProperty form, so the default value comes from the IPropertyService
     * declaration.
     */
    override fun getMealSpeed(): AsyncTask<String, CodeException> {
        return getProperty("speed");
    }

    override fun getReversalSpeed(): AsyncTask<String, CodeException> {
        return getProperty("reversal_speed");
    }

    override fun getPlacidlySpeed(): AsyncTask<String, CodeException> {
        return getProperty("placidly_speed");
    }

    override fun getPlacidlyMode(): AsyncTask<String, CodeException> {
        return getProperty("placidly_mode");
    }

    override fun getCruiseSpeed(): AsyncTask<String, CodeException> {
        return getProperty("cruise_speed");
    }

    override fun getCruiseReversalSpeed(): AsyncTask<String, CodeException> {
        return getProperty("cruise_reversal");
    }

    /**
     * Sends no payload. The task resolves with BatteryTypeMsg on response_battery_type when
     * responseCode is 0.
     */
    override fun getBatteryType() : AsyncTask<BatteryTypeMsg, CodeException> {
        LogUtils.d(TAG, "getBatteryType()")
        return object : AsyncTask<BatteryTypeMsg, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                RobotControlManager.get().sendMsg("request_get_battery_type", sessionId, null)
            }

            override fun onCancel() {
                super.onCancel()
                this@PropertyService.removeTask(this)
            }
        }
    }

    /**
     * Sends the chosen type under "battery_type" with title request_set_battery_type.
     */
    override fun setBatteryType(batteryType: String) : AsyncTask<BatteryTypeMsg, CodeException> {
        LogUtils.d(TAG, "setBatteryType(): $batteryType")
        return object : AsyncTask<BatteryTypeMsg, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val data = JSONObject()
                data.put("battery_type", batteryType)
                RobotControlManager.get().sendMsg("request_set_battery_type", sessionId, data, null)
            }

            override fun onCancel() {
                super.onCancel()
                this@PropertyService.removeTask(this)
            }
        }
    }

    /**
     * Reads and writes share the "abyssal_detection" key.
     */
    override fun getAbyssDetection(): AsyncTask<String, CodeException> {
        return getProperty("abyssal_detection")
    }

    override fun setAbyssDetection(switch: String): AsyncTask<Int, CodeException> {
        return setProperty("abyssal_detection", switch)
    }

    /**
     * true sends "SMALL" and false sends "BIG" for "carbot_footprint_model" through
     * setFactoryConfig.
     */
    override fun setTraySize(isNormal: Boolean): AsyncTask<FactoryConfigMsg, CodeException> {
        return setFactoryConfig("carbot_footprint_model", if (isNormal) "SMALL" else "BIG")
    }

    /**
     * Reads the same "carbot_footprint_model" entry that setTraySize writes.
     */
    override fun getTraySize(): AsyncTask<FactoryConfigMsg, CodeException> {
        return getFactoryConfig("carbot_footprint_model")
    }

    /**
     * Reuses the battery type request, sending "clear_calibrate" in place of a battery type.
     */
    override fun clearCalibrate() : AsyncTask<BatteryTypeMsg, CodeException> {
        LogUtils.d(TAG, "clearCalibrate()")
        return object : AsyncTask<BatteryTypeMsg, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val data = JSONObject()
                data.put("battery_type", "clear_calibrate")
                RobotControlManager.get().sendMsg("request_set_battery_type", sessionId, data, null)
            }

            override fun onCancel() {
                super.onCancel()
                this@PropertyService.removeTask(this)
            }
        }
    }

    /**
     * Sends the enum's value string. When read back, the listener maps "0" and "1" to enum
     * members.
     */
    override fun setNavigationType(type: EnumCons.NavigationType): AsyncTask<Int, CodeException> {
        return setProperty("schedule_mode", type.value)
    }

    /**
     * Sends request_get_property directly rather than through getProperty, so the listener's
     * "schedule_mode" branch resolves this task with a NavigationType instead of a string.
     */
    override fun getNavigationType(): AsyncTask<EnumCons.NavigationType, CodeException> {
        return object : AsyncTask<EnumCons.NavigationType, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val data = PropertyMsg("schedule_mode", "")
                RobotControlManager.get().sendMsg("request_get_property", sessionId, data, null)
            }

            override fun onCancel() {
                super.onCancel()
                this@PropertyService.removeTask(this)
            }
        }
    }

    /**
     * Sends mode "set" with the entry's name and value. The task resolves with FactoryConfigMsg
     * when response_factory_config reports responseCode 0.
     */
    override fun setFactoryConfig(name: String, value: String): AsyncTask<FactoryConfigMsg, CodeException> {
        LogUtils.d(TAG, "setFactoryConfig(), name: $name, value: $value")
        return object : AsyncTask<FactoryConfigMsg, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val data = JSONObject()
                data.put("mode", "set")
                data.put("name", name)
                data.put("value", value)
                RobotControlManager.get().sendMsg("request_factory_config", sessionId, data, null)
            }
        }
    }

    /**
     * Sends mode "get" with only the name. It shares the reply title and the 0 rule with
     * setFactoryConfig.
     */
    override fun getFactoryConfig(name: String): AsyncTask<FactoryConfigMsg, CodeException> {
        LogUtils.d(TAG, "getFactoryConfig(), name: $name")
        return object : AsyncTask<FactoryConfigMsg, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val data = JSONObject()
                data.put("mode", "get")
                data.put("name", name)
                RobotControlManager.get().sendMsg("request_factory_config", sessionId, data, null)
            }
        }
    }


}
