package com.velrerix.coreservice.robotcontrolsdk.interfaces

import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.exception.AdverScreenException

/**
 * 广告屏控制服务
 *
 * @ClassName:      IAdverScreenService
 */
interface IAdverScreenService {

    /**
     * 获取广告屏硬件的版本
     */
    fun getDeviceVersion(): AsyncTask<Int, AdverScreenException>

    /**
     * 打开广告屏幕
     * @param open true:打开  false:关闭
     */
    fun setAdverScreenSwitch(open: Boolean): AsyncTask<Boolean, AdverScreenException>

    /**
     * 获取广告屏开关状态
     */
    fun getAdverScreenSwitch(): AsyncTask<Boolean, AdverScreenException>


}
