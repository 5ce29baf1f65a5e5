package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.ubtech.carbot.devconfigsdk.configs.LogConfig
import com.velrerix.coreservice.robotcontrol.message.ExtraParams
import com.velrerix.coreservice.robotcontrol.message.RobotCountNotify
import com.velrerix.coreservice.robotcontrol.message.RobotMsg
import com.velrerix.coreservice.robotcontrol.message.map.PathPoint
import com.velrerix.coreservice.robotcontrol.message.map.PointsChangedMsg
import com.velrerix.coreservice.robotcontrol.message.map.QrcodePoint
import com.velrerix.coreservice.robotcontrol.message.map.UslamStatusData
import com.velrerix.coreservice.robotcontrol.message.map.VirtualPathLine
import com.velrerix.coreservice.robotcontrol.message.map.VirtualWallLine
import com.velrerix.coreservice.robotcontrol.message.map.WithMd5Response
import com.velrerix.coreservice.robotcontrol.message.map.Zone
import com.velrerix.coreservice.robotcontrol.message.map.response.GetMapJsonResponse
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.decoder.JsonDecoder
import com.velrerix.coreservice.robotcontrolsdk.interfaces.BaseRobotControl
import com.velrerix.coreservice.robotcontrolsdk.interfaces.IMapService
import com.velrerix.coreservice.robotcontrolsdk.listener.IRobotCountListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnPointsChangedListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnUnsetMapListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnUslamStatusChangedListener
import com.velrerix.delivery.common.exception.CodeException
import com.velrerix.delivery.common.utils.LogUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Singleton: the private constructor leaves get() as the only way in, and it always returns the
 * one instance held by INSTANCE.
 */
class MapService private constructor() : BaseRobotControl(), IMapService {
    companion object {
        fun get(): IMapService = INSTANCE.instance
    }

    /**
     * Written inside notifyRobotCountChanged under the RobotCountNotify class lock; volatile so
     * readers on other threads see the latest count without taking that lock.
     */
    @Volatile
    private var robotCount = 0

    override fun setQrcodes(mapId: String, isRealtime: Boolean, qrcodes: List<QrcodePoint>?): AsyncTask<Boolean, CodeException> {

        val asyncTask = object : AsyncTask<Boolean, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                // The task is stored under its session id before the message is sent, so the entry
                // already exists whenever a reply for that session arrives.
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("map_name", mapId)
                jsonObj.put("isRealtime", isRealtime)
                val jsonArray = JSONArray(gsonObj.toJson(qrcodes))
                jsonObj.put("list", jsonArray)
                RobotControlManager.get().sendMsg("request_import_qrcode", sessionId, jsonObj, null)
            }

            // Cancelling drops the session entry, so a late reply no longer finds this task.
            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
        return asyncTask
    }
    override fun getZones(mapId: String): AsyncTask<List<Zone>, CodeException> {

        val asyncTask = object : AsyncTask<List<Zone>, CodeException>() {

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
        return asyncTask
    }
    override fun setZones(mapId: String, isRealtime: Boolean, zones: List<Zone>?): AsyncTask<Boolean, CodeException> {

        val asyncTask = object : AsyncTask<Boolean, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("map_name", mapId)
                jsonObj.put("isRealtime", isRealtime)
                val jsonArray = JSONArray(gsonObj.toJson(zones))
                jsonObj.put("list", jsonArray)
                RobotControlManager.get().sendMsg("request_import_zone", sessionId, jsonObj, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
        return asyncTask
    }
    override fun getNearestPathPoint(points: List<PathPoint>): AsyncTask<PathPoint, CodeException> {

        val asyncTask = object : AsyncTask<PathPoint, CodeException>() {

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
        return asyncTask
    }

    /**
     * Shares the map-building request path; the mode value is passed through unchanged.
     */
    override fun incrementalUpdateQrcodes(extraParams: ExtraParams?): AsyncTask<Boolean, CodeException> {
        return buildMap(4, extraParams)
    }

    override fun stopIncrementalUpdateQrcodes(mapId: String): AsyncTask<WithMd5Response, CodeException> {
        return stopBuildMap(true, mapId)
    }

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
        // Both push-mode calls send the same command name; only the type field and operatorType (0
        // here, 1 for set) differ.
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
    override fun isUnInit() = currUslamCode.get() == 2000
    override fun isBuildingMap() = currUslamCode.get() == 2001
    override fun isUnsetMap() = currUslamCode.get() == 2002
    override fun isUslamIdle()= currUslamCode.get() == 2006
    override fun isLocationing()= currUslamCode.get() == 2005
    /**
     * Every code that isMissLocation accepts also makes this true; 2004 is the extra case.
     */
    override fun isNeedLocation(): Boolean {
        when(currUslamCode.get()) {
            2004,
            2009,
            6010 -> {
                return true
            }
            else -> return false
        }
    }
    override fun isMissLocation()= when(currUslamCode.get()) {
        2009,
        6010 -> {
            true
        }
        else -> false
    }
    override fun isNavigating()= currUslamCode.get() == 2007

    override fun getMapJsonItems(mapId: String, type: String?): AsyncTask<GetMapJsonResponse, CodeException> {
        val asyncTask = object : AsyncTask<GetMapJsonResponse, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("map_name", mapId)
                // The type field is left out entirely when no type is given, rather than sent as
                // null.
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
        return asyncTask
    }

    override fun setMapJsonItems(mapId: String, virtualPaths: List<VirtualPathLine>?, virtualWalls: List<VirtualWallLine>?, qrcodes: List<QrcodePoint>?, zones: List<Zone>?, objects: Array<Any?>?): AsyncTask<WithMd5Response, CodeException> {
        val asyncTask = object : AsyncTask<WithMd5Response, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                RobotControlManager.get().sendMsg("request_mapjson_import_info", sessionId, MapJsonItemParser.toMapJsonItemCmdContent(mapId, virtualPaths, virtualWalls, qrcodes, zones, objects), null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
        return asyncTask
    }


    /**
     * A listener added while the current code is already 2002 is called at once, because the
     * transition notice it would otherwise wait for has already gone out.
     */
    override fun addUnsetmapListener(listener: OnUnsetMapListener?) {
        listener ?: return
        unsetMapListeners.add(listener)
        if (currUslamCode.get() == 2002) {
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
     * The unset-map notice fires only on the transition into 2002. It must be checked before
     * _doOnReceiveUslamMsg stores the new code, or the comparison would always see 2002 and never
     * fire.
     */
    override fun _onReceiveUslamMsg(code: Int, msg: Any?) {
        if (code == 2002 && currUslamCode.get() != 2002) {
            notifyUnsetMap()
        }
        // With no payload, or a payload that fails to decode, the stored status and currUslamCode
        // are left unchanged.
        msg ?: return
        var newUslamStatusData: UslamStatusData? = null
        try {
            newUslamStatusData = JsonDecoder.decode(msg, UslamStatusData::class.java) as UslamStatusData?
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        _doOnReceiveUslamMsg(code, newUslamStatusData)
    }

    /**
     * Only a change of code is recorded and announced. A message repeating the current code but
     * with a new x, y or theta is dropped, so the stored position is the one seen at the last code
     * change.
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
                // Listeners run while currUslamCodeLock is held, so a listener that waits on
                // another thread taking this lock would block.
                notifyUslamStatusChanged(code, newX, newY, newTheta)
            }
        }
    }

    override fun addOnUslamStatueChangedListener(listener: OnUslamStatusChangedListener?) {
        listener ?: return
        try {
            // A listener already present is neither added twice nor replayed the current status.
            if (uslamStatusListener.contains(listener)) {
                return
            }
            uslamStatusListener.add(listener)
            // The current status is replayed to the new listener only while the TCP link is up and
            // a real status has been received.
            if (RobotControlManager.get().isTcpConnected) {
                synchronized(currUslamCodeLock) {
                    currUslamStatusData?.let {
                        if (it.code == -9999999) {
                            // This return exits the whole method, not just the let block; the
                            // listener stays registered but gets no replay.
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
    fun notifyUslamStatusChanged(status: Int = -9999999, x: Float = 0f, y: Float = 0f, theta: Float = 0f) {
        if (uslamStatusListener == null || uslamStatusListener.isEmpty()) {
            return
        }
        // The default status is the not-received sentinel, so calling this with no arguments
        // notifies nobody.
        if (status == -9999999) {
            return
        }
        try {
            for (item in uslamStatusListener) {
                // One failing listener ends the loop, and the listeners after it miss this status.
                item?.onStatusChanged(status, x, y, theta)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun notifyUnsetMap() {
        LogUtils.d("notifyUnsetMap 00: ")
        // Locking unsetMapListeners keeps the list steady while it is walked.
        synchronized(unsetMapListeners) {
            LogUtils.d("notifyUnsetMap 111: ")
            if (unsetMapListeners == null || unsetMapListeners.list.isEmpty()) {
                return
            }
            LogUtils.d("notifyUnsetMap 55: ")
            try {
                for (item in unsetMapListeners.list) {
                    item ?: continue
                    // Each listener has its own try, so one that throws does not stop the rest
                    // from being told.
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

    override fun addPointsChangedListener(listener: OnPointsChangedListener) {
        pointsChangedListener.add(listener)
    }

    override fun removePointsChangedListener(listener: OnPointsChangedListener): Boolean {
        return pointsChangedListener.remove(listener)
    }

    override fun clearPointsChangedListener() {
        pointsChangedListener.clear()
    }

    override fun addRobotCountListener(listener: IRobotCountListener) {
        // The listener is not registered here
    }

    override fun removeRobotCountListener(listener: IRobotCountListener): Boolean {
        try {
            // An empty or missing list counts as a successful removal and returns true; an
            // exception returns false.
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

    override fun getMapIdJsonMd5(mapId: String?): AsyncTask<String, CodeException> {
        val asyncTask = object : AsyncTask<String, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                // This command keys the map as mapName, not the map_name used by the other
                // requests.
                jsonObj.put("mapName", mapId)
                RobotControlManager.get().sendMsg("request_get_map_md5", sessionId, jsonObj, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
        return asyncTask

    }

    fun notifyRobotCountChanged(count: Int = 0) {
        try {
            // The count is stored even when no listener is registered.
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



    fun notifyPointsChanged(points: List<PointsChangedMsg>) {
        // An empty batch is dropped before logging or taking the lock.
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
                // Null entries are pruned from the list while it is walked; this is safe only
                // because the walk goes through the iterator under the list's lock.
                if (item == null) {
                    iterator.remove()
                    continue
                }
                item.onPointsChanged(points)
            }
        }
    }

    /**
     * The holder object creates the service on first access to INSTANCE.
     */
    object INSTANCE {
        val instance = MapService()
    }
}
