package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.google.gson.Gson
import com.velrerix.coreservice.robotcontrol.message.RobotMsg
import com.velrerix.coreservice.robotcontrol.message.map.Location
import com.velrerix.coreservice.robotcontrol.message.map.MapInfo
import com.velrerix.coreservice.robotcontrol.message.map.MapProgress
import com.velrerix.coreservice.robotcontrol.message.map.NoiseArea
import com.velrerix.coreservice.robotcontrol.message.map.QrcodePoint
import com.velrerix.coreservice.robotcontrol.message.map.VirtualPathLine
import com.velrerix.coreservice.robotcontrol.message.map.VirtualWallLine
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.async.ProgressiveAsyncTask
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
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

class MapService private constructor() : BaseRobotControl(), IMapService {
    var currLocation: Location? = null
    var lastLocationUpdateTime: Long = 0
    val locationChangeListeners by lazy { SyncListWrapper<OnLocationChangeListener>() }
    val getLocationListeners by lazy { SyncListWrapper<AsyncTask<Location, CodeException>>() }
    val mapInfoListeners by lazy { SyncListWrapper<OnMapInfoChangeListener>() }
    val navigateInitListeners by lazy { SyncListWrapper<OnNavigateInitListener>() }
    val locationLossListeners by lazy { SyncListWrapper<OnLocationLossListener>() }
    val pointsChangedListener by lazy { SyncListWrapper<OnPointsChangedListener>() }
    var mapInfo: MapInfo? = null
    var reLocating = AtomicBoolean(false)
    var navigating = AtomicBoolean(false)

    @Volatile
    var isLocated = AtomicBoolean(false)
    val mapResponseParser = MapResponseParser(this)
    val mapLogicParser by lazy { MapLogicParser(this) }
    var buildMapSessionId: String? = "9277e0bf-3593-4805-8687-ac5a2c633ece"
    val gsonObj by lazy { Gson() }
    var reLocationTask: ProgressiveAsyncTask<Any, CodeException, MapProgress>? = null
    var navigationTask: ProgressiveAsyncTask<Any, CodeException, MapProgress>? = null
    override var robotConnState = AtomicInteger(-1)
    val qrcodeChangeListeners by lazy { SyncListWrapper<OnQrcodeChangeListener>() }
    var currQrcodes: List<QrcodePoint>? = null
    var lastScanToQrcode: QrcodePoint? = null
    var lastScanToQrcodeIdTime: Long = 0
    val scanToQrcodeListeners by lazy { SyncListWrapper<OnScanToQrcodeListener>() }
    val unsetMapListeners by lazy { SyncListWrapper<OnUnsetMapListener>() }
    val uslamStatusListener by lazy { CopyOnWriteArrayList<OnUslamStatusChangedListener>() }

    @Volatile
    var robotCount = 0
    val robotCountListeners by lazy { CopyOnWriteArrayList<IRobotCountListener>() }

    fun doSetMapInfo(mapInfo: MapInfo?) {
        // Locks on the MapInfo class object, so this write is serialized against every holder of
        // that same lock, inside or outside this class. getCurrMapInfo reads under the same lock.
        synchronized(MapInfo::class.java) {
            this.mapInfo = mapInfo
        }
        // Listeners are notified after the lock is released, so a listener that calls
        // getCurrMapInfo does not nest the lock. It sees the value just stored unless another
        // write lands in between.
        onMapInfoChange(mapInfo)
    }

    override fun getCurrMapInfo(): MapInfo? {
        synchronized(MapInfo::class.java) {
            return mapInfo
        }
    }


    override fun isLocated(): Boolean {
        return isLocated.get()
    }

    //region 虚拟墙接口
    override fun getVirtualWall(mapId: String): AsyncTask<List<VirtualWallLine>?, CodeException> {
        // Each call returns a fresh task, and nothing is sent until it starts. The reply is
        // matched by session id rather than by map name, so two requests for the same map stay
        // separate.
        return object : AsyncTask<List<VirtualWallLine>?, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                // The task goes into tasks before sendMsg, so a reply that arrives quickly under
                // this session id already finds it.
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("map_name", mapId)
                RobotControlManager.get().sendMsg("request_virtual_wall_list", sessionId, jsonObj, null)
            }

            override fun onCancel() {
                // Removing the task on cancel stops tasks from holding it after the caller has
                // given up on it.
                super.onCancel()
                removeTask(this)
            }
        }
    }

    override fun setVirtualWall(
        mapId: String,
        isRealtime: Boolean,
        virtualWallLines: List<VirtualWallLine>?
    ): AsyncTask<Boolean?, CodeException> {
        return object : AsyncTask<Boolean?, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("map_name", mapId)
                // The isRealtime flag is passed through unchanged beside map_name. Only the list
                // of lines is converted.
                jsonObj.put("isRealtime", isRealtime)
                // Gson yields JSON text. Wrapping that text in JSONArray makes "list" a nested
                // array rather than a quoted string.
                val jsonArray = JSONArray(gsonObj.toJson(virtualWallLines))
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
    override fun getVirtualPath(mapId: String): AsyncTask<List<VirtualPathLine>?, CodeException> {
        return object : AsyncTask<List<VirtualPathLine>?, CodeException>() {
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
    ): AsyncTask<Boolean?, CodeException> {
        return object : AsyncTask<Boolean?, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("map_name", mapId)
                jsonObj.put("isRealtime", isRealtime)
                // Same conversion as for virtual walls: the Gson output is parsed back so "list"
                // travels as an array.
                val jsonArray = JSONArray(gsonObj.toJson(virtualPathLines))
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
    ): AsyncTask<Boolean?, CodeException> {
        return object : AsyncTask<Boolean?, CodeException>() {
            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("map_name", mapId)
                // Same Gson-to-JSONArray conversion as for walls and paths, but under the key
                // "noises" instead of "list".
                val jsonArray = JSONArray(gsonObj.toJson(noises))
                jsonObj.put("noises", jsonArray)
                RobotControlManager.get().sendMsg("request_save_noise", sessionId, jsonObj, null)
            }

            override fun onCancel() {
                super.onCancel()
                removeTask(this)
            }
        }
    }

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
                // The image is sent with the noise-map request and keyed by map_name, like the
                // other calls in this region.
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

    object INSTANCE {
        /**
         * Created once, on first access to INSTANCE. JVM class initialization makes that creation
         * happen a single time, even with concurrent callers.
         */
        val instance = MapService()
    }

    companion object {
        const val TAG = "MapService"

        /**
         * Callers get the shared instance only through the IMapService interface, so members not
         * declared there are unreachable from this entry point.
         */
        fun get(): IMapService {
            return INSTANCE.instance
        }
    }
}
