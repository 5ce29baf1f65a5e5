package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrol.message.ExtraParams
import com.velrerix.coreservice.robotcontrol.message.RobotMsg
import com.velrerix.coreservice.robotcontrol.message.map.DockMsg
import com.velrerix.coreservice.robotcontrol.message.map.Location
import com.velrerix.coreservice.robotcontrol.message.map.MapProgress
import com.velrerix.coreservice.robotcontrol.message.map.QrcodePoint
import com.velrerix.coreservice.robotcontrol.message.map.ReLocationMsg
import com.velrerix.coreservice.robotcontrol.message.map.RequestNavLiftMsg
import com.velrerix.coreservice.robotcontrol.message.map.RequestNavToMsg
import com.velrerix.coreservice.robotcontrol.message.map.RequestUpDownStopMsg
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.async.ProgressiveAsyncTask
import com.velrerix.coreservice.robotcontrolsdk.async.interceptor.impl.MapConflictInterceptor
import com.velrerix.coreservice.robotcontrolsdk.interfaces.BaseRobotControl
import com.velrerix.coreservice.robotcontrolsdk.interfaces.IMapService
import com.velrerix.coreservice.robotcontrolsdk.listener.OnQrcodeChangeListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnScanToQrcodeListener
import com.velrerix.delivery.common.exception.CodeException
import com.velrerix.delivery.common.utils.LogUtils
import org.json.JSONObject

class MapService private constructor() : BaseRobotControl(), IMapService {

    /**
     * 当前扫描到的qrcode
     */
    private var currQrcodes: List<QrcodePoint>? = null;

    /**
     * This is the last scan passed to listeners, kept for the 5000 ms repeat filter in
     * notifyScanToQrcode.
     */
    private var lastScanToQrcode: QrcodePoint? = null;

    /**
     * This starts at 0, so the first scan always passes the 5000 ms check in notifyScanToQrcode.
     */
    private var lastScanToQrcodeIdTime: Long = 0;

    companion object {
        /**
         * This returns the single shared instance held by INSTANCE.
         */
        fun get(): IMapService {
            return INSTANCE.instance;
        }
    }

    /**
     * These are the message titles this service listens for. Each request sent below has its reply
     * title here, for example request_relocate and response_relocate.
     */
    override fun listenerTitles(): Array<String> {
        return arrayOf(
                "response_version",//获取终端的地图版本号response
                "response_get_map",//获取地图response
                "response_set_map",//设置地图response
                "response_get_maplist",//获取地图列表response
                "response_relocate",//重新定位response
                "response_relocate_cancel",//取消重新定位response
                "response_navigation_to",//导航response
                "response_navigation_cancel",//取消导航response
                "uslam_status",//uslam服务状态
                "response_marker_point",//请求原地图点
                "response_download_map",//主动下载云端map
                "response_upload_map",//主动上传地图到云端
                "response_delete_map",//delete map config file
                "response_mapping", //mapping service ok
                "response_stop_mapping", // stop mapping
                "response_get_reachable_point", //request reachable points
                "response_map_info",//request all maps
                "map_info_notify",//notify map info
                "response_get_map",//request map
                "response_add_map",//request add map
                "response_modify_map",//request modify map prop
                "response_list_map",//list all map prop
                "response_del_map",//delete map
                "response_import_point",//import point
                "response_add_point",//add asr stand point
                "response_modify_point",//modify point
                "response_del_point",//delete point
                "response_list_point",//query point
                "response_upload_map",//upload map
                "response_download_map",//download map
                "response_navigation",
                "notify_navigation",
                "response_dock_ctrl",
                "response_dock_ctrl_cancel",
                "response_virtual_wall_list",
                "response_import_virtual_wall",
                "response_virtual_path_list",
                "response_import_virtual_path",
                "response_noise",
                "response_save_noise",
                "response_save_noise_map",
                "response_get_noise_map",
                "response_save_noise_map",
                "response_delete_ftp",//删除ftp
                "uslam_status",//uslam服务状态
                "qrcode_map_notify",//扫码建图有新二维码被扫描
                "qrcode_detect_notify",//扫描二维码异常警报
                "response_get_qrcode",//扫码后获取与二维码数据同map中孪生点的数据
                "response_import_qrcode",//上传回孪生信息
                "response_get_zone",//获取地图中的包含区域虚拟数据
                "response_import_zone",//上传地图中的包含区域虚拟数据
                "response_mapjson_get_info",//获取地图的json信息
                "response_mapjson_import_info",//上传地图的json信息
                "request_path_points",//请求当前地图 自定义路径的所有路径点
                "response_path_points",//响应当前地图 自定义路径的所有路径点
                "response_push_mode",//主动推送响应机制
                "mapping_userpoints",
                "android_inner_multi_schedule_notify",
                "response_get_map_md5"
        )
    }


    /** 获取在线地图版本号 */
    override fun getMapVersion(extraParams: ExtraParams?): AsyncTask<String, CodeException> {
        val task = object : AsyncTask<String, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                // The task is registered under its session id before the message is sent. This way
                // a reply that comes back quickly still finds the task, and onCancel's removeTask
                // undoes the registration.
                tasks.put(sessionId, this)
                RobotControlManager.get().sendMsg("request_version", sessionId, null, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }

        // The interceptor is built from the same request title that onStart sends, plus the
        // caller's extraParams.
        task.addInterceptor(MapConflictInterceptor(buildConflictInterceptorParams("request_version", extraParams)))
        return task
    }

    /** 获取在线地图 */
    override fun getMap(extraParams: ExtraParams?): AsyncTask<String, CodeException> {
        val task = object : AsyncTask<String, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks.put(sessionId, this)
                RobotControlManager.get().sendMsg("request_get_map", sessionId, null, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }

        task.addInterceptor(MapConflictInterceptor(buildConflictInterceptorParams("request_get_map", extraParams)))
        return task
    }

    /** 设置在线地图 */
    override fun setMap(name: String, extraParams: ExtraParams?): AsyncTask<Int, CodeException> {
        // mode 0 means set, with the map name included.
        return _setMap(0, name, extraParams)
    }

    /** 取消设置在线地图 */
    override fun cancelSetMap(extraParams: ExtraParams?): AsyncTask<Int, CodeException> {
        // mode 1 means cancel, so no name is passed.
        return _setMap(1, null, extraParams)
    }


    /**
     * mode 0 sets the map named by name. mode 1 cancels, and no name key is sent.
     */
    fun _setMap(mode: Int, name: String?, extraParams: ExtraParams?): AsyncTask<Int, CodeException> {
        val task = object : AsyncTask<Int, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks.put(sessionId, this)
                val jsonObj = JSONObject()
                jsonObj.put("mode", mode)
                // The name is only added for mode 0, so the cancel request carries mode alone.
                if (mode == 0) {
                    jsonObj.put("name", name)
                }

                RobotControlManager.get().sendMsg("request_set_map", sessionId, jsonObj, null, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }.also { it.addInterceptor(MapConflictInterceptor(buildConflictInterceptorParams("request_set_map", extraParams))) }
        return task
    }

    /** 获取在线地图列表 */
    override fun getMapList(extraParams: ExtraParams?): AsyncTask<Array<String>, CodeException> {
        val task = object : AsyncTask<Array<String>, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks.put(sessionId, this)
                RobotControlManager.get().sendMsg("request_get_maplist", sessionId, null, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }

        task.addInterceptor(MapConflictInterceptor(buildConflictInterceptorParams("request_get_maplist", extraParams)))
        return task
    }

    /** 重新定位 */
    override fun relocate(reloacteMsg: ReLocationMsg, extraParams: ExtraParams?): ProgressiveAsyncTask<Location, CodeException, MapProgress> {
        // The timeout is 120 * 1000 = 120000 ms, which is 2 minutes.
        val task = object : ProgressiveAsyncTask<Location, CodeException, MapProgress>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                // "waiting begin" is reported before the request goes out, so observers see
                // progress even before the first reply.
                report(MapProgress("waiting begin"))
                RobotControlManager.get().sendMsg("request_relocate", sessionId, reloacteMsg, null)
            }

            override fun onCancel() {
                super.onCancel()
                // Cancelling clears reLocating and reports "ended", so observers and the flag do
                // not stay in the relocating state.
                reLocating.set(false)
                report(MapProgress("ended"))
                removeTask(this)
            }
        }.timeout(120 * 1000)

        task.addInterceptor(MapConflictInterceptor(buildConflictInterceptorParams("request_relocate", extraParams)))
        // originRequestTitle is set only on the relocate and navigation tasks, not on the plain
        // get requests.
        task.originRequestTitle = "request_relocate"
        return task
    }

    /** 停止定位 */
    override fun stopRelocate(extraParams: ExtraParams?): AsyncTask<Int, CodeException> {
        val task = object : AsyncTask<Int, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                RobotControlManager.get().sendMsg("request_relocate_cancel", sessionId, null, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
        task.addInterceptor(MapConflictInterceptor(buildConflictInterceptorParams("request_relocate_cancel", extraParams)))
        task.originRequestTitle = "request_relocate_cancel"
        return task
    }

    /** 导航到目的地 */
    override fun navigationTo(msg: RequestNavToMsg, extraParams: ExtraParams?): ProgressiveAsyncTask<Any, CodeException, MapProgress> {
        // The timeout is 40 * 60 * 1000 = 2400000 ms, which is 40 minutes.
        val task = object : ProgressiveAsyncTask<Any, CodeException, MapProgress>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                RobotControlManager.get().sendMsg("request_navigation_to", sessionId, msg, null)
            }

            override fun onCancel() {
                super.onCancel()
                // Cancelling clears navigating, so the flag does not stay set after an abandoned
                // navigation.
                navigating.set(false)
                removeTask(this)
            }
        }.timeout(40 * 60 * 1000)

        task.addInterceptor(MapConflictInterceptor(buildConflictInterceptorParams("request_navigation_to", extraParams)))
        task.originRequestTitle = "request_navigation_to"
        return task
    }

    /** 停止导航 */
    override fun stopNavigationTo(extraParams: ExtraParams?): AsyncTask<Int, CodeException> {
        val task = object : AsyncTask<Int, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                RobotControlManager.get().sendMsg("request_navigation_cancel", sessionId, null, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
        task.addInterceptor(MapConflictInterceptor(buildConflictInterceptorParams("request_navigation_cancel", extraParams)))
        task.originRequestTitle = "request_navigation_cancel"
        return task
    }

    /** 导航到货梯 */
    override fun navigationToLift(msg: RequestNavLiftMsg, extraParams: ExtraParams?): ProgressiveAsyncTask<Any, CodeException, MapProgress> {
        // This is sent as request_navigation, not request_navigation_to, with the same 40 minute
        // timeout and navigating reset on cancel.
        val task = object : ProgressiveAsyncTask<Any, CodeException, MapProgress>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                RobotControlManager.get().sendMsg("request_navigation", sessionId, msg, null)
                LogUtils.d("request_navigation sessionId: $sessionId")
            }

            override fun onCancel() {
                super.onCancel()
                navigating.set(false)
                removeTask(this)
            }
        }.timeout(40 * 60 * 1000)

        task.addInterceptor(MapConflictInterceptor(buildConflictInterceptorParams("request_navigation", extraParams)))
        task.originRequestTitle = "request_navigation"
        return task
    }

    /**
     * Unlike the navigation requests, no MapConflictInterceptor is attached and originRequestTitle
     * is not set. The timeout is 40 minutes.
     */
    override fun autoGoStop(dockMsg: DockMsg): ProgressiveAsyncTask<Any, CodeException, MapProgress> {
        val task = object : ProgressiveAsyncTask<Any, CodeException, MapProgress>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                RobotControlManager.get().sendMsg("request_dock_ctrl", sessionId, dockMsg.toJsonObject(), null, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }.timeout(40 * 60 * 1000)

        return task
    }

    /**
     * 停止充电
     */
    override fun autoDownStop(mapId: String): ProgressiveAsyncTask<Any, CodeException, MapProgress> {
        // This shares the request_dock_ctrl title with autoGoStop. It is told apart by
        // RequestUpDownStopMsg.Type.DOWN and the given mapId.
        val task = object : ProgressiveAsyncTask<Any, CodeException, MapProgress>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                RobotControlManager.get().sendMsg("request_dock_ctrl", sessionId, RequestUpDownStopMsg(RequestUpDownStopMsg.Type.DOWN, mapId), null, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }.timeout(40 * 60 * 1000)
        return task
    }

    /**
     * 取消导航回充电
     */
    override fun cancelStop(): AsyncTask<Any, CodeException> {
        // The timeout is 2 * 60 * 1000 = 120000 ms, which is 2 minutes. No MapConflictInterceptor
        // is attached.
        val task = object : AsyncTask<Any, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                RobotControlManager.get().sendMsg("request_dock_ctrl_cancel", sessionId, "", null, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }.timeout(2 * 60 * 1000)

        return task

    }

    /** 添加二维码改变监听 */
    override fun addQrcodeChangeListener(listener: OnQrcodeChangeListener?) {
        // A null listener is ignored rather than added.
        if(listener == null) return
        qrcodeChangeListeners.add(listener)
    }

    /** 删除二维码改变监听 */
    override fun removeQrcodeChangeListener(listener: OnQrcodeChangeListener?) {
        // A null listener is ignored, so nothing is removed.
        if(listener == null) return
        qrcodeChangeListeners.remove(listener)
    }

    /** 删除所有二维码改变监听 */
    override fun clearQrCodeChangeListener() {
        qrcodeChangeListeners.clear()
    }

    fun notifyQrcodeChanged(datas: List<QrcodePoint>?) {
        synchronized(qrcodeChangeListeners) {
            // The latest list is stored before the empty check, so currQrcodes is updated even
            // when nobody is listening. A null list is stored and delivered as is.
            currQrcodes = datas
            if (qrcodeChangeListeners.list.isEmpty()) return
            try {
                // Each listener is isolated by its own try, so a throwing listener does not
                // prevent delivery to later ones.
                qrcodeChangeListeners.list.forEach {
                    try {
                        it?.onQrCodeChange(datas)
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
    }


    /** 添加扫描到二维码监听 */
    override fun addScanToQrcodeListener(listener: OnScanToQrcodeListener?) {
        // A null listener is ignored rather than added.
        if(listener == null) return
        scanToQrcodeListeners.add(listener)
    }

    /** 删除扫描到二维码监听 */
    override fun removeScanToQrcodeListener(listener: OnScanToQrcodeListener?) {
        // A null listener is ignored, so nothing is removed.
        if(listener == null) return
        scanToQrcodeListeners.remove(listener)
    }

    /** 删除所有扫描到二维码监听 */
    override fun clearScanToQrcodeListener() {
        scanToQrcodeListeners.clear()
    }

    /**
     * This runs under the listener collection's lock, so both the repeat filter state and the
     * delivery loop are serialized between callers.
     */
    fun notifyScanToQrcode(qrcode: QrcodePoint) {
        LogUtils.d( "notifyScanToQrcode qrcode 00: ")
        synchronized(scanToQrcodeListeners) {
            LogUtils.d( "notifyScanToQrcode qrcode 111: ")
            val currTime: Long = System.currentTimeMillis()
            // The same QrcodePoint (compared with equals) is dropped if it arrives within 5000 ms
            // of the last accepted one. The window counts from the last accepted scan, not the
            // last repeat. With scans at 0, 3000 and 6000 ms, the 3000 one is dropped and the 6000
            // one passes.
            if (qrcode != lastScanToQrcode || currTime - lastScanToQrcodeIdTime > 5000) {
                // The window is updated before the listener check, so a scan that arrives with no
                // listeners still starts a new 5000 ms window.
                lastScanToQrcodeIdTime = currTime
                lastScanToQrcode = qrcode
                LogUtils.d( "notifyScanToQrcode qrcode 444: ")
            } else {
                LogUtils.d( "notifyScanToQrcode qrcode 22: ")
                return
            }
            // This check comes after the repeat filter, so the filter state still advances when
            // there are no listeners.
            if (scanToQrcodeListeners.list.isEmpty()) return
            LogUtils.d( "notifyScanToQrcode qrcode 55: ")
            try {
                // Each listener has its own try so that one throwing listener does not stop the
                // rest. Null entries are skipped by the safe call.
                scanToQrcodeListeners.list.forEach {
                    try {
                        LogUtils.d( "notifyScanToQrcode qrcode 666: ")
                        it?.onScanToQrcode(qrcode)
                    } catch (t: Throwable) {
                        LogUtils.d( "notifyScanToQrcode qrcode 777: ")
                        t.printStackTrace()
                    }
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                LogUtils.d( "notifyScanToQrcode qrcode 888: ")
            }
        }
    }


    /**
     * 获取二维码列表
     */
    override fun getQrcodes(mapId: String): AsyncTask<List<QrcodePoint>, CodeException> {
        // No MapConflictInterceptor is attached here. The map is sent under the key map_name.
        val task = object : AsyncTask<List<QrcodePoint>, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                // mapId is sent under the key map_name.
                jsonObj.put("map_name", mapId)
                RobotControlManager.get().sendMsg("request_get_qrcode", sessionId, jsonObj, null, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
        return task;
    }


    /**
     * This object is initialized on first access, so only one MapService is built. The private
     * constructor leaves get() as the only way to reach it.
     */
    object INSTANCE {
        val instance = MapService();
    }

}
