package com.velrerix.coreservice.robotcontrolsdk.service.map

import android.text.TextUtils

import com.ubtech.carbot.devconfigsdk.configs.LogConfig
import com.velrerix.coreservice.robotcontrol.message.ExtraParams
import com.velrerix.coreservice.robotcontrol.message.RobotMsg
import com.velrerix.coreservice.robotcontrol.message.map.Location
import com.velrerix.coreservice.robotcontrol.message.map.LogicMapInfo
import com.velrerix.coreservice.robotcontrol.message.map.LogicMapPoint
import com.velrerix.coreservice.robotcontrol.message.map.MapDownloadInfo
import com.velrerix.coreservice.robotcontrol.message.map.MapInfo
import com.velrerix.coreservice.robotcontrol.message.map.MapRoute
import com.velrerix.coreservice.robotcontrol.message.map.request.AddLogicMapPointRequest
import com.velrerix.coreservice.robotcontrol.message.map.response.SaveLoginPointsResponse
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.async.interceptor.impl.MapConflictInterceptor
import com.velrerix.coreservice.robotcontrolsdk.interfaces.BaseRobotControl
import com.velrerix.coreservice.robotcontrolsdk.interfaces.IMapService
import com.velrerix.coreservice.robotcontrolsdk.listener.OnLocationChangeListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnMapInfoChangeListener
import com.velrerix.delivery.common.exception.CodeException
import com.velrerix.delivery.common.utils.LogUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * 地图服务
 */
class MapService : BaseRobotControl(), IMapService {

    companion object {

        fun get(): IMapService {
            // Throws ClassCastException if the shared instance does not implement IMapService.
            return INSTANCE.instance as IMapService
        }
    }

    override fun getMapInfo(name:String, checkInDb: Boolean, extraParams: ExtraParams?): AsyncTask<MapInfo, CodeException> {
        val task = object : AsyncTask<MapInfo, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                // The task is stored under its session id before the message goes out, so a reply
                // carrying that id can reach it; onCancel removes it again. Every task in this
                // class follows the same pattern.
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
        // The interceptor is keyed by the same command name the task sends, so conflict handling
        // matches the outgoing request.
        task.addInterceptor(MapConflictInterceptor(buildConflictInterceptorParams("request_map_info", extraParams)))

        return task
    }

    override fun getLogicMap(mapId: String): AsyncTask<LogicMapInfo, CodeException> {
        return object : AsyncTask<LogicMapInfo, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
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
                // TextUtils.isEmpty is also true for null, so map_file falls back to mapId
                // whenever mapFile is null or "".
                if (TextUtils.isEmpty(name)) {
                    name = mapInfo.mapId
                }
                body.put("floor", mapInfo.floorNum)
                // map_name carries mapId; the file name goes separately under map_file.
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

    override fun chgLogicMap(mapInfo: LogicMapInfo): AsyncTask<Boolean, CodeException> {
        return object : AsyncTask<Boolean, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                // Unlike addLogicMap, the whole LogicMapInfo is sent as Gson produces it, with its
                // own field names and no map_file fallback.
                RobotControlManager.get().sendMsg("request_modify_map", sessionId, JSONObject(gsonObj.toJson(mapInfo)), null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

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

    override fun getLogicPoint(pointId: String): AsyncTask<LogicMapPoint, CodeException> {
        return GetLogicPointTask(this, pointId)
    }

    override fun getLogicPoints(mapId: String, groupName: String?): AsyncTask<List<LogicMapPoint>, CodeException> {
        return object : AsyncTask<List<LogicMapPoint>, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                // getLogicPoints, getRoutes and getRoute all send the same "request_list_point"
                // command with the same body shape; operatorType (0, 100, 101) is the only value
                // set here that tells the three tasks apart.
                operatorType = 0
                val body = JSONObject()
                // Only page index 0 is ever requested here.
                body.put("page_index", 0)
                body.put("map_name", mapId)
                // group_name is left out when groupName is null or empty, so the request then has
                // no group filter field.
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
                // Points go through Gson first so their fields can be edited as JSON before
                // import; each element must serialize to a JSON object or the cast below throws
                // ClassCastException.
                val array = JSONArray(gsonObj.toJson(points))
                val arrayLength = array.length()
                if (arrayLength > 0) {
                    // Always arrayLength - 1 here, since arrayLength is already above zero; with 3
                    // points the loop visits indices 0, 1 and 2.
                    val lastIndex = if (arrayLength < 1) 0 else arrayLength - 1
                    for (i in 0..lastIndex) {
                        val item = array.get(i) as JSONObject
                        item.apply {
                            // "id" and "flag" are stripped from every point, so the import body
                            // never carries them even when the LogicMapPoint objects hold values.
                            if (has("id")) {
                                remove("id")
                            }
                            if (has("flag")) {
                                remove("flag")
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
                // The request copies the point's fields one by one and adds mapId, since
                // LogicMapPoint itself is sent without the map here.
                val requestBody = AddLogicMapPointRequest(point.pointId,point.nickname,point.pointType,point.groupName,point.x,point.y,point.theta,point.index,point.flags,point.params,mapId)
                RobotControlManager.get().sendMsg("request_add_point", sessionId, JSONObject(gsonObj.toJson(requestBody)), null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    override fun chgLogicPoint(point: LogicMapPoint): AsyncTask<Boolean, CodeException> {

        return object : AsyncTask<Boolean, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val requestBody = point
                // The point is sent as Gson serializes it; no map name is added, unlike
                // addLogicPoint.
                RobotControlManager.get().sendMsg("request_modify_point", sessionId, JSONObject(gsonObj.toJson(requestBody)), null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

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
                body.put("list", JSONArray(gsonObj.toJson(pointIds ?: Array(0) { "" })))
                RobotControlManager.get().sendMsg("request_del_point", sessionId, body, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

    override fun getRoutes(mapId: String): AsyncTask<List<MapRoute>, CodeException> {
        return object : AsyncTask<List<MapRoute>, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                // 100 marks this "request_list_point" task as the route-list variant; see
                // getLogicPoints.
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
                operatorType = 101
                // The body sent below carries no route id, so routeId is kept on the task in
                // originRequestParam.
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

        // Same interceptor pattern as getMapInfo, keyed by "request_upload_map".
        task.addInterceptor(MapConflictInterceptor(buildConflictInterceptorParams("request_upload_map", extraParams)))
        return task
    }

    override fun notifyUploadResult(floor:Int,mapId: String, isDefault: Boolean, extraParams: ExtraParams?): AsyncTask<Boolean, CodeException> {

        val task = object : AsyncTask<Boolean, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val body = JSONObject()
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

        // Keyed by "request_download_map", the command this task sends.
        task.addInterceptor(MapConflictInterceptor(buildConflictInterceptorParams("request_download_map", extraParams)))

        return task
    }

    /**
     * A null location is dropped before any logging or listener call.
     */
    fun onLocationChange(location: Location?) {
        if (location == null) {
            return
        }

        // Logging runs only when LogConfig enables TCP logging, since this may be called for every
        // location update.
        if(LogConfig.enableTcpAll()){
            LogUtils.d("MapService","onLocationChange location: $location")
        }

        // Listeners are called while holding the lock on locationChangeListeners, so a listener
        // that blocks delays every other caller that needs that lock.
        synchronized(locationChangeListeners) {
            val iterator = locationChangeListeners.list.iterator()
            while (iterator.hasNext()) {
                val item: OnLocationChangeListener? = iterator.next()
                if(item != null){
                    item.onLocationChange(location)
                }else{
                    // Null entries are pruned through the iterator, which avoids
                    // ConcurrentModificationException while walking the list.
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Same rules as onLocationChange: null input is ignored, and null listeners are removed while
     * the others are notified under the lock.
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

}
