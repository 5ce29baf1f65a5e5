package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.ubtech.carbot.devconfigsdk.configs.LogConfig
import com.velrerix.coreservice.robotcontrol.message.ExtraParams
import com.velrerix.coreservice.robotcontrol.message.RobotMsg
import com.velrerix.coreservice.robotcontrol.message.map.Location
import com.velrerix.coreservice.robotcontrol.message.map.MapInfo
import com.velrerix.coreservice.robotcontrol.message.map.Pointer
import com.velrerix.coreservice.robotcontrol.message.map.WithMd5Response
import com.velrerix.coreservice.robotcontrol.message.map.response.ResponseMarker
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.async.interceptor.InterceptorParams
import com.velrerix.coreservice.robotcontrolsdk.async.interceptor.impl.MapConflictInterceptor
import com.velrerix.coreservice.robotcontrolsdk.interfaces.BaseRobotControl
import com.velrerix.coreservice.robotcontrolsdk.interfaces.IMapService
import com.velrerix.coreservice.robotcontrolsdk.listener.OnLocationChangeListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnLocationLossListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnMapInfoChangeListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnNavigateInitListener
import com.velrerix.delivery.common.exception.CodeException
import com.velrerix.delivery.common.utils.LogUtils
import org.json.JSONObject

public class MapService : BaseRobotControl(), IMapService {
    private var currLocation: Location? = null

    private var mapInfo: MapInfo? = null



    var buildMapSessionId: String? = null

    override fun addLocationChangeListener(listener: OnLocationChangeListener) {
        locationChangeListeners.add(listener)
        // A new listener gets the last known location at once when there is one, then gets later
        // updates.
        if (currLocation != null) {
            listener.onLocationChange(this.currLocation!!)
        }
    }

    override fun removeLocationChangeListener(listener: OnLocationChangeListener) =
        locationChangeListeners.remove(listener)

    override fun clearLocationChangeListener() = locationChangeListeners.clear()

    /**
     * The task only joins the waiting list when started and leaves it on cancel. onGetLocation
     * resolves it with the next non-null location.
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

    fun onGetLocation(location: Location?) {
        // A null location is ignored, and pending getLocation tasks stay registered until a
        // non-null one arrives.
        location ?: return
        if (LogConfig.enableTcpAll()) {
            LogUtils.d("MapService", "onGetLocation location: " + location)
        }

        getLocationListeners.apply {
            // Locking the list holder keeps adds and removes from other threads out while the list
            // is walked. Each waiting getLocation task is resolved once and then removed, so one
            // reply serves every caller waiting at that moment. Null entries are dropped without a
            // call.
            synchronized(this) {
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next() ?: run {
                        iterator.remove()
                        continue
                    }
                    item.resolve(location)
                    iterator.remove()
                }
            }
        }
    }


    override fun addMapInfoChngeListener(listener: OnMapInfoChangeListener) {
        mapInfoListeners.add(listener)
        // Replays the current map info to the new listener when it has been set.
        mapInfo?.apply { listener.onMapInfoChanged(this) }
    }

    override fun removeMapInfoChngeListener(listener: OnMapInfoChangeListener) =
        mapInfoListeners.remove(listener)

    override fun clearMapInfoChngeListener() {
        mapInfoListeners.clear()
    }

    override fun addNavigateInitListener(listener: OnNavigateInitListener) {
        navigateInitListeners.add(listener)
        // A new listener is told at once when currUslamCode holds any value other than 2000.
        // Otherwise it waits for a later callback.
        if (currUslamCode.get() != 2000) {
            listener.onNavigateInit(true)
        }
    }

    override fun removeNavigateInitListener(listener: OnNavigateInitListener) = navigateInitListeners.remove(listener)

    override fun clearNavigateInitListener() = navigateInitListeners.clear()

    override fun addLocationLossListener(listener: OnLocationLossListener) {
        locationLossListeners.add(listener)
    }


    override fun removeLocationLossListener(listener: OnLocationLossListener) = locationLossListeners.remove(listener)

    override fun clearLocationLossListener() = locationLossListeners.clear()

    /**
     * With null extraParams the interceptor keeps its default strategy, timeout and ignore flag.
     * The title is assigned again after the extra params are applied.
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


    override fun getMarks(name: String, extraParams: ExtraParams?): AsyncTask<List<ResponseMarker>, CodeException> =
        object : AsyncTask<List<ResponseMarker>, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                // The task is stored before the message is sent, so it is already in tasks when
                // anything keyed by this session id looks it up.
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
                // Drops the cancelled task from tasks after the base cancel runs.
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
            // All five marker operations send "request_marker_point". They differ only in the
            // operator field and in operatorType, here 0 for get, then 1 add, 2 changeName, 3
            // delete and 4 clear.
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

                // For a rename, the new name is recorded as the request parameter, not the old
                // one.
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
     * Unlike the marker operations, the upload, download and delete map tasks set no operatorType.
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
        }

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
        }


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
     * Builds the mapping task shared by startBuildMap, reBuildMap and updateMap.
     */
    fun buildMap(mode: Int, extraParams: ExtraParams?): AsyncTask<Boolean, CodeException> {
        // Map info and location are cleared when the task is built, not when it starts, so
        // creating the task resets them even if it never runs.
        doSetMapInfo(null)
        doSetLocationInfo(null)
        return object : AsyncTask<Boolean, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                // The id is kept so a later stopBuildMapInner can send its stop request under the
                // same session.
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
            originRequestTitle = "request_mapping"
            // Mode 1 is a new build, 2 a rebuild and 3 an update. The same value goes into the
            // request and into operatorType.
            operatorType = mode
        }
    }

    override fun reBuildMap(extraParams: ExtraParams?): AsyncTask<Boolean, CodeException> =
        buildMap(2, extraParams)

    override fun updateMap(extraParams: ExtraParams?): AsyncTask<Boolean, CodeException> =
        buildMap(3, extraParams)

    fun stopBuildMapInner(
        mode: Int,
        name: String? = null,
        extraParams: ExtraParams? = null
    ): AsyncTask<WithMd5Response, CodeException> =
        object : AsyncTask<WithMd5Response, CodeException>() {

            override fun onStart() {
                // This reuses the session id recorded by the last buildMap start so the stop
                // request shares that id, and falls back to a fresh id if no build has started in
                // this instance. With a shared id, this task replaces the build task stored under
                // the same key in tasks.
                val sessionId = buildMapSessionId ?: run {
                    RobotMsg.newSessionId()
                }
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                jsonObj.put("mode", mode)
                // The name is sent only for modes 1 and 3. stopBuildMap passes 1 when saving and 2
                // when discarding. With org.json, putting a null name removes the key, so a save
                // with a null name sends no name field.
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


    override fun stopBuildMap(
        save: Boolean,
        name: String?,
        extraParams: ExtraParams?
    ): AsyncTask<WithMd5Response, CodeException> =
        stopBuildMapInner(if (save) 1 else 2, name, extraParams)


    override fun pointReachable(x: Float, y: Float, theta: Float, extraParams: ExtraParams?): AsyncTask<Pointer, CodeException> =
        object : AsyncTask<Pointer, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this
                val jsonObj = JSONObject()
                // Floats are widened to double by JSONObject, so 0.1f goes out as
                // 0.10000000149011612. org.json rejects NaN and infinite values with a
                // JSONException.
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

    override fun getRobotLocation(extraParams: ExtraParams?): AsyncTask<Pointer, CodeException> =
        object : AsyncTask<Pointer, CodeException>() {

            override fun onStart() {
                val sessionId = RobotMsg.newSessionId()
                tasks[sessionId] = this

                // The status request carries no payload.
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

    companion object {

        fun get(): IMapService {
            return INSTANCE.instance
        }

    }
}
