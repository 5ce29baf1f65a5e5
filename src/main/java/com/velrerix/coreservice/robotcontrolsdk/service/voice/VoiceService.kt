/*
 * Wraps the robot's voice functions as cancellable AsyncTasks sent through RobotControlManager:
 * reading and setting volume, speaking text or a file, saving speech, and listing speech files.
 * Each request method follows one pattern: onStart creates a session id, stores the task in tasks
 * under it and sends a message with the request title, and onCancel removes the task.
 * onReceiveSuccessMsg matches the response title, decodes msg into the expected type, resolves or
 * rejects the task and drops the session entry. Both setVolume variants share one response title,
 * and the three speech modes share another.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.voice

import com.velrerix.coreservice.robotcontrol.message.BaseResultMsg
import com.velrerix.coreservice.robotcontrol.message.RequestSpeechMsg
import com.velrerix.coreservice.robotcontrol.message.RobotMsg
import com.velrerix.coreservice.robotcontrol.message.SpeechResponseMsg
import com.velrerix.coreservice.robotcontrol.message.VolumeMsg
import com.velrerix.coreservice.robotcontrol.message.VolumeSetMsg
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.decoder.JsonDecoder
import com.velrerix.coreservice.robotcontrolsdk.interfaces.BaseRobotControl
import com.velrerix.coreservice.robotcontrolsdk.interfaces.IVoiceService
import com.velrerix.coreservice.robotcontrolsdk.service.map.MapUtils
import com.velrerix.delivery.common.exception.CodeException

/**
 * Construction is private, so outside code gets the shared instance only through get().
 */
class VoiceService private constructor() : BaseRobotControl(), IVoiceService {

    object INSTANCE {
        val instance = VoiceService()
    }

    companion object {

        /**
         * 获取音量结果 title    response_get_volume
         */
        private val RESPONSE_GET_VOLUME = "response_get_volume"

        /**
         * 获取音量请求 title    request_get_volume
         */
        private val REQUEST_GET_VOLUME = "request_get_volume"

        /**
         * 设置音量   request_set_volume
         */
        private val REQUEST_SET_VOLUME = "request_set_volume"

        /**
         * 设置音量结果   response_set_volume
         */
        private val RESPONSE_SET_VOLUME = "response_set_volume"

        /**
         * 播放语音内容接口  request_voiceAplay
         */
        private val REQUEST_SPEECH = "request_voiceAplay"

        /**
         * 播放语音内容接口结果  response_voiceAplay
         */
        private val RESPONSE_SPEECH = "response_voiceAplay"

        /**
         * 获取语音文件列表请求 title    request_get_speech_files
         */
        private val REQUEST_GET_SPEECH_FILES = "request_get_speech_files"

        /**
         * 获取语音文件列表结果 title    response_get_speech_files
         */
        private val RESPONSE_GET_SPEECH_FILES = "response_get_speech_files"


        fun get() : IVoiceService {
            return INSTANCE.instance
        }
    }

    /**
     * Only the four response titles are listed, one for each kind of request this service sends.
     */
    override fun listenerTitles(): Array<String> {
        return arrayOf(RESPONSE_GET_VOLUME, RESPONSE_SET_VOLUME, RESPONSE_SPEECH, RESPONSE_GET_SPEECH_FILES)
    }

    override fun onReceiveSuccessMsg(
        statusCode: Int,
        title: String,
        responseCode: Int,
        sessionId: String?,
        errMsg: String?,
        msg: Any?,
        task: AsyncTask<*, *>?
    ) {
        when (title) {
            RESPONSE_GET_VOLUME -> {
                if (task != null) {
                    val targetTask = task as AsyncTask<Any, CodeException>
                    val volumeMsg = JsonDecoder.decode(msg,
                        VolumeMsg::class.java)
                    // When there is no decoded payload there is no payload code, so the transport
                    // responseCode goes into the rejection.
                    if(volumeMsg == null){
                        targetTask.reject(CodeException(responseCode, "volume is null"))
                    }else{
                        targetTask.resolve(volumeMsg)
                    }
                    tasks.remove(sessionId)
                }
            }
            RESPONSE_SPEECH -> {
                if (task != null) {
                    val targetTask = task as AsyncTask<Any, CodeException>
                    val result = JsonDecoder.decode(msg,
                        SpeechResponseMsg::class.java)
                    // A missing payload counts as code 1. The task is rejected only when both
                    // responseCode and the payload code fail MapUtils.isResponseSuccess. For
                    // example, if responseCode passes and errcode is 1, the task still resolves,
                    // with the value 1.
                    val code = result?.errcode ?: 1
                    // This local shadows the errMsg parameter, so the payload message is preferred
                    // and the transport message is used only when the payload gives none.
                    val errMsg = result?.errmsg ?: errMsg
                    if(!MapUtils.isResponseSuccess(responseCode) && !MapUtils.isResponseSuccess(code)){
                        targetTask.reject(CodeException(code, errMsg))
                    }else{
                        targetTask.resolve(code)
                    }
                    tasks.remove(sessionId)
                }
            }
            RESPONSE_SET_VOLUME -> {
                if (task != null) {
                    val targetTask = task as AsyncTask<Any, CodeException>
                    val baseResultMsg = JsonDecoder.decode(msg,
                        BaseResultMsg::class.java)
                    // This follows the same rule as the speech reply: code defaults to 1, and the
                    // task is rejected only if both codes fail. It serves every setVolume variant.
                    val code = baseResultMsg?.code ?: 1
                    if(!MapUtils.isResponseSuccess(responseCode) && !MapUtils.isResponseSuccess(code)){
                        // Only the code is read from BaseResultMsg, so the rejection carries the
                        // transport errMsg parameter.
                        targetTask.reject(CodeException(code, errMsg))
                    }else{
                        targetTask.resolve(code)
                    }
                    tasks.remove(sessionId)
                }
            }
            RESPONSE_GET_SPEECH_FILES -> {
                if (task != null) {
                    val targetTask = task as AsyncTask<Any, CodeException>
                    // The payload is decoded as a plain string array. A null result is rejected
                    // with responseCode, and an empty array still resolves.
                    val files = JsonDecoder.decode(msg, Array<String>::class.java)
                    if(files == null){
                        targetTask.reject(CodeException(responseCode, "speech files is null"))
                    }else{
                        targetTask.resolve(files)
                    }
                    tasks.remove(sessionId)
                }
            }
        }
    }

    /**
     * 获取音量信息
     * title: response_get_volume
     */
    override fun getVolume(): AsyncTask<VolumeMsg, CodeException> {
        return object : AsyncTask<VolumeMsg, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks.put(sessionId, this)
                // The request carries no payload. The reply is resolved with the whole decoded
                // VolumeMsg, not a single number.
                RobotControlManager.get().sendMsg(REQUEST_GET_VOLUME, sessionId, null)
            }

            override fun onCancel() {
                super.onCancel()
                this@VoiceService.removeTask(this)
            }
        }
    }


    /**
     * 设置白天与晚上的音量
     */
    override fun setVolume(dayVal: Int, nightVal: Int): AsyncTask<Int, CodeException> {
        return object : AsyncTask<Int, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks.put(sessionId, this)
                // nightVal is passed to VolumeMsg before dayVal, the reverse of this method's
                // parameter order.
                RobotControlManager.get().sendMsg(REQUEST_SET_VOLUME, sessionId,
                    VolumeMsg(nightVal, dayVal))
            }

            override fun onCancel() {
                super.onCancel()
                this@VoiceService.removeTask(this)
            }
        }
    }

    /**
     * 设置白天音量
     */
    override fun setDayVolume(value: Int): AsyncTask<Int, CodeException> {
        // Delegates to the mode-based setVolume with the mode string "day"; setNightVolume does
        // the same with "night".
        return setVolume("day", value)
    }

    /**
     * 设置晚上的音量
     */
    override fun setNightVolume(value: Int): AsyncTask<Int, CodeException> {
        return setVolume("night", value)
    }

    override fun setVolume(mode: String, value: Int): AsyncTask<Int, CodeException> {
        return object : AsyncTask<Int, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks.put(sessionId, this)
                // Sends a mode string and one value instead of the day and night pair, but uses
                // the same request title as the two-value setVolume.
                RobotControlManager.get().sendMsg(REQUEST_SET_VOLUME, sessionId,
                    VolumeSetMsg(mode, value))
            }

            override fun onCancel() {
                super.onCancel()
                this@VoiceService.removeTask(this)
            }
        }
    }

    /*-----------------设置音量接口结束--------------*/


    /*---------------------语音播放相关start---------------------*/

    /**
     * 播放文字
     * @return  0成功 1失败
     */
    override fun speechText(text: String): AsyncTask<Int, CodeException> {
        // Sends mode "aplay_txt" with the text. filePath is left out, so it takes the default
        // declared for speech in IVoiceService, because an override cannot declare defaults.
        return speech("aplay_txt", text)
    }

    /**
     * 播放文件
     */
    override fun speechFile(filePath: String): AsyncTask<Int, CodeException> {
        // The file path is passed in the text position of speech, so it travels in
        // RequestSpeechMsg's text argument, with filePath left at its default.
        return speech("aplay_file", filePath)
    }

    /**
     * 保存语音文件
     */
    override fun saveSpeech(text: String, filePath: String): AsyncTask<Int, CodeException> {
        // "save_file" is the only mode here that fills both the text and the filePath arguments.
        return speech("save_file", text, filePath)
    }

    override fun speech(
        mode: String,
        text: String?,
        filePath: String?
    ): AsyncTask<Int, CodeException> {
        // All speech modes share REQUEST_SPEECH, so their replies arrive under RESPONSE_SPEECH and
        // the task resolves with the numeric result code.
        return object : AsyncTask<Int, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks.put(sessionId, this)
                RobotControlManager.get()
                    .sendMsg(
                        REQUEST_SPEECH, sessionId, RequestSpeechMsg(
                            mode, text,
                            filePath
                        )
                    )
            }

            override fun onCancel() {
                super.onCancel()
                this@VoiceService.removeTask(this)
            }
        }
    }


    /**
     * 获取语音文件列表
     */
    override fun getSpeechFiles(): AsyncTask<Array<String>, CodeException> {
        // The task resolves with the decoded Array<String> from RESPONSE_GET_SPEECH_FILES, and a
        // null decode leads to rejection.
        return object : AsyncTask<Array<String>, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks.put(sessionId, this)
                RobotControlManager.get().sendMsg(REQUEST_GET_SPEECH_FILES, sessionId, null)
            }

            override fun onCancel() {
                super.onCancel()
                this@VoiceService.removeTask(this)
            }
        }
    }



}
