/*
 * Drives the robot's lamp through asynchronous request/response messages, using one shared
 * instance. Each setter returns an AsyncTask whose onStart creates a fresh session id, stores the
 * task in the inherited tasks map under that id and sends a request. onReceiveSuccessMsg later
 * settles the task passed in for the matching response title and drops the map entry.
 * setLampEffects sends every effect type through setLampPreset except one, which goes through
 * setLampRGB, and cancelling a task unregisters it through removeTask.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.lamp

import com.ubtech.carbot.devconfigsdk.configs.LogConfig
import com.velrerix.coreservice.robotcontrol.data.Lamp
import com.velrerix.coreservice.robotcontrol.message.BaseResultMsg
import com.velrerix.coreservice.robotcontrol.message.LampRgbMsg
import com.velrerix.coreservice.robotcontrol.message.LampRgbPresetMsg
import com.velrerix.coreservice.robotcontrol.message.RobotMsg
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.decoder.JsonDecoder
import com.velrerix.coreservice.robotcontrolsdk.interfaces.BaseRobotControl
import com.velrerix.coreservice.robotcontrolsdk.interfaces.ILampService
import com.velrerix.coreservice.robotcontrolsdk.service.map.MapUtils
import com.velrerix.delivery.common.exception.CodeException
import com.velrerix.delivery.common.utils.LogUtils

class LampService private constructor() : BaseRobotControl(), ILampService {

    companion object {
        const val TAG = "LampService>>> "
        /**
         * Returns the one instance held by INSTANCE; the constructor is private, so this is the
         * only way to obtain the service.
         */
        fun get(): LampService = INSTANCE.instance
    }

    object INSTANCE {
        val instance = LampService()
    }

    /**
     * Response titles this service handles; each has a branch in onReceiveSuccessMsg below.
     */
    override fun listenerTitles(): Array<String> {
        return arrayOf(
                "response_bottom_set_rgb_preset",
                "response_bottom_set_rgb"
        )
    }



    override fun onReceiveSuccessMsg(statusCode: Int, title: String, responseCode: Int, sessionId: String?, errMsg: String?, msg: Any?, task: AsyncTask<*, *>?) {
        if (LogConfig.enableTcpAll()) {
            LogUtils.d(TAG, "onReceiveSuccessMsg : title: $title  ;  msg:  $msg ; task: $task")
        }
        when (title) {
            "response_bottom_set_rgb_preset" -> {
                task?.apply {
                    val result: BaseResultMsg? = JsonDecoder.decode(msg, BaseResultMsg::class.java)
                    // A missing or undecodable body falls back to code 1, which is then checked by
                    // isResponseSuccess like any decoded code.
                    val code = result?.code ?: 1
                    // Success needs only one of the two codes to pass the check, and the task
                    // resolves with the body code rather than with responseCode.
                    if (MapUtils.isResponseSuccess(responseCode) || MapUtils.isResponseSuccess(code)) {
                        resolve(code)
                    } else {
                        reject(CodeException(code, errMsg))
                    }
                    // Removal happens only inside apply, so when no task comes with the reply the
                    // session entry is left as it is.
                    tasks.remove(sessionId)
                }
            }
            "response_bottom_set_rgb" -> {
                task?.apply {
                    val result: BaseResultMsg? = JsonDecoder.decode(msg, BaseResultMsg::class.java)
                    val code = result?.code ?: 1
                    if (MapUtils.isResponseSuccess(responseCode) || MapUtils.isResponseSuccess(code)) {
                        resolve(code)
                    } else {
                        reject(CodeException(code, errMsg))
                    }
                    tasks.remove(sessionId)
            }
            }
        }

    }

    override fun setLampEffects(type: Int): AsyncTask<Int, CodeException> {
        // Example: a type equal to LIGHTING_EFFECT_BLUE_MARQUEE_ONE_TIME sends device_type 0, mode
        // 3, red 32, green 223, blue 220, frequency 6, duration 1 and priority 0, while any other
        // value goes unchanged to setLampPreset on device 0.
        if (type == Lamp.LIGHTING_EFFECT_BLUE_MARQUEE_ONE_TIME) {
            // type 12 is played as a custom RGB effect instead of a preset
            return setLampRGB(0, 3, 32, 223, 220, 6, 1, 0)
        } else {
            return setLampPreset(0, type)
        }
    }

    override fun setLampPreset(device_type: Int, preset_mode: Int): AsyncTask<Int, CodeException> {
        return object : AsyncTask<Int, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                // The task is registered before sendMsg, so the map already holds it under its
                // session id by the time a reply is matched.
                tasks[sessionId] = this
                RobotControlManager.get().sendMsg("request_bottom_set_rgb_preset", sessionId, LampRgbPresetMsg(device_type, preset_mode), null)
            }

            override fun onCancel() {
                super.onCancel()
                // Runs the base cancel first, then removeTask unregisters this task from the
                // service.
                removeTask(this)
            }
        }

    }

    override fun setLampRGB(device_type: Int,mode: Int, red: Int, green : Int, blue : Int, frequency : Int, duration: Int, priority : Int): AsyncTask<Int, CodeException> {
        return object : AsyncTask<Int, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                // The eight arguments are packed into a LampRgbMsg in parameter order.
                RobotControlManager.get().sendMsg("request_bottom_set_rgb", sessionId, LampRgbMsg(device_type, mode, red,green,blue, frequency,duration,priority), null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }



}
