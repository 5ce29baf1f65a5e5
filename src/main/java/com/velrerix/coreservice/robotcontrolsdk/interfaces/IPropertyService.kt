package com.velrerix.coreservice.robotcontrolsdk.interfaces

import com.velrerix.coreservice.robotcontrol.message.BatteryTypeMsg
import com.velrerix.coreservice.robotcontrol.message.FactoryConfigMsg
import com.velrerix.coreservice.robotcontrol.message.LinuxTimeMsg
import com.velrerix.coreservice.robotcontrol.message.ModuleVersionMsg
import com.velrerix.coreservice.robotcontrol.message.ResetChassisMsg
import com.velrerix.coreservice.robotcontrolsdk.EnumCons
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.listener.SoftPowerListener
import com.velrerix.delivery.common.exception.CodeException

/***
 * 设备属性控制接口定义
 *
 * @ClassName IPropertyService
 */
interface IPropertyService {

    /**
     * 获取属性
     * @param key
     * @return
     */
    fun getProperty(key: String, defaultVal: String? = null): AsyncTask<String, CodeException>

    /**
     * 写入指定key-val
     * @param key
     * @param value
     * @return
     */
    fun setProperty(key: String, value: String? = null): AsyncTask<Int, CodeException>

    /**
     * 获取Linux版本
     */
    fun getLinuxVersion(): AsyncTask<String, CodeException>

    /**
     * 执行重启
     * @param delay
     * @return
     */
    fun reboot(delay: Int): AsyncTask<Int, CodeException>

    /**
     * 执行关机
     * @param delay
     * @return
     */
    fun powerOff(delay: Int): AsyncTask<Int, CodeException>

    /**
     * 获取推送方式
     * @return
     */
    fun getPushMode(): AsyncTask<String, CodeException>

    /**
     * 设置推送类型
     * @param value
     * @return
     */
    fun setPushMode(value: String? = null): AsyncTask<Int, CodeException>


    /**
     * 获取当前设备语言
     */
    fun getLanguage(): AsyncTask<String, CodeException>

    /**
     * 设置当前设备语言
     */
    fun setLanguage(value: String? = null): AsyncTask<Int, CodeException>

    /**
     * 获取模块版本
     * @return
     */
    fun getModuleVersion(): AsyncTask<ModuleVersionMsg, CodeException>

    /**
     * 复位底盘
     * @return
     */
    fun resetChassis(): AsyncTask<ResetChassisMsg, CodeException>

    /**
     * 重启底盘
     * @return
     */
    fun rebootChassis(): AsyncTask<Int, CodeException>

    /**
     * 设置Linux系统时间
     * @param time
     * @param zone
     */
    fun setLinuxTime(time: Long, zone: String): AsyncTask<Int, CodeException>

    /**
     * 获取底盘时间
     * @return
     */
    fun getLinuxTime(): AsyncTask<LinuxTimeMsg, CodeException>

    /**
     * 监听软件关机进度
     * @param softPowerListener
     */
    fun addSoftPowerListener(softPowerListener: SoftPowerListener)

    /**
     * 移除软件关机进度监听
     * @param softPowerListener
     */
    fun removeSoftPowerListener(softPowerListener: SoftPowerListener)

    /**
     * 设置餐饮速度
     * @param speed
     * @return
     */
    fun setMealsSpeed(speed: String): AsyncTask<Int, CodeException>

    /**
     * 设置倒车速度
     * @param speed
     * @return
     */
    fun setReversalSpeed(speed: String): AsyncTask<Int, CodeException>

    /**
     * 设置稳重模式
     * @param mode
     * @return
     */
    fun setPlacidlyMode(mode: String): AsyncTask<Int, CodeException>

    /**
     * 设置稳重速度
     * @param speed
     * @return
     */
    fun setPlacidlySpeed(speed: String): AsyncTask<Int, CodeException>

    /**
     * 设置巡航行驶速度
     * @param speed
     * @return
     */
    fun setCruiseSpeed(speed: String): AsyncTask<Int, CodeException>

    /**
     * 设置巡航倒车速度
     * @param speed
     * @return
     */
    fun setCruiseReversalSpeed(speed: String): AsyncTask<Int, CodeException>

    /**
     * 餐饮速度查询
     * @return
     */
    fun getMealSpeed(): AsyncTask<String, CodeException>

    /**
     * 倒车速度查询
     * @return
     */
    fun getReversalSpeed(): AsyncTask<String, CodeException>

    /**
     * 稳重模式速度查询
     * @return
     */
    fun getPlacidlySpeed(): AsyncTask<String, CodeException>

    /**
     * 稳重模式查询
     * @return
     */
    fun getPlacidlyMode(): AsyncTask<String, CodeException>

    /**
     * 巡航模式下行驶速度查询
     * @return
     */
    fun getCruiseSpeed(): AsyncTask<String, CodeException>

    /**
     * 巡航模式下倒车速度查询
     * @return
     */
    fun getCruiseReversalSpeed(): AsyncTask<String, CodeException>

    /**
     * 获取当前电池类型
     * @return
     */
    fun getBatteryType(): AsyncTask<BatteryTypeMsg, CodeException>

    /**
     * 设置当前电池类型
     * @param batteryType
     * @return
     */
    fun setBatteryType(batteryType: String): AsyncTask<BatteryTypeMsg, CodeException>

    /**
     * 获取悬崖检测设置
     * @return
     */
    fun getAbyssDetection(): AsyncTask<String, CodeException>

    /**
     * 设置悬崖检测
     * @param value
     * @return
     */
    fun setAbyssDetection(value: String): AsyncTask<Int, CodeException>

    /**
     * 设置工厂配置
     * @param name
     * @param value
     * @return
     */
    fun setFactoryConfig(name: String, value: String): AsyncTask<FactoryConfigMsg, CodeException>

    /**
     * 获取工厂配置
     * @param name
     * @return
     */
    fun getFactoryConfig(name: String): AsyncTask<FactoryConfigMsg, CodeException>

    /**
     * 设置托盘尺寸
     * @param isNormal
     */
    fun setTraySize(isNormal: Boolean): AsyncTask<FactoryConfigMsg, CodeException>

    /**
     * 获取托盘尺寸
     */
    fun getTraySize(): AsyncTask<FactoryConfigMsg, CodeException>


    /**
     * 清除校准
     * @return
     */
    fun clearCalibrate(): AsyncTask<BatteryTypeMsg, CodeException>

    /**
     * 设置导航类型
     * @param type
     * @return
     */
    fun setNavigationType(type: EnumCons.NavigationType): AsyncTask<Int, CodeException>

    /**
     * 获取当前导航类型
     * @return
     */
    fun getNavigationType(): AsyncTask<EnumCons.NavigationType, CodeException>

}
