/*
 * Reads and writes the robot's LoRa settings (configuration, source and destination addresses,
 * band) and fetches its device list as asynchronous request/response exchanges, using one shared
 * instance. Each public method logs the call and returns an AsyncTask whose onStart makes a new
 * session id, stores the task in the inherited tasks map and sends a request. Setters attach a
 * JSONObject payload, while getters send none. onReceiveSuccessMsg settles the task passed in
 * according to the response title and responseCode, then removes the session entry.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.lora

import com.velrerix.coreservice.robotcontrol.message.LoraAddrMsg
import com.velrerix.coreservice.robotcontrol.message.LoraBandMsg
import com.velrerix.coreservice.robotcontrol.message.LoraConfigMsg
import com.velrerix.coreservice.robotcontrol.message.LoraNetStateMsg
import com.velrerix.coreservice.robotcontrol.message.RobotMsg
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.decoder.JsonDecoder
import com.velrerix.coreservice.robotcontrolsdk.interfaces.BaseRobotControl
import com.velrerix.coreservice.robotcontrolsdk.interfaces.ILoraService
import com.velrerix.delivery.common.exception.CodeException
import com.velrerix.delivery.common.utils.LogUtils
import org.json.JSONObject

class LoraService private constructor() : BaseRobotControl(), ILoraService {

    companion object {
        const val TAG = "LoraService:: "
        const val ODOM_KEY = "name"
        const val ODOM_VALUE_DEV_LIST = "loraDevList"
        /**
         * Returns the single instance held by INSTANCE; the private constructor allows no other
         * way to create one.
         */
        fun get(): LoraService = INSTANCE.instance
    }

    object INSTANCE {
        val instance = LoraService()
    }

    /**
     * Seven response titles; onReceiveSuccessMsg has one branch for each, keyed by the same
     * strings.
     */
    override fun listenerTitles(): Array<String> {
        return arrayOf(
                "response_set_lora_config",
                "response_get_lora_config",
                "response_set_lora_addr",
                "response_get_lora_addr",
                "response_set_lora_band",
                "response_get_lora_band",
                "response_get_lora_devlist"
        )
    }

    /**
     * The five integers are sent unchanged as JSON fields with the same names, and the task
     * resolves with the LoraConfigMsg decoded from the reply, so the caller gets the configuration
     * the response reports.
     */
    override fun setLoraConfig(bpsChannel: Int, bpsLevel: Int, dbmLevel: Int, transMode: Int, workMode: Int): AsyncTask<LoraConfigMsg, CodeException> {
        LogUtils.d(TAG, ",setLoraConfig(), " +
                "bpsChannel: " + bpsChannel + ", bpsLevel: " + bpsLevel + ", dbmLevel: " + dbmLevel + ", transMode: " + transMode + ", workMode: " + workMode)
        return object : AsyncTask<LoraConfigMsg, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                // The task is stored under its session id before the request is sent, so the map
                // holds it by the time a reply with that id arrives.
                tasks[sessionId] = this
                val json = JSONObject()
                json.put("bpsChannel", bpsChannel)
                json.put("bpsLevel", bpsLevel)
                json.put("dbmLevel", dbmLevel)
                json.put("transMode", transMode)
                json.put("workMode", workMode)
                RobotControlManager.get().sendMsg("request_set_lora_config", sessionId, json, null)
            }
        }
    }

    override fun getLoraConfig(): AsyncTask<LoraConfigMsg, CodeException> {
        LogUtils.d(TAG, ",getLoraConfig()")
        return object : AsyncTask<LoraConfigMsg, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                // Getter requests use the three-argument sendMsg overload and carry no payload;
                // the reply body is decoded into LoraConfigMsg.
                RobotControlManager.get().sendMsg("request_get_lora_config", sessionId, null)
            }
        }
    }

    override fun setLoraAddr(srcAddr: Int, dstAddr: Int): AsyncTask<LoraAddrMsg, CodeException> {
        LogUtils.d(TAG, ",setLoraAddr(), "+srcAddr + " : " + dstAddr)
        return object : AsyncTask<LoraAddrMsg, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val json = JSONObject()
                json.put("srcAddr", srcAddr)
                // Example: setLoraAddr(1, 2) sends the payload {"srcAddr":1,"dstAddr":2}.
                json.put("dstAddr", dstAddr)
                RobotControlManager.get().sendMsg("request_set_lora_addr", sessionId, json, null)
            }
        }
    }

    override fun getLoraAddr(): AsyncTask<LoraAddrMsg, CodeException> {
        LogUtils.d(TAG, ",getLoraAddr()")
        return object : AsyncTask<LoraAddrMsg, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                RobotControlManager.get().sendMsg("request_get_lora_addr", sessionId, null)
            }
        }
    }

    /**
     * Unlike the other setters, the result type is String: the reply body is handed back as it is
     * rather than decoded.
     */
    override fun setBand(data: Int): AsyncTask<String, CodeException> {
        LogUtils.d(TAG, ",setBand() "+ data)
        return object : AsyncTask<String, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val json = JSONObject()
                // The band value travels under the key data, so setBand(3) sends {"data":3}.
                json.put("data", data)
                RobotControlManager.get().sendMsg("request_set_lora_band", sessionId, json, null)
            }
        }
    }

    override fun getBand(): AsyncTask<LoraBandMsg, CodeException> {
        LogUtils.d(TAG, ",getBand()")
        return object : AsyncTask<LoraBandMsg, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                RobotControlManager.get().sendMsg("request_get_lora_band", sessionId, null)
            }
        }
    }

    /**
     * Resolves with the reply decoded into LoraNetStateMsg.
     */
    override fun getLoraDevList(): AsyncTask<LoraNetStateMsg, CodeException> {
        LogUtils.d(TAG, ",getLoraConfig()")
        return object : AsyncTask<LoraNetStateMsg, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                RobotControlManager.get().sendMsg("request_get_lora_devlist", sessionId, null)
            }
        }
    }

    override fun onReceiveSuccessMsg(statusCode: Int, title: String, responseCode: Int, sessionId: String?, errMsg: String?, msg: Any?, task: AsyncTask<*, *>?) {
        LogUtils.d("$TAG onReceiveSuccessMsg title: $title, statusCode: $statusCode, responseCode: $responseCode, sessionId: $sessionId, ")
        // Every branch follows one rule: a responseCode of 0 resolves, and any other value rejects
        // with a CodeException built from errMsg only; statusCode is only logged.
        when(title){
            "response_set_lora_addr" -> {
                // Decoding happens before the null check on task, so it runs even when no task
                // comes with the reply.
                val result: LoraAddrMsg? = JsonDecoder.decode(msg, LoraAddrMsg::class.java)
                task?.apply {
                    if (responseCode == 0){
                        resolve(result)
                    } else {
                        reject(CodeException(errMsg))
                    }
                }
            }
            "response_set_lora_band" -> {
                task?.apply {
                    if (responseCode == 0){
                        // The body is cast, not decoded, and a null body resolves the task with
                        // null.
                        resolve(msg as String?)
                    } else {
                        reject(CodeException(errMsg))
                    }
                }
            }

            "response_get_lora_addr" -> {
                val result: LoraAddrMsg? = JsonDecoder.decode(msg, LoraAddrMsg::class.java)
                task?.apply {
                    if (responseCode == 0){
                        resolve(result)
                    } else {
                        reject(CodeException(errMsg))
                    }
                }
            }
            "response_get_lora_band" -> {
                val result: LoraBandMsg? = JsonDecoder.decode(msg, LoraBandMsg::class.java)
                task?.apply {
                    if (responseCode == 0){
                        resolve(result)
                    } else {
                        reject(CodeException(errMsg))
                    }
                }
            }
            "response_get_lora_devlist" -> {
                val result: LoraNetStateMsg? = JsonDecoder.decode(msg, LoraNetStateMsg::class.java)
                task?.apply {
                    if (responseCode == 0){
                        resolve(result)
                    } else {
                        reject(CodeException(errMsg))
                    }
                }
            }
            "response_get_lora_config" -> {
                // Get and set config replies are handled the same way, both decoding into
                // LoraConfigMsg.
                val result: LoraConfigMsg? = JsonDecoder.decode(msg, LoraConfigMsg::class.java)
                task?.apply {
                    if (responseCode == 0){
                        resolve(result)
                    } else {
                        reject(CodeException(errMsg))
                    }
                }
            }
            "response_set_lora_config" -> {
                val result: LoraConfigMsg? = JsonDecoder.decode(msg, LoraConfigMsg::class.java)
                task?.apply {
                    if (responseCode == 0){
                        resolve(result)
                    } else {
                        reject(CodeException(errMsg))
                    }
                }
            }
        }
        // Runs after the when for every title, including replies with no matching branch or a null
        // task, so each reply drops its session entry.
        tasks.remove(sessionId)
    }


}
