package com.velrerix.coreservice.robotcontrolsdk.interfaces

import com.velrerix.coreservice.robotcontrol.message.VolumeMsg
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.delivery.common.exception.CodeException

/**
 * 语音控制服务
 */
interface IVoiceService : IRobotStateService {

    /**
     * 音量获取
     * @return
     */
    fun getVolume(): AsyncTask<VolumeMsg, CodeException>

    /**
     * 设置音量
     * @param dayVal
     * @param nightVal
     * @return
     */
    fun setVolume(dayVal: Int, nightVal: Int): AsyncTask<Int, CodeException>

    /**
     * 设置音量
     * @param mode
     * @param value
     * @return
     */
    fun setVolume(mode: String, value: Int): AsyncTask<Int, CodeException>

    /**
     * 设置夜间音量
     * @param value
     * @return
     */
    fun setNightVolume(value: Int): AsyncTask<Int, CodeException>

    /**
     * 设置日间音量
     * @param value
     * @return
     */
    fun setDayVolume(value: Int): AsyncTask<Int, CodeException>

    /**
     * 文字转语音
     * @param mode
     * @param text
     * @param filePath
     * @return
     */
    fun speech(mode: String, text: String? = null, filePath: String? = null): AsyncTask<Int, CodeException>

    /**
     * 文字转语音
     * @param text
     * @return
     */
    fun speechText(text: String): AsyncTask<Int, CodeException>

    /**
     * 文件转语音
     * @param filePath
     * @return
     */
    fun speechFile(filePath: String): AsyncTask<Int, CodeException>

    /**
     * 文字转语音并保存文件
     * @param text
     * @param filePath
     * @return
     */
    fun saveSpeech(text: String, filePath: String): AsyncTask<Int, CodeException>

    /**
     * 获取语音文件列表
     * @return
     */
    fun getSpeechFiles(): AsyncTask<Array<String>, CodeException>
}
