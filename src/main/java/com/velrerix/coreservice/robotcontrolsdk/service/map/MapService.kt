/*
 * Implements the map and navigation side of the robot control SDK as one shared instance. Each
 * request method returns an AsyncTask whose onStart creates a session id, stores the task in tasks
 * under that id and sends a titled message through RobotControlManager. Replies come back by title
 * to onReceiveSuccessMsg or onReceiveSuccessUnInTaskMsg, which pass the payload to
 * MapResponseParser, MapLogicParser, MapJsonItemParser or inline decoding, settle the task and
 * usually drop its session. Several titles are shared by different requests, so operatorType and
 * originRequestTitle on the task decide how a reply is read and which pending tasks it may settle.
 * Pushed state such as location, map info, uslam status, QR codes, point changes and robot count
 * is cached in fields and passed to listener lists, and some listeners get the cached value as
 * soon as they register.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import android.text.TextUtils
import com.google.gson.Gson
import com.ubtech.carbot.devconfigsdk.configs.LogConfig
import com.velrerix.coreservice.robotcontrol.message.ExtraParams
import com.velrerix.coreservice.robotcontrol.message.MultiNavStateNotify
import com.velrerix.coreservice.robotcontrol.message.RobotCountNotify
import com.velrerix.coreservice.robotcontrol.message.RobotMsg
import com.velrerix.coreservice.robotcontrol.message.map.DockMsg
import com.velrerix.coreservice.robotcontrol.message.map.Location
import com.velrerix.coreservice.robotcontrol.message.map.LogicMapInfo
import com.velrerix.coreservice.robotcontrol.message.map.LogicMapPoint
import com.velrerix.coreservice.robotcontrol.message.map.MapConst
import com.velrerix.coreservice.robotcontrol.message.map.MapDownloadInfo
import com.velrerix.coreservice.robotcontrol.message.map.MapInfo
import com.velrerix.coreservice.robotcontrol.message.map.MapNameList
import com.velrerix.coreservice.robotcontrol.message.map.MapProgress
import com.velrerix.coreservice.robotcontrol.message.map.MapRoute
import com.velrerix.coreservice.robotcontrol.message.map.MapSetMsg
import com.velrerix.coreservice.robotcontrol.message.map.NavVersionMsg
import com.velrerix.coreservice.robotcontrol.message.map.NoiseArea
import com.velrerix.coreservice.robotcontrol.message.map.PathPoint
import com.velrerix.coreservice.robotcontrol.message.map.Pointer
import com.velrerix.coreservice.robotcontrol.message.map.PointsChangedMsg
import com.velrerix.coreservice.robotcontrol.message.map.PushMode
import com.velrerix.coreservice.robotcontrol.message.map.QrcodePoint
import com.velrerix.coreservice.robotcontrol.message.map.ReLocationMsg
import com.velrerix.coreservice.robotcontrol.message.map.RequestNavLiftMsg
import com.velrerix.coreservice.robotcontrol.message.map.RequestNavToMsg
import com.velrerix.coreservice.robotcontrol.message.map.RequestUpDownStopMsg
import com.velrerix.coreservice.robotcontrol.message.map.UslamStatusData
import com.velrerix.coreservice.robotcontrol.message.map.VirtualPathLine
import com.velrerix.coreservice.robotcontrol.message.map.VirtualWallLine
import com.velrerix.coreservice.robotcontrol.message.map.WithMd5Response
import com.velrerix.coreservice.robotcontrol.message.map.Zone
import com.velrerix.coreservice.robotcontrol.message.map.request.AddLogicMapPointRequest
import com.velrerix.coreservice.robotcontrol.message.map.response.GetMapJsonResponse
import com.velrerix.coreservice.robotcontrol.message.map.response.Pose
import com.velrerix.coreservice.robotcontrol.message.map.response.ResponseGetMapMd5
import com.velrerix.coreservice.robotcontrol.message.map.response.ResponseMarker
import com.velrerix.coreservice.robotcontrol.message.map.response.SaveLoginPointsResponse
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.async.ProgressiveAsyncTask
import com.velrerix.coreservice.robotcontrolsdk.async.interceptor.InterceptorParams
import com.velrerix.coreservice.robotcontrolsdk.async.interceptor.impl.MapConflictInterceptor
import com.velrerix.coreservice.robotcontrolsdk.decoder.JsonDecoder
import com.velrerix.coreservice.robotcontrolsdk.interfaces.BaseRobotControl
import com.velrerix.coreservice.robotcontrolsdk.interfaces.IMapService
import com.velrerix.coreservice.robotcontrolsdk.listener.IRobotCountListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnLocationChangeListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnLocationLossListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnMapInfoChangeListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnNavigateInitListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnPointsChangedListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnQrcodeChangeListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnScanToQrcodeListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnUnsetMapListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnUslamStatusChangedListener
import com.velrerix.coreservice.robotcontrolsdk.wrapper.SyncListWrapper
import com.velrerix.delivery.common.exception.CodeException
import com.velrerix.delivery.common.utils.LogUtils
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

class MapService private constructor() : BaseRobotControl(), IMapService {
    /**
     * Latest location handed to doSetLocationInfo. It is written and read under the Location class
     * lock, except in addLocationChangeListener, which reads it directly to replay it to a new
     * listener.
     */
    var currLocation: Location? = null
    /**
     * Wall-clock milliseconds of the last time location listeners were notified. doSetLocationInfo
     * compares the current time against it to decide whether a new location is passed on or only
     * stored.
     */
    var lastLocationUpdateTime: Long = 0
    val locationChangeListeners by lazy { SyncListWrapper<OnLocationChangeListener>() }
    /**
     * One-shot waiters created by getLocation. No request is sent for them: onGetLocation resolves
     * every waiter with the next non-null location and removes each one, so the list is empty
     * again after each delivery.
     */
    val getLocationListeners by lazy { SyncListWrapper<AsyncTask<Location, CodeException>>() }
    val mapInfoListeners by lazy { SyncListWrapper<OnMapInfoChangeListener>() }
    val navigateInitListeners by lazy { SyncListWrapper<OnNavigateInitListener>() }
    val locationLossListeners by lazy { SyncListWrapper<OnLocationLossListener>() }
    val pointsChangedListener by lazy { SyncListWrapper<OnPointsChangedListener>() }
    /**
     * Current map as last set through doSetMapInfo, guarded by the MapInfo class lock in that
     * method and in getCurrMapInfo. buildMap sets it to null when a mapping task is created.
     */
    var mapInfo: MapInfo? = null
    var reLocating = AtomicBoolean(false)
    /**
     * Cleared to false when a navigation reply reports done, failure or auto-cancel, when a
     * multi-robot schedule fails, and when a navigation task is cancelled. The code shown here
     * only ever sets it to false.
     */
    var navigating = AtomicBoolean(false)

    /**
     * True only while the last uslam_status code was REAL_IDLE, REAL_NAVGATING or
     * REAL_CHASSIS_MOVING; any other code sets it false. Both message handlers update it, so it
     * follows every uslam_status message whichever handler gets it.
     */
    @Volatile
    private var isLocated = AtomicBoolean(false)
    /**
     * Reply parsers that are given this service as a constructor argument. The response parser is
     * built with the instance, while the logic parser is built on first use through lazy.
     */
    val mapResponseParser = MapResponseParser(this)
    val mapLogicParser by lazy { MapLogicParser(this) }
    /**
     * Session id of the most recent buildMap task. stopBuildMapInner reuses it, so a stop request
     * and the mapping request share one session id. Nothing here resets it, so a later stop reuses
     * the last mapping id even after that mapping has finished.
     */
    var buildMapSessionId: String? = null
    val gsonObj by lazy { Gson() }
    /**
     * Most recent relocate and navigation tasks, stored in their onStart. Each new relocate or
     * navigation overwrites the field, and nothing in this class clears them.
     */
    var reLocationTask: ProgressiveAsyncTask<Any, CodeException, MapProgress>? = null
    var navigationTask: ProgressiveAsyncTask<Any, CodeException, MapProgress>? = null
    /**
     * Connection state holder overriding the base one, starting at -1 before any state is stored.
     */
    override var robotConnState = AtomicInteger(-1)
    val qrcodeChangeListeners by lazy { SyncListWrapper<OnQrcodeChangeListener>() }
    /**
     * Last QR code list passed to notifyQrcodeChanged. It is stored even when no listener is
     * registered, so it always holds the latest list.
     */
    var currQrcodes: List<QrcodePoint>? = null
    /**
     * Last scanned code accepted by notifyScanToQrcode and the time it was accepted in
     * milliseconds. A repeat of the same code within 5000 ms of that time is dropped.
     */
    var lastScanToQrcode: QrcodePoint? = null
    var lastScanToQrcodeIdTime: Long = 0
    val scanToQrcodeListeners by lazy { SyncListWrapper<OnScanToQrcodeListener>() }
    val unsetMapListeners by lazy { SyncListWrapper<OnUnsetMapListener>() }
    /**
     * Copy-on-write list, so notifyUslamStatusChanged can iterate a snapshot while listeners are
     * added or removed, without a lock.
     */
    val uslamStatusListener by lazy { CopyOnWriteArrayList<OnUslamStatusChangedListener>() }

    /**
     * Latest robot count from android_inner_robot_count_notify. notifyRobotCountChanged writes it
     * under the RobotCountNotify class lock, and volatile makes the new value visible to readers
     * on other threads.
     */
    @Volatile
    var robotCount = 0
    /**
     * Copy-on-write like uslamStatusListener, so notifyRobotCountChanged iterates a snapshot and
     * listeners added meanwhile wait for the next count.
     */
    val robotCountListeners by lazy { CopyOnWriteArrayList<IRobotCountListener>() }

    /**
     * Stores the map under the MapInfo class lock, then notifies listeners after the lock is
     * released. A null map is stored, but onMapInfoChange returns at once for null, so clearing
     * the map never reaches listeners.
     */
    fun doSetMapInfo(mapInfo: MapInfo?) {
        synchronized(MapInfo::class.java) {
            this.mapInfo = mapInfo
        }
        onMapInfoChange(mapInfo)
    }

    /**
     * Takes the same MapInfo class lock that doSetMapInfo writes under.
     */
    override fun getCurrMapInfo(): MapInfo? {
        synchronized(MapInfo::class.java) {
            return mapInfo
        }
    }


    override fun isLocated(): Boolean {
        return isLocated.get()
    }

    //region 虚拟墙接口
    override fun getVirtualWall(mapId: String): AsyncTask<List<VirtualWallLine>, CodeException> {
        // Pattern shared by every request method here: onStart takes a fresh session id, stores
        // this task in tasks under it so the reply can find it by session id, builds the body and
        // sends the titled message. onCancel drops the task from tasks, so a late reply finds
        // nothing to settle. This reply comes back as response_virtual_wall_list and is read by
        // parseGetVirtualWall.
        return object : AsyncTask<List<VirtualWallLine>, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("map_name", mapId)
                RobotControlManager.get().sendMsg("request_virtual_wall_list", sessionId, jsonObj, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    /**
     * Sends the walls for mapId with the isRealtime flag; the reply, response_import_virtual_wall,
     * is read by parseSetVirtualWall and settles a Boolean.
     */
    override fun setVirtualWall(
        mapId: String,
        isRealtime: Boolean,
        virtualWallLines: List<VirtualWallLine>?
    ): AsyncTask<Boolean, CodeException> {
        return object : AsyncTask<Boolean, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("map_name", mapId)
                jsonObj.put("isRealtime", isRealtime)
                // Gson serializes the list to a JSON string and org.json parses it back into a
                // JSONArray so it can sit inside the JSONObject body. orEmpty turns a null list
                // into an empty list, so the body always has a list key, sent as [] for null.
                val jsonArray = JSONArray(gsonObj.toJson(virtualWallLines.orEmpty()))
                jsonObj.put("list", jsonArray)
                RobotControlManager.get().sendMsg("request_import_virtual_wall", sessionId, jsonObj, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }
    //endregion

    //region 虚拟路径接口
    override fun getVirtualPath(mapId: String): AsyncTask<List<VirtualPathLine>, CodeException> {
        // The reply, response_virtual_path_list, is read by parseGetVirtualPath.
        return object : AsyncTask<List<VirtualPathLine>, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("map_name", mapId)
                RobotControlManager.get().sendMsg("request_virtual_path_list", sessionId, jsonObj, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    override fun setVirtualPath(
        mapId: String,
        isRealtime: Boolean,
        virtualPathLines: List<VirtualPathLine>?
    ): AsyncTask<Boolean, CodeException> {
        return object : AsyncTask<Boolean, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("map_name", mapId)
                jsonObj.put("isRealtime", isRealtime)
                // Same null-to-empty handling as setVirtualWall. The reply is
                // response_import_virtual_path, read by parseSetVirtualPath.
                val jsonArray = JSONArray(gsonObj.toJson(virtualPathLines.orEmpty()))
                jsonObj.put("list", jsonArray)
                RobotControlManager.get().sendMsg("request_import_virtual_path", sessionId, jsonObj, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }
    //endregion

    //region 噪点区域接口
    override fun getNoise(
        mapId: String
    ): AsyncTask<List<NoiseArea>, CodeException> {
        // The reply, response_noise, is read by parseGetNoise into a list of NoiseArea.
        return object : AsyncTask<List<NoiseArea>, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("map_name", mapId)
                RobotControlManager.get().sendMsg("request_noise", sessionId, jsonObj, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    override fun setNoise(
        mapId: String,
        noises: List<NoiseArea>?
    ): AsyncTask<Boolean, CodeException> {
        return object : AsyncTask<Boolean, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("map_name", mapId)
                // Unlike the wall and path setters, noise areas go under the key noises and carry
                // no isRealtime flag. The reply, response_save_noise, is read by parseSetNoise.
                val jsonArray = JSONArray(gsonObj.toJson(noises.orEmpty()))
                jsonObj.put("noises", jsonArray)
                RobotControlManager.get().sendMsg("request_save_noise", sessionId, jsonObj, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    /**
     * Sends the image as a base64 string under request_save_noise_map. setNoiseImage sends the
     * same title with the same body, and both replies arrive as response_save_noise_map and go to
     * parseSetMapImg.
     */
    override fun setMapImage(
        mapId: String,
        base64: String
    ): AsyncTask<Boolean, CodeException> {
        return object : AsyncTask<Boolean, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("map_name", mapId)
                jsonObj.put("base64", base64)
                RobotControlManager.get().sendMsg("request_save_noise_map", sessionId, jsonObj, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    override fun getNoiseImage(
        mapId: String
    ): AsyncTask<Boolean, CodeException> {
        // The task is typed Boolean, and its reply, response_get_noise_map, goes to
        // parseBooleanResult.
        return object : AsyncTask<Boolean, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("map_name", mapId)
                RobotControlManager.get().sendMsg("request_get_noise_map", sessionId, jsonObj, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }
    //endregion


    override fun setNoiseImage(mapId: String, base64: String): AsyncTask<Boolean, CodeException> {
        return object : AsyncTask<Boolean, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks.put(sessionId, this)

                val jsonObj = JSONObject()
                jsonObj.put("map_name", mapId)
                jsonObj.put("base64", base64)
                RobotControlManager.get().sendMsg("request_save_noise_map", sessionId, jsonObj, null);
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    /**
     * The path is sent under the key ftpurl. The reply, response_delete_ftp, is read by
     * parseDeleteFtpFile.
     */
    override fun deleteFtpFile(ftpFilePath: String): AsyncTask<Boolean, CodeException> {
        return object : AsyncTask<Boolean, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks.put(sessionId, this)

                val jsonObj = JSONObject()
                jsonObj.put("ftpurl", ftpFilePath)
                RobotControlManager.get().sendMsg("request_delete_ftp", sessionId, jsonObj, null);
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    /**
     * Stores every location, but passes one to listeners only when more than 60 ms have gone by
     * since the last notification. Example: after a notification at time T, updates at T+40 and
     * T+70 are both stored, but only the one at T+70 is notified, and the clock restarts from
     * T+70. A null location also resets the clock, though onLocationChange then ignores it.
     * Listeners run while the Location class lock is held.
     */
    fun doSetLocationInfo(location: Location?) {
        synchronized(Location::class.java) {
            this.currLocation = location

            if (System.currentTimeMillis() - lastLocationUpdateTime > 60) {
                //最大60毫秒同步一次数据
                lastLocationUpdateTime = System.currentTimeMillis()
                onLocationChange(location)
            }
        }
    }

    override fun getCurrentLocationInfo(): Location? {
        synchronized(Location::class.java) {
            return currLocation
        }
    }

    /**
     * Builds a Pose from the cached location under the Location lock. It returns null when there
     * is no location or the location has no point; theta is taken from the location's rotation.
     */
    override fun getCurrentPos(): Pose? {
        synchronized(Location::class.java) {
            if (currLocation != null && currLocation?.point != null) {
                return Pose().apply {
                    x = currLocation!!.point!!.x
                    y = currLocation!!.point!!.y
                    theta = currLocation!!.rotation
                }
            }

            return null
        }
    }

    /**
     * Handles messages that arrive with a task that may be null: pushed notices such as map info,
     * QR codes, point changes, uslam status and robot count, and navigation, relocate and mapping
     * results. Those results are offered to every pending task whose originRequestTitle matches,
     * not only the one named by sessionId.
     */
    override fun onReceiveSuccessUnInTaskMsg(statusCode: Int, title: String, responseCode: Int, sessionId: String?, errMsg: String?, msg: Any?, task: AsyncTask<*, *>?) {
        if (LogConfig.enableTcpAll()) {
            LogUtils.d("MapService onReceiveSuccessUnInTaskMsg title: $title, statusCode: $statusCode, responseCode: $responseCode, sessionId: $sessionId, msg: $msg")
        }

        when (title) {
            "notify_navigation" -> {
                LogUtils.d("MapService", "  notify_navigation: $msg  :  $task")
                LogUtils.d("un in task notify_navigation: $msg")

                var contentObj: JSONObject? = null
                try {
                    // A payload that is not a String, or not valid JSON, is only logged.
                    // contentObj then stays null, and the parser is still called with null.
                    contentObj = JSONObject(msg as String)
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }

                // The task named by sessionId is parsed first, and its session is removed only
                // when the parser reports it finished.
                task?.let {
                    val success = mapResponseParser.parseNavigationResult(this, task, responseCode, sessionId, contentObj)
                    if (success) {
                        tasks.remove(sessionId)
                    }
                }

                //当前任务中由导航请求发起的任务, 走相同回调
                val waitRemoveList = mutableListOf<String>()
                // Walks all pending tasks. Null entries and null tasks are removed through the
                // iterator at once, while finished tasks are only collected in waitRemoveList and
                // removed after the walk ends.
                try {
                    val it = tasks.entries.iterator()
                    while (it.hasNext()) {
                        val entry = it.next()
                        if (entry == null) {
                            it.remove()
                            continue
                        }

                        val itemTask = entry.value
                        if (itemTask == null) {
                            it.remove()
                            continue
                        }

                        if (waitRemoveList.contains(entry.key)) {
                            continue
                        }

                        // Only tasks whose originRequestTitle is one of these three get the
                        // navigation result; navigationTo, stopNavigationTo and navigationToLift
                        // set these titles.
                        itemTask.originRequestTitle?.let { tit ->
                            when (tit) {
                                "request_navigation_to",
                                "request_navigation_cancel",
                                "request_navigation" -> {
                                    val success = mapResponseParser.parseNavigationResult(this, itemTask, responseCode, entry.key, contentObj)
                                    if (success) {
                                        waitRemoveList.add(entry.key)
                                    }
                                }
                            }
                        }
                    }

                } catch (throwable: Throwable) {
                    // Any throw ends the walk, but keys collected before it are still removed
                    // below.
                    throwable.printStackTrace()
                }

                if (!waitRemoveList.isEmpty()) {
                    try {
                        for (waitItem in waitRemoveList) {
                            if (!TextUtils.isEmpty(waitItem)) {
                                tasks.remove(waitItem)
                            }
                        }
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                    }
                }
            }

            "map_info_notify" -> {
                // Pushed notices with no task to settle; each is passed, with its raw string
                // payload, to a MapResponseParser method that takes this service.
                mapResponseParser.parseNotifyMapInfo(this, responseCode, msg as String?)
            }

            "qrcode_detect_notify" -> {
                mapResponseParser.parseNotifyScanToQrcode(this, responseCode, msg as String?)
            }

            "qrcode_map_notify" -> {
                mapResponseParser.parseNotifyQrcode(this, responseCode, msg as String?)
            }

            "mapping_userpoints" -> {
                mapResponseParser.parseNotifyPointsChanged(this, responseCode, msg as String?)
            }

            "uslam_status" -> {
                // First pass turns some codes into listener events: REAL_UNINIT calls
                // onNavigateInit(false), REAL_MAP_UNSET calls onNavigateInit(true), and
                // REAL_LOCATE_LOST calls onLocationLoss. Other codes fire nothing here.
                when (responseCode) {
                    MapConst.REAL_UNINIT -> {
                        navigateInitListeners.list.forEach { listener ->
                            listener.onNavigateInit(false)
                        }
                    }
                    MapConst.REAL_MAP_UNSET -> {
                        navigateInitListeners.list.forEach { listener ->
                            listener.onNavigateInit(true)
                        }
                    }
                    MapConst.REAL_LOCATE_LOST -> {
                        locationLossListeners.list.forEach { listener ->
                            listener.onLocationLoss()
                        }
                    }
                    else -> {
                    }
                }

                // Second pass sets isLocated from the same code; only these three codes set it
                // true.
                when (responseCode) {
                    MapConst.REAL_IDLE,
                    MapConst.REAL_NAVGATING,
                    MapConst.REAL_CHASSIS_MOVING -> {
                        isLocated.set(true)
                    }

                    else -> {
                        isLocated.set(false)
                    }
                }

                // The parser sees the status after isLocated has already been updated for this
                // code.
                mapResponseParser.parseNotifyRealState(this, responseCode, msg as String?)

                // A uslam_status carrying the sessionId of a getRobotLocation task answers it.
                task?.let {
                    // A body that does not decode to a Pointer rejects with RESPONSE_FAIL. Either
                    // way the session is removed, so one status reply answers exactly one
                    // getRobotLocation task.
                    val pointer = JsonDecoder.decode(msg, Pointer::class.java)
                    if (pointer == null) task.reject(CodeException(MapConst.RESPONSE_FAIL)) else task.resolve(pointer)
                    tasks.remove(sessionId)
                }
            }

            "response_relocate" -> {
                // No task is settled by sessionId here. Every pending task started by relocate or
                // stopRelocate is offered the result through parseRelocateResult, and its session
                // is removed when that call reports it finished.
                LogUtils.d("response_relocate is un in task msg: $msg")

                val waitRemoveList = mutableListOf<String>()
                try {
                    val it = tasks.entries.iterator()
                    while (it.hasNext()) {
                        val entry = it.next()
                        if (entry == null) {
                            it.remove()
                            continue
                        }

                        val itemTask = entry.value
                        if (itemTask == null) {
                            it.remove()
                            continue
                        }

                        if (waitRemoveList.contains(entry.key)) {
                            continue
                        }

                        itemTask.originRequestTitle?.let { tit ->
                            when (tit) {
                                "request_relocate",
                                "request_relocate_cancel" -> {
                                    val success = mapResponseParser.parseRelocateResult(this,
                                        responseCode,
                                        entry.key, errMsg, msg, itemTask)

                                    if (success) {
                                        waitRemoveList.add(entry.key)
                                    }
                                }
                            }
                        }
                    }

                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }

                if (!waitRemoveList.isEmpty()) {
                    try {
                        for (waitItem in waitRemoveList) {
                            if (!TextUtils.isEmpty(waitItem)) {
                                tasks.remove(waitItem)
                            }
                        }
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                    }
                }
            }

            "response_mapping" -> {
                // Same pattern as response_relocate, for tasks started by buildMap
                // (request_mapping) or stopBuildMapInner (request_stop_mapping), read through
                // parseBuildMapResult.
                LogUtils.d("response_mapping is un in task msg: $msg")

                val waitRemoveList = mutableListOf<String>()
                try {
                    val it = tasks.entries.iterator()
                    while (it.hasNext()) {
                        val entry = it.next()
                        if (entry == null) {
                            it.remove()
                            continue
                        }

                        val itemTask = entry.value
                        if (itemTask == null) {
                            it.remove()
                            continue
                        }

                        if (waitRemoveList.contains(entry.key)) {
                            continue
                        }

                        itemTask.originRequestTitle?.let { tit ->
                            when (tit) {
                                "request_mapping",
                                "request_stop_mapping" -> {
                                    val success = mapResponseParser.parseBuildMapResult(this,
                                        responseCode,
                                        entry.key, errMsg, msg, itemTask)

                                    if (success) {
                                        waitRemoveList.add(entry.key)
                                    }
                                }
                            }
                        }
                    }

                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }

                if (!waitRemoveList.isEmpty()) {
                    try {
                        for (waitItem in waitRemoveList) {
                            if (!TextUtils.isEmpty(waitItem)) {
                                tasks.remove(waitItem)
                            }
                        }
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                    }
                }
            }

            "android_inner_robot_count_notify" -> {
                // The count is applied only for a success code and a body that decodes.
                // notifyRobotCountChanged then stores it and tells listeners.
                if (MapUtils.isResponseSuccess(responseCode)) {
                    val robotCountNotify = JsonDecoder.decode(msg, RobotCountNotify::class.java)
                    robotCountNotify?.let {
                        notifyRobotCountChanged(it.count)
                    }
                }
            }

            "android_inner_multi_schedule_notify" -> {
                // Multi-robot schedule state for the task named by sessionId; nothing happens
                // without a task or a success code.
                if (task != null) {
                    // The cast expects a ProgressiveAsyncTask reporting MapProgress, as
                    // navigationTo and navigationToLift create; any other task type throws here.
                    val targetTask = task as ProgressiveAsyncTask<*, *, MapProgress>
                    if (MapUtils.isResponseSuccess(responseCode)) {
                        LogUtils.d( "tcp sdk recevei multi_nav_state_notify: navTaskSessionId: $sessionId, msg: $msg")

                        val multiNavStateNotify = JsonDecoder.decode(msg, MultiNavStateNotify::class.java)
                        multiNavStateNotify?.let {
                            // Checks run in order: a plan state of 0 fails and ends the task, then
                            // an avoid or wait flag of 1 reports avoiding, then a flag of 0
                            // reports continuing. Example: plan 1, avoid 0, wait 1 reports
                            // avoiding, because the check for 1 comes first. Only the failure case
                            // removes the session.
                            if (it.multiPlanState == 0) {
                                LogUtils.d("tcp sdk recevei multi_nav_state_notify: navTaskSessionId: $sessionId PROGRESS_MULTI_NAV_SCHEDULE_FAIL")
                                navigating.set(false)
                                targetTask.reject(CodeException(MapConst.MULTI_NAV_SCHEDULE_FAIL, "multi_nav_schedule_fail"))
                                targetTask.report(MapProgress("ended"))
                                tasks.remove(sessionId)
                            } else if (it.multiAvoidState == 1 || it.multiWaitingState == 1){
                                LogUtils.d("tcp sdk recevei multi_nav_state_notify: navTaskSessionId: $sessionId PROGRESS_MULTI_NAV_AVOIDING")
                                targetTask.report(MapProgress("multi_nav_avoiding"))
                                targetTask.callAlways(MapConst.MULTI_NAV_AVOIDING, null, null)
                            } else if (it.multiAvoidState == 0 || it.multiWaitingState == 0){
                                LogUtils.d("tcp sdk recevei multi_nav_state_notify: navTaskSessionId: $sessionId PROGRESS_MULTI_NAV_CONTINUE")
                                targetTask.report(MapProgress("multi_nav_continue"))
                                targetTask.callAlways(MapConst.MULTI_NAV_CONTINUE, null, null)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Answers false for every message; the handlers below remove sessions from tasks themselves.
     */
    override fun isRemoveTask(statusCode: Int, title: String, responseCode: Int, sessionId: String?, errMsg: String?, msg: Any?): Boolean {
        return false
    }

	/**
	 * Settles the task registered under sessionId according to the reply title. Most branches hand
	 * off to a parser and then remove the session. Progressive ones, such as navigation, dock
	 * control and multi-robot notices, keep the task registered until an end code arrives. Several
	 * cancel and stop branches return early on success, so the task stays pending until a later
	 * result settles it.
	 */
	override fun onReceiveSuccessMsg(
		statusCode: Int,
		title: String,
		responseCode: Int,
		sessionId: String?,
		errMsg: String?,
		msg: Any?,
		task: AsyncTask<*, *>?
	) {
		if (LogConfig.enableTcpAll()) {
			LogUtils.d("MapService onReceiveSuccessMsg title: $title, statusCode: $statusCode, responseCode: $responseCode, sessionId: $sessionId, ")
		}
		when (title) {
			"response_download_map" -> {
				// downloadMap (operatorType 1) resolves the url; notifyUploadResult resolves true.
				if (task?.operatorType == 1) {
					mapResponseParser.parseDownloadMap(responseCode, sessionId, errMsg, msg, task)
				} else {
					mapLogicParser.parseNotifyUploadResultInfo(responseCode, sessionId, errMsg, msg, task)
				}
				tasks.remove(sessionId)
			}
			"response_add_map" -> {
				// Each of the following one-line branches passes the raw reply and the task to a
				// parser method and then removes the session, whether or not a task was found.
				mapLogicParser.parseSaveMap(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_get_zone" -> {
				mapLogicParser.parseGetZones(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"android_inner_multi_schedule_notify" -> {
				// Same three-way handling as in onReceiveSuccessUnInTaskMsg, written as a when, so
				// the first matching condition wins in the same order.
				task?.let {
					task as ProgressiveAsyncTask<*, *, MapProgress>
					if (MapUtils.isResponseSuccess(responseCode)) {
						LogUtils.d("tcp sdk recevei multi_nav_state_notify: navTaskSessionId: ${sessionId}, msg: $msg")
						JsonDecoder.decode(msg, MultiNavStateNotify::class.java)?.let {
							when {
								it.multiPlanState == 0 -> {
									LogUtils.d("tcp sdk recevei multi_nav_state_notify: navTaskSessionId: ${sessionId} PROGRESS_MULTI_NAV_SCHEDULE_FAIL")
									navigating.set(false)
									task.reject(CodeException(MapConst.MULTI_NAV_SCHEDULE_FAIL, "multi_nav_schedule_fail"))
									task.report(MapProgress("ended"))
									tasks.remove(sessionId)
								}
								it.multiAvoidState == 1 || it.multiWaitingState == 1 -> {
									LogUtils.d("tcp sdk recevei multi_nav_state_notify: navTaskSessionId: ${sessionId} PROGRESS_MULTI_NAV_AVOIDING")
									task.report(MapProgress("multi_nav_avoiding"))
									task.callAlways(MapConst.MULTI_NAV_AVOIDING, null, null)
								}
								it.multiAvoidState == 0 || it.multiWaitingState == 0 -> {
									LogUtils.d("tcp sdk recevei multi_nav_state_notify: navTaskSessionId: ${sessionId} PROGRESS_MULTI_NAV_CONTINUE")
									task.report(MapProgress("multi_nav_continue"))
									task.callAlways(MapConst.MULTI_NAV_CONTINUE, null, null)
								}
							}
						}
					}
				}
			}
			"response_list_point" -> {
				// Shared by getLogicPoints, getRoutes and getRoute. The operatorType each of them
				// sets (0, 100 or 101) stays on the task for parseGetLogicPoints.
				mapLogicParser.parseGetLogicPoints(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_stop_mapping" -> {
				// operatorType carries the stop mode that stopBuildMapInner set. A task with any
				// mode other than 1, 2 or 3 is neither settled nor removed here.
				task?.let {
					when (task.operatorType) {
						// Modes 1 (save) and 2 (discard) return on success with the task still
						// registered, so the final result comes from response_mapping, which
						// settles tasks whose originRequestTitle is request_stop_mapping. A
						// failure code rejects the task and removes it.
						1 -> {
							if (LogConfig.enableTcpAll() || LogConfig.enableTcpMap()) {
								LogUtils.d("MapService", "response_stop_mapping: 同步 responseCode: $responseCode")
							}
							if (MapUtils.isResponseSuccess(responseCode)) {
								return
							}
							task.reject(CodeException(responseCode))
							tasks.remove(sessionId)
						}
						2 -> {
							if (MapUtils.isResponseSuccess(responseCode)) {
								return
							}

							task.reject(CodeException(responseCode))
							tasks.remove(sessionId)
						}
						// Mode 3 is settled at once, resolving WithMd5Response(true) on success or
						// rejecting with the code.
						3 -> {
							if (LogConfig.enableTcpAll() || LogConfig.enableTcpMap()) {
								LogUtils.d("MapService", "response_stop_mapping: 同步 responseCode: $responseCode")
							}
							if (MapUtils.isResponseSuccess(responseCode)) {
								task.resolve(WithMd5Response(true))
								tasks.remove(sessionId)
							}else {
								task.reject(CodeException(responseCode))
								tasks.remove(sessionId)
							}
						}
					}
				}
			}
			"response_dock_ctrl_cancel" -> {
				task?.let {
					// Success here means exactly 0, not MapUtils.isResponseSuccess. The session is
					// removed even when no task is found.
					if (responseCode == 0) {
						task.resolve(responseCode)
					} else {
						task.reject(CodeException(responseCode, errMsg))
					}
				}
				tasks.remove(sessionId)
			}
			"response_mapjson_import_info" -> {
				// Settles setMapJsonItems through MapJsonItemParser.
				MapJsonItemParser.parseSetMapJsonItems(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_get_noise_map" -> {
				// Settles getNoiseImage as a Boolean.
				mapLogicParser.parseBooleanResult(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_get_qrcode" -> {
				mapResponseParser.parseGetQrCode(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_relocate_cancel" -> {
				// A successful cancel reply returns with the task still registered. It is settled
				// later by response_relocate, whose handlers offer results to tasks started by
				// request_relocate_cancel. A failed cancel is rejected and removed here.
				LogUtils.d("response_relocate_cancel: $msg")
				task?.let {
					task.also {
						if (MapUtils.isResponseSuccess(responseCode)) {
							return
						}
						it.reject(CodeException(responseCode, errMsg))
						tasks.remove(sessionId)
					}
				}
			}
			"response_modify_map" -> {
				mapLogicParser.parseChgMap(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_get_map" -> {
				// getLogicMap (operatorType 1) shares this title and resolves a LogicMapInfo.
				if (task?.operatorType == 1) {
					mapLogicParser.parseGetMapInfo(responseCode, sessionId, errMsg, msg, task)
					tasks.remove(sessionId)
					return
				}
				// Otherwise this is getMap's reply: it resolves the map name from MapSetMsg, or
				// null if the body does not decode, even on a success code.
				val result = JsonDecoder.decode(msg, MapSetMsg::class.java)
				task?.let {
					if (MapUtils.isResponseSuccess(responseCode)) {
						task.resolve(result?.name)
					} else {
						task.reject(CodeException(responseCode))
					}
				}
				tasks.remove(sessionId)
			}
			"response_save_noise" -> {
				mapLogicParser.parseSetNoise(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_import_point" -> {
				mapLogicParser.parseSavePoints(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_import_virtual_path" -> {
				mapLogicParser.parseSetVirtualPath(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_import_virtual_wall" -> {
				mapLogicParser.parseSetVirtualWall(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_virtual_path_list" -> {
				mapLogicParser.parseGetVirtualPath(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_version" -> {
				// On a success code the task resolves the version, or null if the body does not
				// decode.
				val result = JsonDecoder.decode(msg, NavVersionMsg::class.java)
				task?.let {
					if (MapUtils.isResponseSuccess(responseCode)) {
						task.resolve(result?.version)
					} else {
						task.reject(CodeException(responseCode))
					}
				}
				tasks.remove(sessionId)
			}
			"response_marker_point" -> {
				mapResponseParser.parseMarker(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_delete_ftp" -> {
				mapLogicParser.parseDeleteFtpFile(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_delete_map" -> {
				mapResponseParser.parseDeleteMap(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_get_map_md5" -> {
				// The body is decoded only on a success code, and the task resolves the md5
				// string, which is null when decoding fails.
				task?.let {
					if (MapUtils.isResponseSuccess(responseCode)) {
						val result = JsonDecoder.decode(msg, ResponseGetMapMd5::class.java)
						task.resolve(result?.md5)
					} else {
						task.reject(CodeException(responseCode))
					}
				}
				tasks.remove(sessionId)
			}
			"response_get_maplist" -> {
				// Resolves the name field of MapNameList, which getMapList's task is typed as
				// Array<String>.
				val result = JsonDecoder.decode(msg, MapNameList::class.java)
				task?.let {
					if (MapUtils.isResponseSuccess(responseCode)) {
						task.resolve(result?.name)
					} else {
						task.reject(CodeException(responseCode))
					}
				}
				tasks.remove(sessionId)
			}
			"response_navigation" -> {
				// Classifies the code with MapUtils in a fixed order: done, fail, auto-cancel,
				// progress, the two charge codes, then anything else. Done resolves the task
				// before reporting location-changed and then ended; fail rejects and reports
				// ended; auto-cancel cancels the task and passes the code to callAlways. Every
				// other code only reports progress, so the task stays pending.
				task?.let {
					task as ProgressiveAsyncTask<*, *, MapProgress>
					if (MapUtils.isNavigationDone(responseCode)) {
						navigating.set(false)
						task.resolve(null)
						task.report(MapProgress("location-changed", responseCode))
						task.report(MapProgress("ended", responseCode))
					}  else if (MapUtils.isNavigationFail(responseCode)) {
						navigating.set(false)
						task.reject(CodeException(responseCode, errMsg))
						task.report(MapProgress("ended", responseCode))
					} else if (MapUtils.isNavigationAutoCancel(responseCode)) {
						navigating.set(false)
						task.cancel()
						task.callAlways(responseCode, null, null)
					} else if (MapUtils.isNavigationProgress(responseCode)) {
						// Obstacle codes report obstacle, NAV_NO_PATH_CLEAR reports
						// obstacle-clear, and any other progress code reports location-changed.
						// All of them also go to callAlways.
						when (responseCode) {
							MapConst.NAV_ON_DY_OBSTACLE,
							MapConst.NAV_START_ON_OBSTACLE,
							MapConst.NAV_WAS_OCCUPIED,
							MapConst.NAV_NO_PATH -> {
								task.report(MapProgress("obstacle", responseCode))
							}
							MapConst.NAV_NO_PATH_CLEAR -> {
								task.report(MapProgress("obstacle-clear", responseCode))
							}
							else -> {
								task.report(MapProgress("location-changed", responseCode))
							}
						}
						task.callAlways(responseCode, null, null)
					} else if (responseCode == MapConst.DOWN_CHARGE_ING) {
						task.report(MapProgress("down_charge_ing", responseCode))
						task.callAlways(responseCode, null, null)
					} else if (responseCode == MapConst.DOWN_CHARGE_SUCCESS) {
						task.report(MapProgress("down_charge_success", responseCode))
						task.callAlways(responseCode, null, null)
					} else {
						task.report(MapProgress("other", responseCode))
						task.callAlways(responseCode, null, null)
					}
				}
			}
			"response_relocate" -> {
				LogUtils.d("response_relocate is in task: $msg")
				// With a known task, the named task is settled first and its session removed if
				// finished. Then every other pending relocate or relocate-cancel task is offered
				// the same result.
				val result = mapResponseParser.parseRelocateResult(this, responseCode, sessionId, errMsg, msg, task);
				if (result) {
					tasks.remove(sessionId)
				}
				// Other pending relocate tasks are settled by the same result
				val waitRemoveList = ArrayList<Any?>();
				try {
					val iter = tasks.entries.iterator()
					while (iter.hasNext()) {
						val entry = iter.next()
						if (entry == null) {
							iter.remove()
							continue
						}
						val itemTask = entry.value
						if (itemTask == null) {
							iter.remove()
							continue
						}
						if (waitRemoveList.contains(entry.key)) {
							continue
						}
						val requestTitle = itemTask.originRequestTitle
						requestTitle?.let {
							when (requestTitle) {
								"request_relocate", "request_relocate_cancel" -> {
									val itemResult = mapResponseParser.parseRelocateResult(this, responseCode, entry.key, errMsg, msg, itemTask);
									if (itemResult) {
										waitRemoveList.add(entry.key)
									}
								}
								else -> {

								}
							}
						}
					}
				} catch (e: Throwable) {
					e.printStackTrace()
				}
				try {
					if (waitRemoveList.isNotEmpty()) {
						for (waitItem in waitRemoveList) {
							if (!TextUtils.isEmpty(waitItem as String?)) {
								tasks.remove(waitItem)
							}
						}
					}
				} catch (e: Throwable) {
					e.printStackTrace()
				}
			}
			"response_mapping" -> {
				LogUtils.d("response_mapping is in task msg: $msg")
				var result = false
				// Same flow as response_relocate, for tasks started by request_mapping or
				// request_stop_mapping, read through parseBuildMapResult.
				result = mapResponseParser.parseBuildMapResult(this, responseCode, sessionId, errMsg, msg, task);
				if (result) {
					tasks.remove(sessionId)
				}
				// Other pending mapping tasks are settled by the same result
				val waitRemoveList = ArrayList<Any?>();
				try {
					val iter = tasks.entries.iterator()
					while (iter.hasNext()) {
						val entry = iter.next()
						if (entry == null) {
							iter.remove()
							continue
						}
						val itemTask = entry.value
						if (itemTask == null) {
							iter.remove()
							continue
						}
						if (waitRemoveList.contains(entry.key)) {
							continue
						}
						val requestTitle = itemTask.originRequestTitle
						requestTitle?.let {
							when (it) {
								"request_mapping", "request_stop_mapping" -> {
									result = mapResponseParser.parseBuildMapResult(this, responseCode, entry.key, errMsg, msg, itemTask);
									if (result) {
										waitRemoveList.add(entry.key)
									}
								}
								else -> {

								}
							}
						}
					}
				} catch (e: Throwable) {
					e.printStackTrace()
				}
				try {
					if (waitRemoveList.isNotEmpty()) {
						for (waitItem in waitRemoveList) {
							if (!TextUtils.isEmpty(waitItem as String?)) {
								tasks.remove(waitItem)
							}
						}
					}
				} catch (e: Throwable) {
					e.printStackTrace()
				}
			}
			"response_import_zone" -> {
				// Settles setZones as a Boolean.
				mapLogicParser.parseBooleanResult(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_import_qrcode" -> {
				mapResponseParser.parseImportQrcode(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_push_mode" -> {
				// Used by both getPushMode and setPushMode. On a success code an empty or missing
				// mode rejects with code 1, so the task only ever resolves a non-empty mode
				// string.
				task?.let {
					if (MapUtils.isResponseSuccess(responseCode)) {
						val result = JsonDecoder.decode(msg, PushMode::class.java)
						val mode = result?.mode
						if (TextUtils.isEmpty(mode)) {
							task.reject(CodeException(1, "mode is null or empty"))
						}else {
							task.resolve(mode)
						}
					} else {
						task.reject(CodeException(responseCode))
					}
				}
				tasks.remove(sessionId)
			}
			"response_noise" -> {
				mapLogicParser.parseGetNoise(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_map_info" -> {
				mapResponseParser.parseGetMapInfo(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_del_point" -> {
				mapLogicParser.parseDelPoints(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_del_map" -> {
				mapLogicParser.parseDelMap(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_path_points" -> {
				task?.let {
					if (MapUtils.isResponseSuccess(responseCode)) {
						val result = JsonDecoder.decode(msg, PathPoint::class.java)
						task.resolve(result)
					} else {
						task.reject(CodeException(responseCode))
					}
				}
				tasks.remove(sessionId)
			}
			"response_get_reachable_point" -> {
				mapResponseParser.parsePointReachable(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_set_map" -> {
				// Resolves 0 on success for both setMap and cancelSetMap.
				task?.let {
					if (MapUtils.isResponseSuccess(responseCode)) {
						task.resolve(0)
					} else {
						task.reject(CodeException(responseCode))
					}
				}
				tasks.remove(sessionId)
			}
			"uslam_status" -> {
				// Only isLocated is updated here; listener events, the parser call and
				// getRobotLocation answers are handled in onReceiveSuccessUnInTaskMsg.
				when (responseCode) {
					MapConst.REAL_IDLE,
					MapConst.REAL_NAVGATING,
					MapConst.REAL_CHASSIS_MOVING -> {
						isLocated.set(true)
					}
					else -> {
						isLocated.set(false)
					}
				}
			}
			"response_virtual_wall_list" -> {
				mapLogicParser.parseGetVirtualWall(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_navigation_to" -> {
				// Same code classification as response_navigation, for tasks from navigationTo.
				LogUtils.d("response_navigation_to: $msg")
				task?.let {
					task as ProgressiveAsyncTask<*, *, MapProgress>
					if (MapUtils.isNavigationDone(responseCode)) {
						navigating.set(false)
						task.resolve(null)
						task.report(MapProgress("location-changed", responseCode))
						task.report(MapProgress("ended", responseCode))
					}  else if (MapUtils.isNavigationFail(responseCode)) {
						navigating.set(false)
						task.reject(CodeException(responseCode, errMsg))
						task.report(MapProgress("ended", responseCode))
					} else if (MapUtils.isNavigationAutoCancel(responseCode)) {
						navigating.set(false)
						task.cancel()
						task.callAlways(responseCode, null, null)
					} else if (MapUtils.isNavigationProgress(responseCode)) {
						when (responseCode) {
							MapConst.NAV_ON_DY_OBSTACLE,
							MapConst.NAV_START_ON_OBSTACLE,
							MapConst.NAV_WAS_OCCUPIED,
							MapConst.NAV_NO_PATH -> {
								task.report(MapProgress("obstacle", responseCode))
							}
							MapConst.NAV_NO_PATH_CLEAR -> {
								task.report(MapProgress("obstacle-clear", responseCode))
							}
							else -> {
								task.report(MapProgress("location-changed", responseCode))
							}
						}
						task.callAlways(responseCode, null, null)
					} else if (responseCode == MapConst.DOWN_CHARGE_ING) {
						task.report(MapProgress("down_charge_ing", responseCode))
						task.callAlways(responseCode, null, null)
					} else if (responseCode == MapConst.DOWN_CHARGE_SUCCESS) {
						task.report(MapProgress("down_charge_success", responseCode))
						task.callAlways(responseCode, null, null)
					} else {
						task.report(MapProgress("other", responseCode))
						task.callAlways(responseCode, null, null)
					}
				}
			}
			"response_save_noise_map" -> {
				mapLogicParser.parseSetMapImg(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_add_point" -> {
				mapLogicParser.parseAddPoints(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_modify_point" -> {
				mapLogicParser.parseChgPoints(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_list_map" -> {
				mapLogicParser.parseGetMapList(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_dock_ctrl" -> {
				// Dock control replies for autoGoStop and autoDownStop. Code 0 resolves and 1
				// rejects, and both end the task and remove the session. The obstacle codes and
				// 14002, 14004 and 14005 only report the progress labels shown, and 14003 does
				// nothing.
				task?.let {
					task as ProgressiveAsyncTask<*, *, MapProgress>
					when (responseCode) {
						0 -> {
							task.report(MapProgress("ended"))
							task.resolve(null)
							tasks.remove(sessionId)
						}
						1 -> {
							task.report(MapProgress("ended"))
							task.reject(CodeException(responseCode, errMsg))
							tasks.remove(sessionId)
						}
						MapConst.NAV_NO_PATH_CLEAR -> {
							task.report(MapProgress("obstacle-clear"))
						}
						MapConst.NAV_NO_PATH -> {
							task.report(MapProgress("obstacle"))
						}
						// Any code with no case of its own, below, reports ended, rejects the task
						// and removes its session.
						14002 -> {
							task.report(MapProgress("began"))
						}
						14003 -> {}
						14004 -> {
							task.report(MapProgress("to_charge"))
						}
						14005 -> {
							task.report(MapProgress("to_dock"))
						}
						else -> {
							task.report(MapProgress("ended"))
							task.reject(CodeException(responseCode, errMsg))
							tasks.remove(sessionId)
						}
					}
				}
			}
			"response_upload_map" -> {
				// uploadMap (operatorType 1) resolves the url; getDownloadInfo resolves MapDownloadInfo.
				if (task?.operatorType == 1) {
					mapResponseParser.parseUploadMap(responseCode, sessionId, errMsg, msg, task)
				} else {
					mapLogicParser.parseGetDownloadInfo(responseCode, sessionId, errMsg, msg, task)
				}
				tasks.remove(sessionId)
			}
			"response_mapjson_get_info" -> {
				MapJsonItemParser.parseGetMapJsonItems(responseCode, sessionId, errMsg, msg, task)
				tasks.remove(sessionId)
			}
			"response_navigation_cancel" -> {
				LogUtils.d("response_navigation_cancel: $msg")
				task?.let {
					// A successful cancel returns with the task pending. It is settled by
					// notify_navigation, which offers results to tasks whose originRequestTitle is
					// request_navigation_cancel. A failed cancel is rejected and removed.
					if (MapUtils.isResponseSuccess(responseCode)) {
						return
					}
					task.reject(CodeException(responseCode, errMsg))
					tasks.remove(sessionId)
				}
			}
		}
	}



    /**
     * A new listener is called at once with the cached location, if any, before it hears later
     * updates.
     */
    override fun addLocationChangeListener(listener: OnLocationChangeListener) {
        locationChangeListeners.add(listener)
        if (currLocation != null) {
            listener.onLocationChange(this.currLocation!!)
        }
    }

    override fun removeLocationChangeListener(listener: OnLocationChangeListener) =
        locationChangeListeners.remove(listener)

    override fun clearLocationChangeListener() = locationChangeListeners.clear()

    /**
     * Sends no request: the task waits in getLocationListeners until onGetLocation delivers the
     * next location, and cancelling takes it off that list.
     */
    override fun getLocation(): AsyncTask<Location, CodeException> = object : AsyncTask<Location, CodeException>() {
        override fun onStart() {
            addGetLocationListener(this)
        }

        override fun onCancel() {
            super.onCancel()
            removeGetLocationListener(this)
        }
    }

    fun addGetLocationListener(listener: AsyncTask<Location, CodeException>) {
        getLocationListeners.add(listener)
    }

    fun removeGetLocationListener(listener: AsyncTask<Location, CodeException>) =
        getLocationListeners.remove(listener)

    fun clearGetLocationListener() = getLocationListeners.clear()

    /**
     * A null location is ignored, so the waiters keep waiting. Each waiter is resolved and then
     * removed, so every getLocation task resolves at most once. The loop holds the wrapper
     * object's monitor while it iterates.
     */
    fun onGetLocation(location: Location?) {
        location ?: return
        if (LogConfig.enableTcpAll()) {
            LogUtils.d("MapService", "onGetLocation location: " + location)
        }

        getLocationListeners.apply {
            synchronized(this) {
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if (item == null) {
                        iterator.remove()
                        continue
                    }
                    item.resolve(location)
                    iterator.remove()
                }
            }
        }
    }


    /**
     * Replays the current map to a new listener right away. Unlike getCurrMapInfo, this read does
     * not take the MapInfo class lock.
     */
    override fun addMapInfoChngeListener(listener: OnMapInfoChangeListener) {
        mapInfoListeners.add(listener)
        mapInfo?.apply { listener.onMapInfoChanged(this) }
    }

    override fun removeMapInfoChngeListener(listener: OnMapInfoChangeListener) =
        mapInfoListeners.remove(listener)

    override fun clearMapInfoChngeListener() {
        mapInfoListeners.clear()
    }

    /**
     * A new listener is told true at once unless the last uslam code is REAL_UNINIT; it is never
     * told false when it registers.
     */
    override fun addNavigateInitListener(listener: OnNavigateInitListener) {
        navigateInitListeners.add(listener)
        if (currUslamCode.get() != MapConst.REAL_UNINIT) {
            listener.onNavigateInit(true)
        }
    }

    override fun removeNavigateInitListener(listener: OnNavigateInitListener) = navigateInitListeners.remove(listener)

    override fun clearNavigateInitListener() = navigateInitListeners.clear()

    /**
     * No replay on registration; loss is only reported when uslam_status brings REAL_LOCATE_LOST.
     */
    override fun addLocationLossListener(listener: OnLocationLossListener) {
        locationLossListeners.add(listener)
    }


    override fun removeLocationLossListener(listener: OnLocationLossListener) = locationLossListeners.remove(listener)

    override fun clearLocationLossListener() = locationLossListeners.clear()

    /**
     * Copies the conflict strategy, timeout and ignore flag from extraParams onto interceptor
     * params for the given title. With null extraParams only the title is set, and the other
     * fields keep whatever InterceptorParams starts with.
     */
    fun buildConflictInterceptorParams(title: String, extraParams: ExtraParams?) =
        InterceptorParams(title).apply {
            extraParams?.run {
                strategy = conflictStategy
                timeout = fixConflictTimeout
                ignoreInterceptFail = ignoreConflictFail
            }
        }.apply {
            this.title = title
        }


    /**
     * All marker requests send request_marker_point with an operator field, and their replies all
     * come back as response_marker_point to parseMarker with the task. The operatorType set on
     * each task (0 get, 1 add, 2 changeName, 3 delete, 4 clear) stays with it for that shared
     * reply.
     */
    override fun getMarks(name: String, extraParams: ExtraParams?): AsyncTask<List<ResponseMarker>, CodeException> =
        object : AsyncTask<List<ResponseMarker>, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("operator", "get")

                RobotControlManager.get().sendMsg(
                    "request_marker_point", sessionId,
                    jsonObj, null
                )
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }.apply {
            addInterceptor(
                MapConflictInterceptor(
                    buildConflictInterceptorParams(
                        "request_marker_point",
                        extraParams
                    )
                )
            )
            operatorType = 0
        }

    override fun addMark(name: String, extraParams: ExtraParams?): AsyncTask<List<ResponseMarker>, CodeException> =
        object : AsyncTask<List<ResponseMarker>, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("operator", "add")
                jsonObj.put("name", name)

                // The marker name is stored on the task as originRequestParam, alongside the
                // operatorType, for the shared reply.
                originRequestParam = name
                RobotControlManager.get().sendMsg(
                    "request_marker_point", sessionId,
                    jsonObj, null
                )
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }.apply {
            addInterceptor(
                MapConflictInterceptor(
                    buildConflictInterceptorParams(
                        "request_marker_point",
                        extraParams
                    )
                )
            )
            operatorType = 1
        }

    override fun changeMarkName(
        name: String,
        newName: String,
        extraParams: ExtraParams?
    ): AsyncTask<List<ResponseMarker>, CodeException> =
        object : AsyncTask<List<ResponseMarker>, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("operator", "changeName")
                jsonObj.put("name", name)
                jsonObj.put("change_name", newName)

                // For a rename, the new name is the one stored on the task.
                originRequestParam = newName
                RobotControlManager.get().sendMsg(
                    "request_marker_point", sessionId,
                    jsonObj, null
                )
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }.apply {
            addInterceptor(
                MapConflictInterceptor(
                    buildConflictInterceptorParams(
                        "request_marker_point",
                        extraParams
                    )
                )
            )
            operatorType = 2
        }

    override fun deleteMark(name: String, extraParams: ExtraParams?): AsyncTask<List<ResponseMarker>, CodeException> =
        object : AsyncTask<List<ResponseMarker>, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("operator", "delete")
                jsonObj.put("name", name)

                originRequestParam = name
                RobotControlManager.get().sendMsg(
                    "request_marker_point", sessionId,
                    jsonObj, null
                )
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }.apply {
            addInterceptor(
                MapConflictInterceptor(
                    buildConflictInterceptorParams(
                        "request_marker_point",
                        extraParams
                    )
                )
            )
            operatorType = 3
        }


    override fun clearMark(extraParams: ExtraParams?): AsyncTask<Boolean, CodeException> =
        object : AsyncTask<Boolean, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                // Clearing sends no name, and the task is typed Boolean rather than a marker list.
                jsonObj.put("operator", "clear")

                RobotControlManager.get().sendMsg(
                    "request_marker_point", sessionId,
                    jsonObj, null
                )
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }.apply {
            addInterceptor(
                MapConflictInterceptor(
                    buildConflictInterceptorParams(
                        "request_marker_point",
                        extraParams
                    )
                )
            )
            operatorType = 4
        }

    /**
     * Upload and download set operatorType 1, which tells their replies from those of
     * getDownloadInfo and notifyUploadResult under the same titles; delete sets none.
     */
    override fun uploadMap(name: String, extraParams: ExtraParams?): AsyncTask<String, CodeException> =
        object : AsyncTask<String, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("name", name)

                RobotControlManager.get().sendMsg(
                    "request_upload_map", sessionId,
                    jsonObj, null
                )
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }.apply {
            addInterceptor(
                MapConflictInterceptor(
                    buildConflictInterceptorParams(
                        "request_upload_map",
                        extraParams
                    )
                )
            )
            operatorType = 1
        }

    /**
     * Shares operatorType 1 with uploadMap, which sets the reply apart from notifyUploadResult's
     * under response_download_map.
     */
    override fun downloadMap(name: String, extraParams: ExtraParams?): AsyncTask<String, CodeException> =
        object : AsyncTask<String, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("name", name)

                RobotControlManager.get().sendMsg(
                    "request_download_map", sessionId,
                    jsonObj, null
                )
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }.apply {
            addInterceptor(
                MapConflictInterceptor(
                    buildConflictInterceptorParams(
                        "request_download_map",
                        extraParams
                    )
                )
            )
            operatorType = 1
        }


    /**
     * No operatorType is set; the reply, response_delete_map, is read by parseDeleteMap.
     */
    override fun deleteMap(name: String, extraParams: ExtraParams?): AsyncTask<Boolean, CodeException> =
        object : AsyncTask<Boolean, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("name", name)

                RobotControlManager.get().sendMsg(
                    "request_delete_map", sessionId,
                    jsonObj, null
                )
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }.apply {
            addInterceptor(
                MapConflictInterceptor(
                    buildConflictInterceptorParams(
                        "request_delete_map",
                        extraParams
                    )
                )
            )
        }

    override fun startBuildMap(extraParams: ExtraParams?): AsyncTask<Boolean, CodeException> =
        buildMap(1, extraParams)

    /**
     * Clears the cached map and location as soon as the task is created, before it starts or even
     * if it never runs. onMapInfoChange and onLocationChange ignore null, so listeners are not
     * told of the clearing. The mode is sent in the body and kept as operatorType: 1 start, 2
     * rebuild, 3 update and 4 incremental QR code update, as the callers in this class pass.
     */
    fun buildMap(mode: Int, extraParams: ExtraParams?): AsyncTask<Boolean, CodeException> {
        doSetMapInfo(null)
        doSetLocationInfo(null)
        return object : AsyncTask<Boolean, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                // Recorded so stopBuildMapInner can send its stop under this same session id.
                buildMapSessionId = sessionId
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("mode", mode)

                RobotControlManager.get().sendMsg(
                    "request_mapping", sessionId,
                    jsonObj, null
                )
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }.apply {
            addInterceptor(
                MapConflictInterceptor(
                    buildConflictInterceptorParams(
                        "request_mapping",
                        extraParams
                    )
                )
            )
            // Lets response_mapping settle this task through the pending-task walk, not only by
            // sessionId.
            originRequestTitle = "request_mapping"
            operatorType = mode
        }
    }

    override fun reBuildMap(extraParams: ExtraParams?): AsyncTask<Boolean, CodeException> =
        buildMap(2, extraParams)

    override fun updateMap(extraParams: ExtraParams?): AsyncTask<Boolean, CodeException> =
        buildMap(3, extraParams)

    /**
     * Reuses buildMapSessionId when set, so storing this task overwrites whatever is registered
     * under that id, normally the mapping task. Without a previous buildMap a fresh id is used.
     * Only modes 1 and 3 send a name. originRequestTitle lets response_mapping settle the stop
     * task.
     */
    fun stopBuildMapInner(
        mode: Int,
        name: String? = null,
        extraParams: ExtraParams? = null
    ): AsyncTask<WithMd5Response, CodeException> =
        object : AsyncTask<WithMd5Response, CodeException>() {

            override fun onStart() {
                val sessionId = buildMapSessionId ?: run {
                    RobotMsg.newSessionId()
                }
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("mode", mode)
                if (mode == 1 || mode == 3) {
                    jsonObj.put("name", name)
                }

                RobotControlManager.get().sendMsg(
                    "request_stop_mapping", sessionId,
                    jsonObj, null
                )
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }.apply {

            addInterceptor(
                MapConflictInterceptor(
                    buildConflictInterceptorParams(
                        "request_stop_mapping",
                        extraParams
                    )
                )
            )
            originRequestTitle = "request_stop_mapping"
            operatorType = mode
        }


    /**
     * save true becomes mode 1 and false mode 2. The name is only sent with mode 1.
     */
    override fun stopBuildMap(
        save: Boolean,
        name: String?,
        extraParams: ExtraParams?
    ): AsyncTask<WithMd5Response, CodeException> =
        stopBuildMapInner(if (save) 1 else 2, name, extraParams)


    /**
     * Replies arrive as response_get_reachable_point and are read by parsePointReachable into a
     * Pointer.
     */
    override fun pointReachable(x: Float, y: Float, theta: Float, extraParams: ExtraParams?): AsyncTask<Pointer, CodeException> =
        object : AsyncTask<Pointer, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("x", x)
                jsonObj.put("y", y)
                jsonObj.put("theta", theta)

                RobotControlManager.get().sendMsg(
                    "request_get_reachable_point", sessionId,
                    jsonObj, null
                )
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }.apply {
            addInterceptor(
                MapConflictInterceptor(
                    buildConflictInterceptorParams(
                        "request_get_reachable_point",
                        extraParams
                    )
                )
            )
        }

    /**
     * Sends uslam_status itself, with no body. The answer is a uslam_status message carrying this
     * session id, which onReceiveSuccessUnInTaskMsg decodes to a Pointer.
     */
    override fun getRobotLocation(extraParams: ExtraParams?): AsyncTask<Pointer, CodeException> =
        object : AsyncTask<Pointer, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this

                RobotControlManager.get().sendMsg(
                    "uslam_status",
                    sessionId, null, null
                )
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }.apply {
            addInterceptor(
                MapConflictInterceptor(
                    buildConflictInterceptorParams(
                        "uslam_status",
                        extraParams
                    )
                )
            )
        }


    /**
     * checkInDb travels as isRecord. The reply, response_map_info, is read by parseGetMapInfo.
     */
    override fun getMapInfo(name:String, checkInDb: Boolean, extraParams: ExtraParams?): AsyncTask<MapInfo, CodeException> {
        val task = object : AsyncTask<MapInfo, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                var body = JSONObject()
                body.put("map_name",name)
                body.put("isRecord",checkInDb)
                RobotControlManager.get().sendMsg("request_map_info", sessionId, body, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
        task.addInterceptor(MapConflictInterceptor(buildConflictInterceptorParams("request_map_info", extraParams)))

        return task
    }

    override fun getLogicMap(mapId: String): AsyncTask<LogicMapInfo, CodeException> {
        return object : AsyncTask<LogicMapInfo, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                // 1 tells this reply from getMap's under response_get_map.
                operatorType = 1
                val body = JSONObject()
                body.put("map_name", mapId)
                RobotControlManager.get().sendMsg("request_get_map", sessionId, body, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    /**
     * The reply, response_list_map, is read by parseGetMapList.
     */
    override fun getLogicMapList(): AsyncTask<List<LogicMapInfo>, CodeException> {
        return object : AsyncTask<List<LogicMapInfo>, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                RobotControlManager.get().sendMsg("request_list_map", sessionId, null, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    /**
     * map_file falls back to mapId when mapFile is null or empty. Example: mapFile null and mapId
     * m1 send map_file m1; mapFile f2 is sent as is.
     */
    override fun addLogicMap(mapInfo: LogicMapInfo): AsyncTask<Boolean, CodeException> {
        return object : AsyncTask<Boolean, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val body = JSONObject()
                var name = mapInfo.mapFile
                if (name == null) {
                    name = mapInfo.mapId
                }
                if (TextUtils.isEmpty(name)) {
                    name = mapInfo.mapId
                }
                body.put("floor", mapInfo.floorNum)
                body.put("map_name", mapInfo.mapId)
                body.put("map_file", name)
                body.put("map_status", mapInfo.mapStatus)
                body.put("nickname", mapInfo.nickname)
                body.put("ownerId",mapInfo.ownerId)
                RobotControlManager.get().sendMsg("request_add_map", sessionId, body, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    /**
     * Sends the whole LogicMapInfo as Gson serializes it, with no key mapping of its own. The
     * reply, response_modify_map, is read by parseChgMap.
     */
    override fun chgLogicMap(mapInfo: LogicMapInfo): AsyncTask<Boolean, CodeException> {
        return object : AsyncTask<Boolean, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                RobotControlManager.get().sendMsg("request_modify_map", sessionId, JSONObject(gsonObj.toJson(mapInfo)), null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    /**
     * The reply, response_del_map, is read by parseDelMap.
     */
    override fun deleteLogicMap(mapId: String): AsyncTask<Boolean, CodeException> {

        return object : AsyncTask<Boolean, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val body = JSONObject()
                body.put("map_name", mapId)
                RobotControlManager.get().sendMsg("request_del_map", sessionId, body, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    /**
     * Delegates to GetLogicPointTask, which is given this service.
     */
    override fun getLogicPoint(pointId: String): AsyncTask<LogicMapPoint, CodeException> {
        return GetLogicPointTask(this, pointId)
    }

    /**
     * Asks only for page 0 of request_list_point. A group filter is added only when groupName is
     * not null or empty.
     */
    override fun getLogicPoints(mapId: String, groupName: String?): AsyncTask<List<LogicMapPoint>, CodeException> {
        return object : AsyncTask<List<LogicMapPoint>, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                // 0 marks a plain point listing; getRoutes and getRoute send the same title with
                // 100 and 101.
                operatorType = 0
                val body = JSONObject()
                body.put("page_index", 0)
                body.put("map_name", mapId)
                if (!TextUtils.isEmpty(groupName)) {
                    body.put("group_name", groupName)
                }
                RobotControlManager.get().sendMsg("request_list_point", sessionId, body, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    override fun saveLogicPoints(mapId: String, isRealtime: Boolean, points: List<LogicMapPoint>): AsyncTask<SaveLoginPointsResponse, CodeException> {

        return object : AsyncTask<SaveLoginPointsResponse, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val body = JSONObject()
                body.put("map_name", mapId)
                body.put("isRealtime", isRealtime)
                // Points go through Gson into a JSONArray so fields can be removed per element
                // before sending. Every element is cast to JSONObject.
                val array = JSONArray(gsonObj.toJson(points))
                // For n points the loop visits indices 0 to n-1; for example, 3 points give 0, 1
                // and 2. With no points the loop is skipped, and an empty list is sent.
                val arrayLength = array.length()
                if (arrayLength > 0) {
                    val lastIndex = if (arrayLength < 1) 0 else arrayLength - 1
                    for (i in 0..lastIndex) {
                        val item = array.get(i) as JSONObject
                        item.apply {
                            // "id" and "flags" are stripped from every point, so the import body
                            // never carries them even when the LogicMapPoint objects hold values.
                            if (has("id")) {
                                remove("id")
                            }
                            if (has("flags")) {
                                remove("flags")
                            }
                        }
                    }
                }
                body.put("list", array)
                RobotControlManager.get().sendMsg("request_import_point", sessionId, body, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    override fun addLogicPoint(mapId: String, point: LogicMapPoint): AsyncTask<Boolean, CodeException> {
        return object : AsyncTask<Boolean, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                // Builds a request object that carries mapId next to the point's fields, including
                // pointId and flags, which saveLogicPoints strips.
                val requestBody = AddLogicMapPointRequest(point.pointId,point.nickname,point.pointType,point.groupName,point.x,point.y,point.theta,point.index,point.flags,point.params,mapId)
                RobotControlManager.get().sendMsg("request_add_point", sessionId, JSONObject(gsonObj.toJson(requestBody)), null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    /**
     * Sends the whole LogicMapPoint as Gson serializes it, with no map name. The reply,
     * response_modify_point, is read by parseChgPoints.
     */
    override fun chgLogicPoint(point: LogicMapPoint): AsyncTask<Boolean, CodeException> {

        return object : AsyncTask<Boolean, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                RobotControlManager.get().sendMsg("request_modify_point", sessionId, JSONObject(gsonObj.toJson(point)), null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    /**
     * Delegates to DelLogicPointTask, which is given this service.
     */
    override fun delLogicPoint(pointId: String): AsyncTask<Boolean, CodeException> {
        return DelLogicPointTask(this, pointId)
    }

    override fun delLogicPoints(pointIds: Array<String>): AsyncTask<Boolean, CodeException> {

        return object : AsyncTask<Boolean, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                operatorType = 0
                val body = JSONObject()
                // Ids are sent as a JSON array of strings under list. The reply,
                // response_del_point, is read by parseDelPoints.
                body.put("list", JSONArray(gsonObj.toJson(pointIds ?: Array(0) { "" })))
                RobotControlManager.get().sendMsg("request_del_point", sessionId, body, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    /**
     * Routes are read from the same page-0 point listing; operatorType 100 marks the task as
     * wanting a route list.
     */
    override fun getRoutes(mapId: String): AsyncTask<List<MapRoute>, CodeException> {
        return object : AsyncTask<List<MapRoute>, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                operatorType = 100
                val body = JSONObject()
                body.put("page_index", 0)
                body.put("map_name", mapId)
                RobotControlManager.get().sendMsg("request_list_point", sessionId, body, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    override fun getRoute(mapId:String, routeId: String): AsyncTask<MapRoute, CodeException> {
        return object : AsyncTask<MapRoute, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                // 101 together with routeId in originRequestParam marks a lookup of one route
                // within the listing.
                operatorType = 101
                originRequestParam = routeId
                val body = JSONObject()
                body.put("page_index", 0)
                body.put("map_name", mapId)
                RobotControlManager.get().sendMsg("request_list_point", sessionId, body, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    /**
     * Sends the same title as uploadMap but does not set operatorType to 1, so its reply goes to
     * parseGetDownloadInfo instead of parseUploadMap.
     */
    override fun getDownloadInfo(mapId: String, extraParams: ExtraParams?): AsyncTask<MapDownloadInfo, CodeException> {

        val task = object : AsyncTask<MapDownloadInfo, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val body = JSONObject()
                body.put("map_name", mapId)
                RobotControlManager.get().sendMsg("request_upload_map", sessionId, body, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }

        task.addInterceptor(MapConflictInterceptor(buildConflictInterceptorParams("request_upload_map", extraParams)))
        return task
    }

    /**
     * Sends request_download_map without operatorType 1, so its reply goes to
     * parseNotifyUploadResultInfo.
     */
    override fun notifyUploadResult(floor:Int,mapId: String, isDefault: Boolean, extraParams: ExtraParams?): AsyncTask<Boolean, CodeException> {

        val task = object : AsyncTask<Boolean, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val body = JSONObject()
                // The floor argument travels under the key ownerId.
                body.put("ownerId", floor)
                body.put("map_name", mapId)
                body.put("isDefault",isDefault)
                RobotControlManager.get().sendMsg("request_download_map", sessionId, body, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }

        task.addInterceptor(MapConflictInterceptor(buildConflictInterceptorParams("request_download_map", extraParams)))

        return task
    }

    /**
     * Null is ignored. Listeners are called in list order under the wrapper's monitor, and a null
     * entry is removed as it is reached. When reached from doSetLocationInfo, the Location class
     * lock is held as well.
     */
    fun onLocationChange(location: Location?) {
        if (location == null) {
            return
        }

        if(LogConfig.enableTcpAll()){
            LogUtils.d("MapService","onLocationChange location: $location")
        }

        synchronized(locationChangeListeners) {
            val iterator = locationChangeListeners.list.iterator()
            while (iterator.hasNext()) {
                val item: OnLocationChangeListener? = iterator.next()
                if(item != null){
                    item.onLocationChange(location)
                }else{
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Same delivery as onLocationChange, for map info. doSetMapInfo calls it after releasing the
     * MapInfo lock.
     */
    fun onMapInfoChange(mapInfo: MapInfo?) {

        if (null == mapInfo) {
            return
        }
        if(LogConfig.enableTcpAll()){
            LogUtils.d("MapService","onMapInfoChange mapInfo: $mapInfo")
        }
        synchronized(mapInfoListeners) {
            val iterator = mapInfoListeners.list.iterator()
            while (iterator.hasNext()) {
                val item: OnMapInfoChangeListener? = iterator.next()
                if(item != null){
                    item.onMapInfoChanged(mapInfo)
                }else{
                    iterator.remove()
                }
            }
        }
    }


    /**
     * Titles this service receives. A title takes effect only where one of the two handlers has a
     * branch for it; any other listed title is received and ignored.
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
                "response_get_map_md5",
                "android_inner_robot_count_notify"
        )
    }


    /** 获取在线地图版本号 */
    override fun getMapVersion(extraParams: ExtraParams?): AsyncTask<String, CodeException> {
        // The reply, response_version, resolves the version string.
        val task = object : AsyncTask<String, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks.put(sessionId, this)
                RobotControlManager.get().sendMsg("request_version", sessionId, null, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }

        task.addInterceptor(MapConflictInterceptor(buildConflictInterceptorParams("request_version", extraParams)))
        return task
    }

    /** 获取在线地图 */
    override fun getMap(extraParams: ExtraParams?): AsyncTask<String, CodeException> {
        // Sends no body and leaves operatorType unset, so response_get_map resolves a map name
        // rather than a LogicMapInfo.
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
        return _setMap(0, name, extraParams)
    }

    /** 取消设置在线地图 */
    override fun cancelSetMap(extraParams: ExtraParams?): AsyncTask<Int, CodeException> {
        return _setMap(1, null, extraParams)
    }


    /**
     * Mode 0 sets the named map; mode 1 cancels and sends no name. Both resolve 0 through
     * response_set_map.
     */
    fun _setMap(mode: Int, name: String?, extraParams: ExtraParams?): AsyncTask<Int, CodeException> {
        return object : AsyncTask<Int, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks.put(sessionId, this)
                val jsonObj = JSONObject()
                jsonObj.put("mode", mode)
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
    }

    /** 获取在线地图列表 */
    override fun getMapList(extraParams: ExtraParams?): AsyncTask<Array<String>, CodeException> {
        // The reply, response_get_maplist, resolves the name list decoded from MapNameList.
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
        // Reports waiting begin before sending and records itself as reLocationTask. Its
        // originRequestTitle lets any response_relocate settle it, in task or not. Cancelling
        // clears reLocating, reports ended and removes the session. The timeout is
        // MapConst.TIMEOUT.
        val task = object : ProgressiveAsyncTask<Location, CodeException, MapProgress>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                // Unchecked cast so the field can hold a task whose result type is Location.
                reLocationTask = this as ProgressiveAsyncTask<Any, CodeException, MapProgress>
                report(MapProgress("waiting begin"))
                RobotControlManager.get().sendMsg("request_relocate", sessionId, reloacteMsg, null)
            }

            override fun onCancel() {
                super.onCancel()
                reLocating.set(false)
                report(MapProgress("ended"))
                removeTask(this)
            }
        }.apply { timeout(MapConst.TIMEOUT) }

        task.addInterceptor(MapConflictInterceptor(buildConflictInterceptorParams("request_relocate", extraParams)))
        task.originRequestTitle = "request_relocate"
        return task
    }

    /** 停止定位 */
    override fun stopRelocate(extraParams: ExtraParams?): AsyncTask<Int, CodeException> {
        // Its originRequestTitle lets the later response_relocate settle it after a successful
        // response_relocate_cancel has left it pending.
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
        // Registered in tasks and as navigationTask. Its originRequestTitle lets notify_navigation
        // results settle it as well as response_navigation_to. Cancelling clears navigating. The
        // timeout is MapConst.NAVIGATION_TIMEOUT.
        val task = object : ProgressiveAsyncTask<Any, CodeException, MapProgress>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                navigationTask = this
                RobotControlManager.get().sendMsg("request_navigation_to", sessionId, msg, null)
            }

            override fun onCancel() {
                super.onCancel()
                navigating.set(false)
                removeTask(this)
            }
        }.apply { timeout(MapConst.NAVIGATION_TIMEOUT) }

        task.addInterceptor(MapConflictInterceptor(buildConflictInterceptorParams("request_navigation_to", extraParams)))
        task.originRequestTitle = "request_navigation_to"
        return task
    }

    /** 停止导航 */
    override fun stopNavigationTo(extraParams: ExtraParams?): AsyncTask<Int, CodeException> {
        // Stays pending after a successful response_navigation_cancel until notify_navigation
        // offers it a result.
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
        // Same lifecycle as navigationTo under request_navigation. Its replies arrive as
        // response_navigation or through notify_navigation.
        val task = object : ProgressiveAsyncTask<Any, CodeException, MapProgress>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                navigationTask = this
                RobotControlManager.get().sendMsg("request_navigation", sessionId, msg, null)
                LogUtils.d("request_navigation sessionId: $sessionId")
            }

            override fun onCancel() {
                super.onCancel()
                navigating.set(false)
                removeTask(this)
            }
        }.apply { timeout(MapConst.NAVIGATION_TIMEOUT) }

        task.addInterceptor(MapConflictInterceptor(buildConflictInterceptorParams("request_navigation", extraParams)))
        task.originRequestTitle = "request_navigation"
        return task
    }

    /**
     * Replies arrive as response_dock_ctrl and drive the codes handled there. No
     * originRequestTitle is set, so only replies carrying this session id reach it.
     */
    override fun autoGoStop(dockMsg: DockMsg): ProgressiveAsyncTask<Any, CodeException, MapProgress> {
        return object : ProgressiveAsyncTask<Any, CodeException, MapProgress>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                RobotControlManager.get().sendMsg("request_dock_ctrl", sessionId, dockMsg.toJsonObject(), null, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }.apply { timeout(MapConst.NAVIGATION_TIMEOUT) }
    }

    /**
     * 停止充电
     */
    override fun autoDownStop(mapId: String): ProgressiveAsyncTask<Any, CodeException, MapProgress> {
        // Sends the same dock control title with a DOWN RequestUpDownStopMsg for mapId, so its
        // replies follow the same response_dock_ctrl codes as autoGoStop.
        return object : ProgressiveAsyncTask<Any, CodeException, MapProgress>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                RobotControlManager.get().sendMsg("request_dock_ctrl", sessionId, RequestUpDownStopMsg(RequestUpDownStopMsg.Type.DOWN, mapId), null, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }.apply { timeout(MapConst.NAVIGATION_TIMEOUT) }
    }

    /**
     * 取消导航回充电
     */
    override fun cancelStop(): AsyncTask<Any, CodeException> {
        return object : AsyncTask<Any, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                // The body is an empty string. The reply, response_dock_ctrl_cancel, resolves the
                // code 0 on success. The timeout is MapConst.TIMEOUT.
                RobotControlManager.get().sendMsg("request_dock_ctrl_cancel", sessionId, "", null, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }.timeout(MapConst.TIMEOUT)
    }

    /** 添加二维码改变监听 */
    override fun addQrcodeChangeListener(listener: OnQrcodeChangeListener?) {
        // Null listeners are ignored. No cached QR code list is replayed on registration.
        if(listener == null) return
        qrcodeChangeListeners.add(listener)
    }

    /** 删除二维码改变监听 */
    override fun removeQrcodeChangeListener(listener: OnQrcodeChangeListener?) {
        if(listener == null) return
        qrcodeChangeListeners.remove(listener)
    }

    /** 删除所有二维码改变监听 */
    override fun clearQrCodeChangeListener() {
        qrcodeChangeListeners.clear()
    }

    /**
     * Caches the list before checking for listeners, so currQrcodes stays current with none
     * registered. The whole delivery runs under the wrapper's monitor.
     */
    fun notifyQrcodeChanged(datas: List<QrcodePoint>?) {
        synchronized(qrcodeChangeListeners) {
            currQrcodes = datas
            if (qrcodeChangeListeners.list.isEmpty()) return
            try {
                qrcodeChangeListeners.list.forEach {
                    // Each listener has its own try, so one that throws is logged and the rest
                    // still run.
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
        if(listener == null) return
        scanToQrcodeListeners.add(listener)
    }

    /** 删除扫描到二维码监听 */
    override fun removeScanToQrcodeListener(listener: OnScanToQrcodeListener?) {
        if(listener == null) return
        scanToQrcodeListeners.remove(listener)
    }

    /** 删除所有扫描到二维码监听 */
    override fun clearScanToQrcodeListener() {
        scanToQrcodeListeners.clear()
    }

    /**
     * Drops a scan equal to the last accepted one within 5000 ms; equality is QrcodePoint's
     * equals. Example: code A at 0 ms passes, A at 3000 ms is dropped and leaves the stored time
     * at 0, and A at 5500 ms passes because 5500 - 0 > 5000. A different code passes at once and
     * restarts the window.
     */
    fun notifyScanToQrcode(qrcode: QrcodePoint) {
        LogUtils.d( "notifyScanToQrcode qrcode 00: ")
        synchronized(scanToQrcodeListeners) {
            LogUtils.d( "notifyScanToQrcode qrcode 111: ")
            val currTime: Long = System.currentTimeMillis()
            if (qrcode != lastScanToQrcode || currTime - lastScanToQrcodeIdTime > 5000) {
                lastScanToQrcodeIdTime = currTime
                lastScanToQrcode = qrcode
                LogUtils.d( "notifyScanToQrcode qrcode 444: ")
            } else {
                LogUtils.d( "notifyScanToQrcode qrcode 22: ")
                return
            }
            // The scan is recorded as accepted before this check, so a repeat is dropped even when
            // no listener heard the first one.
            if (scanToQrcodeListeners.list.isEmpty()) return
            LogUtils.d( "notifyScanToQrcode qrcode 55: ")
            try {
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
        // The reply, response_get_qrcode, is read by parseGetQrCode.
        return object : AsyncTask<List<QrcodePoint>, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("map_name", mapId)
                RobotControlManager.get().sendMsg("request_get_qrcode", sessionId, jsonObj, null, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }


    /**
     * Null becomes an empty list. The reply, response_import_qrcode, is read by parseImportQrcode.
     */
    override fun setQrcodes(mapId: String, isRealtime: Boolean, qrcodes: List<QrcodePoint>?): AsyncTask<Boolean, CodeException> {

        return object : AsyncTask<Boolean, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("map_name", mapId)
                jsonObj.put("isRealtime", isRealtime)
                val jsonArray = JSONArray(gsonObj.toJson(qrcodes.orEmpty()))
                jsonObj.put("list", jsonArray)
                RobotControlManager.get().sendMsg("request_import_qrcode", sessionId, jsonObj, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }
    /**
     * The reply, response_get_zone, is read by parseGetZones.
     */
    override fun getZones(mapId: String): AsyncTask<List<Zone>, CodeException> {

        return object : AsyncTask<List<Zone>, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("map_name", mapId)
                RobotControlManager.get().sendMsg("request_get_zone", sessionId, jsonObj, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }
    /**
     * Null becomes an empty list. The reply, response_import_zone, settles a Boolean through
     * parseBooleanResult.
     */
    override fun setZones(mapId: String, isRealtime: Boolean, zones: List<Zone>?): AsyncTask<Boolean, CodeException> {

        return object : AsyncTask<Boolean, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("map_name", mapId)
                jsonObj.put("isRealtime", isRealtime)
                val jsonArray = JSONArray(gsonObj.toJson(zones.orEmpty()))
                jsonObj.put("list", jsonArray)
                RobotControlManager.get().sendMsg("request_import_zone", sessionId, jsonObj, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }
    /**
     * Sends the candidates under points. On success, response_path_points resolves one PathPoint
     * decoded from the reply.
     */
    override fun getNearestPathPoint(points: List<PathPoint>): AsyncTask<PathPoint, CodeException> {

        return object : AsyncTask<PathPoint, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                val jsonArray = JSONArray(gsonObj.toJson(points))
                jsonObj.put("points", jsonArray)
                RobotControlManager.get().sendMsg("request_path_points", sessionId, jsonObj, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    /**
     * Runs the mapping flow with mode 4, so it clears the cached map and location like any
     * buildMap call.
     */
    override fun incrementalUpdateQrcodes(extraParams: ExtraParams?): AsyncTask<Boolean, CodeException> {
        return buildMap(4, extraParams)
    }

    /**
     * Stops with save true, that is mode 1, so mapId is sent as the name to save under.
     */
    override fun stopIncrementalUpdateQrcodes(mapId: String): AsyncTask<WithMd5Response, CodeException> {
        return stopBuildMap(true, mapId)
    }

    /**
     * operatorType 0 for get and 1 for set. Both replies arrive as response_push_mode and resolve
     * the current mode string.
     */
    override fun getPushMode(): AsyncTask<String, CodeException> {
        val asyncTask = object : AsyncTask<String, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("type", "get")
                RobotControlManager.get().sendMsg("request_push_mode", sessionId, jsonObj, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
        asyncTask.operatorType = 0
        return asyncTask
    }

    override fun setPushMode(mode: String): AsyncTask<String, CodeException> {
        val asyncTask = object : AsyncTask<String, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("type", "set")
                jsonObj.put("mode", mode)
                RobotControlManager.get().sendMsg("request_push_mode", sessionId, jsonObj, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
        asyncTask.operatorType = 1
        return asyncTask
    }
    /**
     * These read currUslamCode, which _doOnReceiveUslamMsg changes only when a new code arrives
     * with a payload that decodes.
     */
    override fun isUnInit() = currUslamCode.get() == MapConst.REAL_UNINIT
    override fun isBuildingMap() = currUslamCode.get() == MapConst.REAL_MAP_BUILDING
    override fun isUnsetMap() = currUslamCode.get() == MapConst.REAL_MAP_UNSET
    override fun isUslamIdle()= currUslamCode.get() == MapConst.REAL_IDLE
    override fun isLocationing()= currUslamCode.get() == MapConst.REAL_RELOCATING
    /**
     * Waiting to relocate, locate lost and nav pose lost all count as needing location;
     * isMissLocation counts only the last two.
     */
    override fun isNeedLocation(): Boolean {
        when(currUslamCode.get()) {
            MapConst.REAL_WAIT_RELOCATE,
            MapConst.REAL_LOCATE_LOST,
            MapConst.NAV_POSE_LOST -> {
                return true
            }
            else -> return false
        }
    }
    override fun isMissLocation()= when(currUslamCode.get()) {
        MapConst.REAL_LOCATE_LOST,
        MapConst.NAV_POSE_LOST -> {
            true
        }
        else -> false
    }
    override fun isNavigating()= currUslamCode.get() == MapConst.REAL_NAVGATING

    /**
     * The type filter is sent only when not null. The reply, response_mapjson_get_info, is read by
     * MapJsonItemParser.
     */
    override fun getMapJsonItems(mapId: String, type: String?): AsyncTask<GetMapJsonResponse, CodeException> {
        return object : AsyncTask<GetMapJsonResponse, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("map_name", mapId)
                type?.let {
                    jsonObj.put("type", type)
                }
                RobotControlManager.get().sendMsg("request_mapjson_get_info", sessionId, jsonObj, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    override fun setMapJsonItems(mapId: String, virtualPaths: List<VirtualPathLine>?, virtualWalls: List<VirtualWallLine>?, qrcodes: List<QrcodePoint>?, zones: List<Zone>?, objects: Array<Any?>?): AsyncTask<WithMd5Response, CodeException> {
        return object : AsyncTask<WithMd5Response, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                // MapJsonItemParser builds the body from the five optional collections; the reply,
                // response_mapjson_import_info, settles a WithMd5Response.
                RobotControlManager.get().sendMsg("request_mapjson_import_info", sessionId, MapJsonItemParser.toMapJsonItemCmdContent(mapId, virtualPaths, virtualWalls, qrcodes, zones, objects), null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }


    /**
     * Null is ignored. If the last code is REAL_MAP_UNSET, the new listener is called at once.
     */
    override fun addUnsetmapListener(listener: OnUnsetMapListener?) {
        listener ?: return
        unsetMapListeners.add(listener)
        if (currUslamCode.get() == MapConst.REAL_MAP_UNSET) {
            listener.onUnsetMap()
        }
    }

    override fun removeUnsetmapListener(listener: OnUnsetMapListener?) {
        listener ?: return
        unsetMapListeners.remove(listener)
    }

    override fun clearUnsetmapListener() {
        unsetMapListeners.clear()
    }

    /**
     * Compares against currUslamCode before _doOnReceiveUslamMsg updates it, so notifyUnsetMap
     * fires only on entering REAL_MAP_UNSET. A null or undecodable payload stops after that check
     * and leaves the stored code unchanged, so a later REAL_MAP_UNSET fires again.
     */
    override fun _onReceiveUslamMsg(code: Int, msg: Any?) {
        if (code == MapConst.REAL_MAP_UNSET && currUslamCode.get() != MapConst.REAL_MAP_UNSET) {
            notifyUnsetMap()
        }
        msg ?: return
        var newUslamStatusData: UslamStatusData? = null
        try {
            newUslamStatusData = JsonDecoder.decode(msg, UslamStatusData::class.java)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        _doOnReceiveUslamMsg(code, newUslamStatusData)
    }

    /**
     * Stores the code, position and heading only when the code differs from the stored one.
     * Example: stored REAL_IDLE at (1,1); REAL_IDLE at (2,2) changes nothing; REAL_NAVGATING at
     * (3,3) stores and notifies with (3,3). Listeners therefore see a position only when the code
     * changes, and they are notified while currUslamCodeLock is held.
     */
    fun _doOnReceiveUslamMsg(code: Int, newUslamStatusData: UslamStatusData?) {
        newUslamStatusData ?: return
        synchronized(currUslamCodeLock) {
            var (currCode, currX, currY, currTheta) = currUslamStatusData
            val (_, newX, newY, newTheta) = newUslamStatusData
            if (currCode != code) {
                currCode = code
                currUslamStatusData.code = code
                currUslamStatusData.x = newX
                currUslamStatusData.y = newY
                currUslamStatusData.theta = newTheta
                currUslamCode.set(code)
                notifyUslamStatusChanged(code, newX, newY, newTheta)
            }
        }
    }

    /**
     * Duplicates are ignored. While TCP is connected, a new listener gets the stored status at
     * once unless no status has been received yet. A listener that throws here is logged, not
     * propagated.
     */
    override fun addOnUslamStatueChangedListener(listener: OnUslamStatusChangedListener?) {
        listener ?: return
        try {
            if (uslamStatusListener.contains(listener)) {
                return
            }
            uslamStatusListener.add(listener)
            if (RobotControlManager.get().isTcpConnected()) {
                synchronized(currUslamCodeLock) {
                    currUslamStatusData?.let {
                        if (it.code == MapConst.USLAM_UN_RECEIVE) {
                            return
                        }
                        listener.onStatusChanged(it.code, it.x, it.y, it.theta)
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Null listeners and an empty list return early.
     */
    override fun removeOnUslamStatueChangedListener(listener: OnUslamStatusChangedListener?) {
        listener ?: return
        if (uslamStatusListener == null || uslamStatusListener.isEmpty()) {
            return
        }
        try {
            uslamStatusListener.remove(listener)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun clearOnUslamStatueChangedListener() {
        if (uslamStatusListener == null || uslamStatusListener.isEmpty()) {
            return
        }
        try {
            uslamStatusListener.clear()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    // -9999999 stands for a status that has not been received yet
    fun notifyUslamStatusChanged(status: Int = MapConst.USLAM_UN_RECEIVE, x: Float = 0f, y: Float = 0f, theta: Float = 0f) {
        if (uslamStatusListener == null || uslamStatusListener.isEmpty()) {
            return
        }
        if (status == MapConst.USLAM_UN_RECEIVE) {
            return
        }
        try {
            for (item in uslamStatusListener) {
                item?.onStatusChanged(status, x, y, theta)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Each listener call has its own try, so one failure does not stop the others. Null entries
     * are skipped, not removed, and delivery runs under the wrapper's monitor.
     */
    fun notifyUnsetMap() {
        LogUtils.d("notifyUnsetMap 00: ")
        synchronized(unsetMapListeners) {
            LogUtils.d("notifyUnsetMap 111: ")
            if (unsetMapListeners == null || unsetMapListeners.list.isEmpty()) {
                return
            }
            LogUtils.d("notifyUnsetMap 55: ")
            try {
                for (item in unsetMapListeners.list) {
                    item ?: continue
                    try {
                        LogUtils.d("notifyUnsetMap 666: ")
                        item.onUnsetMap()
                    } catch (e: Throwable) {
                        LogUtils.d("notifyUnsetMap 777: ")
                        e.printStackTrace()
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                LogUtils.d("notifyUnsetMap 888: ")
            }
        }
    }

    /**
     * No replay on registration; changes arrive through notifyPointsChanged from the
     * mapping_userpoints notice.
     */
    override fun addPointsChangedListener(listener: OnPointsChangedListener) {
        pointsChangedListener.add(listener)
    }

    override fun removePointsChangedListener(listener: OnPointsChangedListener): Boolean {
        return pointsChangedListener.remove(listener)
    }

    override fun clearPointsChangedListener() {
        pointsChangedListener.clear()
    }

    /**
     * No replay of the stored robotCount on registration.
     */
    override fun addRobotCountListener(listener: IRobotCountListener) {
        robotCountListeners.add(listener)
    }

    /**
     * Returns true when the list is empty, as if the listener were removed. Otherwise it returns
     * the list's own remove result, and false if that throws.
     */
    override fun removeRobotCountListener(listener: IRobotCountListener): Boolean {
        try {
            return if (robotCountListeners == null || robotCountListeners.isEmpty()) {
                true
            } else robotCountListeners.remove(listener)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return false
    }

    override fun clearRobotCountListener() {
        try {
            if (robotCountListeners == null || robotCountListeners.isEmpty()) {
                return
            }
            robotCountListeners.clear()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * The key is mapName, unlike the map_name used by most requests. A successful
     * response_get_map_md5 resolves the md5 string.
     */
    override fun getMapIdJsonMd5(mapId: String?): AsyncTask<String, CodeException> {
        return object : AsyncTask<String, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("mapName", mapId)
                RobotControlManager.get().sendMsg("request_get_map_md5", sessionId, jsonObj, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    /**
     * Stores the count even when no listener is registered. Listeners run outside the lock, over a
     * copy-on-write snapshot, and one that throws stops the rest because the try wraps the loop.
     */
    fun notifyRobotCountChanged(count: Int = 0) {
        try {
            synchronized(RobotCountNotify::class.java) { robotCount = count }
            if (robotCountListeners == null || robotCountListeners.isEmpty()) {
                return
            }

            for (item in robotCountListeners) {
                item.onRobotCountChanged(count)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }



    /**
     * Empty lists are not delivered. Null entries are removed from the list as they are met, under
     * the wrapper's monitor.
     */
    fun notifyPointsChanged(points: List<PointsChangedMsg>) {
        if (points.isEmpty()) {
            return
        }
        if (LogConfig.enableTcpAll()) {
            LogUtils.d("MapService", "noitfyPointsChanged mapping_userpoints_notify: $points")
        }
        synchronized(pointsChangedListener) {
            val iterator = pointsChangedListener.list.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (item == null) {
                    iterator.remove()
                    continue
                }
                item.onPointsChanged(points)
            }
        }
    }

    /**
     * Holds the single instance, created the first time INSTANCE is accessed. With a private
     * constructor, get() is the way callers obtain it.
     */
    object INSTANCE {
        val instance = MapService()
    }

    companion object {
        const val TAG = "MapService"

        /**
         * Static for Java callers, and typed as IMapService, so callers outside this class see
         * only the interface.
         */
        @JvmStatic
        fun get(): IMapService {
            return INSTANCE.instance
        }
    }
}
