package com.velrerix.coreservice.robotcontrolsdk.interfaces

import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.delivery.common.exception.CodeException

/***
 *
 * @ClassName ILampService
 * Describe 灯效控制
 *
 */
interface ILampService {

    /**
     * 灯效
     * @param type
     * @return
     */
    fun setLampEffects(type: Int): AsyncTask<Int, CodeException>

    /**
     * 灯预设模式
     */
    fun setLampPreset(device_type: Int, preset_mode: Int): AsyncTask<Int, CodeException>

    /**
     * 灯RGB
     */
    fun setLampRGB(
        device_type: Int,
        mode: Int,//模式
        red: Int,//红
        green: Int,//绿
        blue: Int,//蓝
        frequency: Int,//频率
        duration: Int,//持续时间
        priority: Int //优先级
    ): AsyncTask<Int, CodeException>
}
