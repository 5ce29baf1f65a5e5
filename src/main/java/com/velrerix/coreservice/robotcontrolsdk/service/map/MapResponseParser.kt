/*
 * Turns responses and notifications from the robot's map service into settled async tasks and
 * updates on MapService. The request parsers take a response code, the message body and the
 * pending AsyncTask. They decode the body with JsonDecoder, Gson or org.json, then resolve or
 * reject the task, often choosing the result shape from task.operatorType or
 * task.originRequestTitle. The notification parsers take the MapService directly, push decoded
 * locations, map info, QR codes and user points into it, and set its reLocating and navigating
 * flags. Success is judged through MapUtils predicates, and failures reach the caller as a
 * CodeException carrying the response code or MapConst.RESPONSE_FAIL.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import android.text.TextUtils
import com.google.gson.Gson
import com.ubtech.carbot.devconfigsdk.configs.LogConfig
import com.velrerix.coreservice.robotcontrol.message.map.Location
import com.velrerix.coreservice.robotcontrol.message.map.MapConst
import com.velrerix.coreservice.robotcontrol.message.map.MapInfo
import com.velrerix.coreservice.robotcontrol.message.map.MapOrigin
import com.velrerix.coreservice.robotcontrol.message.map.MapProgress
import com.velrerix.coreservice.robotcontrol.message.map.MapRealTimeState
import com.velrerix.coreservice.robotcontrol.message.map.Point
import com.velrerix.coreservice.robotcontrol.message.map.Pointer
import com.velrerix.coreservice.robotcontrol.message.map.PointsChangedMsg
import com.velrerix.coreservice.robotcontrol.message.map.QrcodePoint
import com.velrerix.coreservice.robotcontrol.message.map.WithMd5Response
import com.velrerix.coreservice.robotcontrol.message.map.response.MapInfoNotify
import com.velrerix.coreservice.robotcontrol.message.map.response.ResponseDownloadMap
import com.velrerix.coreservice.robotcontrol.message.map.response.ResponseGetMarker
import com.velrerix.coreservice.robotcontrol.message.map.response.ResponseMarker
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.async.ProgressiveAsyncTask
import com.velrerix.coreservice.robotcontrolsdk.decoder.JsonDecoder
import com.velrerix.delivery.common.exception.CodeException
import com.velrerix.delivery.common.utils.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 类说明：
 *
 * 应答解析
 */
class MapResponseParser(val mapService: MapService) {

    /**
     * @param markders
     * @param name    位置名称，区分大小写
     * @return 通过名称名找对应的位置；找不到返回null
     */
    fun filterByName(markders: List<ResponseMarker?>?, name: String?): ResponseMarker? {
        // A null list, or a null or empty name, returns null without scanning, because
        // TextUtils.isEmpty treats null as empty.
        if (markders == null || TextUtils.isEmpty(name)) {
            return null
        }
        // The scan is linear and the first match wins, so a later marker with the same name is
        // never returned; null entries are skipped, and the comparison is case-sensitive, so
        // "Dock" does not match "dock".
        for (marker in markders) {
            if (marker == null) continue
            if (name.equals(marker.name, ignoreCase = false)) {
                return marker
            }
        }
        return null
    }

    /**
     * 解析Mark点信息
     */
    fun parseMarker(
        responseCode: Int,
        sessionId: String?,
        errMsg: String?,
        msg: Any?,
        task: AsyncTask<*, *>?
    ) {
        // With no task there is nothing to settle, so the response is dropped.
        if (task == null) return

        // The task is already a non-null AsyncTask here, so hasResult is true whenever this line
        // runs and taskCasted holds the task under an unchecked cast that lets it take any result
        // type.
        val hasResult = task is AsyncTask<*, *>
        val taskCasted = if (hasResult) task as AsyncTask<Any, CodeException> else null

        // markers ends up null on a failure code, empty when a successful body carries no markers
        // array, and filled otherwise.
        val markers: ArrayList<ResponseMarker?>?
        if (MapUtils.isResponseSuccess(responseCode)) {

            val responseGetMarkers = JsonDecoder.decode(
                msg,
                ResponseGetMarker::class.java
            )
            // The markers field is one flat sequence in which each run of four entries is one
            // marker: name, x, y, theta, with the last three converted by toFloat.
            val markerArrs = responseGetMarkers?.markers
            if (markerArrs != null) {
                var i = 0
                val n = markerArrs.size
                markers = ArrayList(n / 3)
                // Trace with n = 10: indices 0-3 and 4-7 become two markers, then index 8 is read
                // as a name, index 9 as x, and i reaches 10, so the loop breaks and the partial
                // third group is dropped.
                while (i < n) {
                    //name
                    val name = markerArrs[i++]
                    // Each break guards the next read, so an incomplete trailing group is never
                    // added and no read goes past the end of the list.
                    if (i >= n) break

                    //x
                    val x = markerArrs[i++].toFloat()
                    if (i >= n) break

                    //y
                    val y = markerArrs[i++].toFloat()

                    if (i >= n) break

                    //theta
                    val theta = markerArrs[i++].toFloat()

                    // A marker is only added once all four fields have been read, so the list
                    // holds complete markers only.
                    markers.add(ResponseMarker(name, x, y, theta))
                }
            } else {
                markers = ArrayList(0)
            }
        } else {
            markers = null
        }

        // Operator types 0 to 3 resolve with the parsed list, type 4 resolves with true, and any
        // other operator type leaves the task unsettled. On a failure code every listed type
        // rejects, so a null list is never passed to resolve.
        when (task.operatorType) {
            0 -> {
                if (hasResult && taskCasted != null) {
                    if (MapUtils.isResponseSuccess(responseCode)) {
                        taskCasted.resolve(markers)
                    } else {
                        taskCasted.reject(CodeException(responseCode))
                    }
                }
            }
            1 -> {
                if (hasResult && taskCasted != null) {
                    if (MapUtils.isResponseSuccess(responseCode)) {
                        taskCasted.resolve(markers)
                    } else {
                        taskCasted.reject(CodeException(responseCode))
                    }
                }
            }
            2 -> {
                if (hasResult && taskCasted != null) {
                    if (MapUtils.isResponseSuccess(responseCode)) {
                        taskCasted.resolve(markers)
                    } else {
                        taskCasted.reject(CodeException(responseCode))
                    }
                }
            }
            3 -> {
                if (hasResult && taskCasted != null) {
                    if (MapUtils.isResponseSuccess(responseCode)) {
                        taskCasted.resolve(markers)
                    } else {
                        taskCasted.reject(CodeException(responseCode))
                    }
                }
            }
            4 -> {
                if (hasResult && taskCasted != null) {
                    if (MapUtils.isResponseSuccess(responseCode)) {
                        taskCasted.resolve(true)
                    } else {
                        taskCasted.reject(CodeException(responseCode))
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * 解析地图下载响应结果
     */
    fun parseDownloadMap(
        responseCode: Int,
        sessionId: String?,
        errMsg: String?,
        msg: Any?,
        task: AsyncTask<*, *>?
    ) {
        if (task == null) return

        val hasResult = task is AsyncTask<*, *>
        val taskCasted = if (hasResult) task as AsyncTask<Any, CodeException> else null

        // The url is the only field read. A success code whose body has no url is turned into a
        // RESPONSE_FAIL rejection rather than a rejection with the success code.
        if (hasResult) {
            if (MapUtils.isResponseSuccess(responseCode)) {
                val responseDownloadMapResult = JsonDecoder.decode(
                    msg,
                    ResponseDownloadMap::class.java
                )
                val url = responseDownloadMapResult?.url
                if (url == null) {
                    // The task is rejected and the method returns, so resolve below is never
                    // reached for this response.
                    taskCasted!!.reject(CodeException(MapConst.RESPONSE_FAIL))

                    return
                }
                taskCasted!!.resolve(url)
            } else {
                taskCasted!!.reject(CodeException(responseCode))
            }
        }
    }

    /**
     * 解析地图上传响应结果
     */
    fun parseUploadMap(
        responseCode: Int,
        sessionId: String?,
        errMsg: String?,
        msg: Any?,
        task: AsyncTask<*, *>?
    ) {
        if (task == null) return
        // Upload responses are decoded with the same ResponseDownloadMap shape as downloads, and
        // the task resolves with the url the body carries.
        val hasResult = task is AsyncTask<*, *>
        val taskCasted = if (hasResult) task as AsyncTask<Any, CodeException> else null
        if (hasResult) {
            if (MapUtils.isResponseSuccess(responseCode)) {
                // A body that decodes to null, or that lacks url, rejects with
                // MapConst.RESPONSE_FAIL instead of the original code.
                val responseDownloadMapResult = JsonDecoder.decode(
                    msg,
                    ResponseDownloadMap::class.java
                )
                val url = responseDownloadMapResult?.url
                if (url == null) {
                    taskCasted!!.reject(CodeException(MapConst.RESPONSE_FAIL))
                    return
                }
                taskCasted!!.resolve(url)
            } else {
                taskCasted!!.reject(CodeException(responseCode))
            }
        }
    }

    /**
     * 解析删除地图下载响应结果
     */
    fun parseDeleteMap(
        responseCode: Int,
        sessionId: String?,
        errMsg: String?,
        msg: Any?,
        task: AsyncTask<*, *>?
    ) {
        // The delete body is ignored; only the response code decides between resolving with true
        // and rejecting.
        if (task == null) return
        val hasResult = task is AsyncTask<*, *>
        val taskCasted = if (hasResult) task as AsyncTask<Any, CodeException> else null
        if (hasResult) {
            if (MapUtils.isResponseSuccess(responseCode)) {
                taskCasted!!.resolve(true)
            } else {
                taskCasted!!.reject(CodeException(responseCode))
            }
        }
    }

    // 解析建图结果
    fun parseBuildMap(
        responseCode: Int,
        sessionId: String?,
        errMsg: String?,
        msg: Any?,
        task: AsyncTask<*, *>?
    ) {
        if (task == null) return
        val hasResult = task is AsyncTask<*, *>
        val taskCasted = if (hasResult) (task as AsyncTask<Any, CodeException>) else null

        // Build-map codes are checked before operatorType. For those codes only
        // MapUtils.isSaveMappSuccess decides the outcome, whatever operation the task was created
        // for.
        if (hasResult) {
            val isBuildMapCode = MapUtils.isBuildMappCode(responseCode)
            if (isBuildMapCode) {
                if (LogConfig.enableTcpAll()) {
                    LogUtils.d(
                        "MapService",
                        "response_stop_mapping: 异步 responseCode: $responseCode"
                    )
                }
                if (MapUtils.isSaveMappSuccess(responseCode)) {
                    taskCasted!!.resolve(true)
                } else {
                    taskCasted!!.reject(CodeException(responseCode))
                }
            } else {
                // For all other codes, operator types 1 to 4 resolve with true on success and
                // reject with the code otherwise; any other operator type leaves the task pending.
                when (task.operatorType) {
                    1 -> {
                        if (MapUtils.isResponseSuccess(responseCode)) {
                            taskCasted!!.resolve(true)
                        } else {
                            taskCasted!!.reject(CodeException(responseCode))
                        }
                    }
                    2 ->
                        if (MapUtils.isResponseSuccess(responseCode)) {
                            taskCasted!!.resolve(true)
                        } else {
                            taskCasted!!.reject(CodeException(responseCode))
                        }
                    3 -> {
                        if (MapUtils.isResponseSuccess(responseCode)) {
                            taskCasted!!.resolve(true)
                        } else {
                            taskCasted!!.reject(CodeException(responseCode))
                        }
                    }
                    4 -> {
                        if (MapUtils.isResponseSuccess(responseCode)) {
                            taskCasted!!.resolve(true)
                        } else {
                            taskCasted!!.reject(CodeException(responseCode))
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    // 解析建图结果
    fun parseBuildMapResult(
        service: MapService,
        responseCode: Int,
        sessionId: String?,
        errMsg: String?,
        msg: Any?,
        task: AsyncTask<*, *>?
    ): Boolean {
        // Returns true when this method settled the task. It returns false for a null task, or
        // when the request title is neither stop-mapping nor start-mapping, and then the task is
        // left untouched.
        if (task == null) return false

        val hasResult = task is AsyncTask<*, *>
        val taskCasted: AsyncTask<Any, CodeException> = if (hasResult) (task as AsyncTask<Any, CodeException>) else return false
        // The branch is chosen by the title of the request that created the task, not by the
        // response code.
        val origin = task.originRequestTitle
        if (TextUtils.equals(
                "request_stop_mapping",
                origin
            )
        ) {
            LogUtils.d("response_mapping parseBuildMapResult from stop_build_map code: $responseCode")

            //先检查是不是异步的建图中结果
            val isBuildMapCode = MapUtils.isBuildMappCode(responseCode)
            // The md5 wrapper is built even for a non-success build code, in which case its md5
            // stays unset.
            if (isBuildMapCode) {
                //创建属性
                val withMd5Response = WithMd5Response()
                if (MapUtils.isResponseSuccess(responseCode)) {
                    //解析md5
                    val jsonObj = JSONObject(msg as String)
                    val md5 = jsonObj.optString("md5")
                    withMd5Response.md5 = md5
                }

                var isResolve = true
                // Worked cases: operatorType 1 with a build code other than 3000 rejects;
                // operatorType 2 with any build code resolves, even when the code is not a success
                // and md5 was never read.
                if (3000 != responseCode && (task.operatorType == 1 || task.operatorType == 3)) {
                    isResolve = false
                }
                if (isResolve) {
                    taskCasted.resolve(withMd5Response)
                } else {
                    taskCasted.reject(CodeException(responseCode))
                }
            } else {
                // This checks the MapService.get() instance rather than the service argument.
                // While building is still in progress, a non-build code rejects; otherwise the
                // task resolves with the md5 wrapper.
                if (MapService.get().isBuildingMap()) {
                    taskCasted.reject(CodeException(responseCode))
                } else {
                    //创建属性
                    val withMd5Response = WithMd5Response()

                    if (MapUtils.isResponseSuccess(responseCode)) {
                        //解析md5
                        val jsonObj = JSONObject(msg as String)
                        val md5 = jsonObj.optString("md5")
                        withMd5Response.md5 = md5
                    }
                    taskCasted.resolve(withMd5Response)
                }
            }
            return true
        } else if (TextUtils.equals(
                "request_mapping",
                origin
            )
        ) {
            LogUtils.d("response_mapping parseBuildMapResult from build_map code: $responseCode")

            //先检查是不是异步的建图中结果
            val isBuildMapCode = MapUtils.isBuildMappCode(responseCode)
            // This uses the same rules as the build-code branch of parseBuildMap. There is no
            // operatorType switch here, so any non-build code resolves with true on success.
            if (isBuildMapCode) {
                if (LogConfig.enableTcpAll()) {
                    LogUtils.d(
                        "MapService",
                        "response_stop_mapping: 异步 responseCode: $responseCode"
                    )
                }
                if (MapUtils.isSaveMappSuccess(responseCode)) {
                    taskCasted.resolve(true)
                } else {
                    taskCasted.reject(CodeException(responseCode))
                }
            } else {
                if (MapUtils.isResponseSuccess(responseCode)) {
                    taskCasted.resolve(true)
                } else {
                    taskCasted.reject(CodeException(responseCode))
                }
            }
            // Both mapping titles always settle the task before returning true.
            return true
        } else {
            return false
        }
    }

    // 解析停止建图结果
    fun parseStopBuildMap(
        responseCode: Int,
        sessionId: String?,
        errMsg: String?,
        msg: Any?,
        task: AsyncTask<*, *>?
    ) {
        if (task == null) return

        val hasResult = task is AsyncTask<*, *>
        val taskCasted = if (hasResult) task as AsyncTask<Any, CodeException> else null

        // Only operator types 1 and 2 are settled, with true on success or a CodeException
        // otherwise; types 0, 3, 4 and any others stay pending.
        if (hasResult) {
            //解析result
            when (task.operatorType) {
                1 ->
                    if (MapUtils.isResponseSuccess(responseCode)) {
                        taskCasted!!.resolve(true)
                    } else {
                        taskCasted!!.reject(CodeException(responseCode))
                    }
                2 -> if (MapUtils.isResponseSuccess(
                        responseCode
                    )
                ) {
                    taskCasted!!.resolve(true)
                } else {
                    taskCasted!!.reject(CodeException(responseCode))
                }
                else -> {
                }
            }
        }
    }

    // 解析点位可达
    fun parsePointReachable(
        responseCode: Int,
        sessionId: String?,
        errMsg: String?,
        msg: Any?,
        task: AsyncTask<*, *>?
    ) {
        if (task == null) return

        // Unlike the other request parsers, this one does not check hasResult; it relies on
        // taskCasted being non-null, which holds because task was checked for null above.
        val hasResult = task is AsyncTask<*, *>
        val taskCasted = if (hasResult) task as AsyncTask<Any, CodeException> else null
        if (MapUtils.isResponseSuccess(responseCode)) {
            // The body is decoded as a Pointer, and the decoded object itself becomes the task
            // result. A successful code with an undecodable body rejects with RESPONSE_FAIL.
            val locationCheck = JsonDecoder.decode(
                msg, Pointer::class.java
            )
            if (locationCheck == null) {
                taskCasted!!.reject(CodeException(MapConst.RESPONSE_FAIL))

                return
            }
            taskCasted!!.resolve(locationCheck)
        } else {
            taskCasted!!.reject(CodeException(responseCode))
        }
    }

    // 解析地图信息
    fun parseGetMapInfo(
        responseCode: Int,
        sessionId: String?,
        errMsg: String?,
        msg: Any?,
        task: AsyncTask<*, *>?
    ) {
        if (task == null) return

        val hasResult = task is AsyncTask<*, *>
        val taskCasted = if (hasResult) task as AsyncTask<Any, CodeException> else null

        if (hasResult) {
            if (MapUtils.isResponseSuccess(responseCode)) {
                // Only a String body is parsed; a body of any other type rejects with
                // RESPONSE_FAIL even on a success code.
                if (msg is String) {
                    val jsonObj = JSONObject(msg)
                    val base64 = jsonObj.optString("base64")

                    val mapInfoJsonObj = jsonObj.optJSONObject("info")
                    //mapName
                    val mapName = jsonObj.optString("map_name")
                    // optInt yields 0 when ownerId is absent, so a missing owner becomes 0 rather
                    // than an error.
                    val onwerId = jsonObj.optInt("ownerId")
                    // Both the info object and a non-empty base64 image are required before any
                    // dimension is read.
                    if (mapInfoJsonObj == null || TextUtils.isEmpty(base64)) {
                        taskCasted!!.reject(CodeException(MapConst.RESPONSE_FAIL))
                        return
                    }

                    val width = mapInfoJsonObj.optInt("width")
                    val height = mapInfoJsonObj.optInt("height")
                    val resolution = mapInfoJsonObj.optDouble("resolution")
                    val originArr = mapInfoJsonObj.optJSONArray("origin")
                    // origin must hold at least three numbers, read as x, y and theta; a shorter
                    // or missing array rejects with RESPONSE_FAIL. Width and height arrive as ints
                    // and are stored as floats.
                    if (originArr != null && originArr.length() >= 3) {
                        val originX = originArr.optDouble(0).toFloat()
                        val originY = originArr.optDouble(1).toFloat()
                        val originTheta = originArr.optDouble(2).toFloat()

                        // An MD5 digest of the base64 text is stored with the map, so the image
                        // string itself does not have to be compared.
                        val base64Md5 = MapUtils.md5(base64)
                        val mapInfo = MapInfo()
                        mapInfo.width = width.toFloat()
                        mapInfo.height = height.toFloat()
                        mapInfo.resolution = resolution.toFloat()
                        mapInfo.origin = MapOrigin(originX, originY, originTheta)
                        mapInfo.base64 = base64
                        mapInfo.base64Md5 = base64Md5
                        mapInfo.onwerId = onwerId

                        if (LogConfig.enableTcpAll()) {
                            LogUtils.d(
                                "parseGetMapInfo mapInfo md5：" + mapInfo.base64Md5 + "; mapInfo: " + mapInfo
                            )
                        }
                        taskCasted!!.resolve(mapInfo)
                    } else {
                        taskCasted!!.reject(CodeException(MapConst.RESPONSE_FAIL))
                    }
                } else {
                    taskCasted!!.reject(CodeException(MapConst.RESPONSE_FAIL))
                }
            } else {
                taskCasted!!.reject(CodeException(responseCode))
            }
        }
    }

    //解析地图实时状态信息
    /**
     * 返回实时状态，用于进行坐标转换，以及获取机器人是否在定位态。
     */
    fun parseNotifyRealState(service: MapService, responseCode: Int, msg: String?) {
        // If decoding fails, realTimeState is null: no pose is updated, location stays null, and
        // only the state switch below still runs.
        val realTimeState = JsonDecoder.decode(
            msg,
            MapRealTimeState::class.java
        )

        var location: Location? = null
        // The current location is read under the class-wide Location monitor, the same lock used
        // for the update below, so other code locking that monitor sees a consistent reference.
        val currLocation = synchronized(Location::class.java) {
            service.currLocation
        }
        var isChange = false
        // The pose is only written when MapUtils.isDiffLocation reports that it differs from the
        // stored location.
        if (realTimeState != null && MapUtils.isDiffLocation(
                currLocation,
                realTimeState.poseX.toDouble(),
                realTimeState.poseY.toDouble(),
                realTimeState.poseTheta.toDouble()
            )
        ) {  //位置变化
            synchronized(Location::class.java) {
                // The first fix creates a new Location with 0f as its middle argument. Later fixes
                // mutate the existing object in place, so every holder of service.currLocation
                // sees the new x, y and rotation.
                if (currLocation == null) {
                    location = Location(
                        Point(realTimeState.poseX, realTimeState.poseY),
                        0f,
                        realTimeState.poseTheta
                    )
                } else {
                    location = currLocation
                    //坐标在旧对象修改
                    if (location.point == null) {
                        // A Location that exists without a point gets a new Point instead of
                        // having its coordinates set.
                        location.point = Point(realTimeState.poseX, realTimeState.poseY)
                    } else {
                        //更新坐标
                        location.point!!.x = realTimeState.poseX
                        location.point!!.y = realTimeState.poseY
                    }

                    //更新朝向
                    location.rotation = realTimeState.poseTheta
                }
                isChange = true
            }
        }
        // The new location is only pushed to the service when the pose actually changed.
        if (isChange) {
            service.doSetLocationInfo(location)
        }

        // This is called on every notification, and it receives null whenever the pose did not
        // change or the state failed to decode.
        service.onGetLocation(location)

        //处理重定位
        when (responseCode) {
            // Here responseCode is a real-time state. Waiting-to-relocate, idle, lost-localization
            // and error all clear both the relocating and navigating flags.
            MapConst.REAL_WAIT_RELOCATE -> {
                service.reLocating.set(false)
                service.navigating.set(false)
            }
            MapConst.REAL_RELOCATING -> {
                // While relocating, progress and callAlways go to the relocation task only when
                // the pose changed, so a stationary robot produces no reports.
                service.reLocating.set(true)
                //更新重定位进度
                val relocateTask = service.reLocationTask
                if (relocateTask != null) {
                    if (isChange) {
                        relocateTask.report(MapProgress("location-changed"))
                        relocateTask.callAlways(responseCode, null, null)
                    }
                }
            }
            MapConst.REAL_IDLE -> {
                service.reLocating.set(false)
                service.navigating.set(false)
            }
            MapConst.REAL_NAVGATING -> {
                // Navigating sets only the navigating flag and leaves reLocating as it was;
                // progress reaches the navigation task under the same pose-change rule.
                service.navigating.set(true)
                val task: ProgressiveAsyncTask<Any, CodeException, MapProgress>? =
                    service.navigationTask
                if (task != null) {
                    if (isChange) {
                        task.report(MapProgress("location-changed"))
                        task.callAlways(responseCode, null, null)
                    }
                }
            }
            MapConst.REAL_LOCATE_LOST -> {
                service.reLocating.set(false)
                service.navigating.set(false)
            }
            MapConst.REAL_ERROR -> {
                service.reLocating.set(false)
                service.navigating.set(false)
            }
            else -> {
            }
        }
    }

    /**
     * 解析地图信息通知
     */
    fun parseNotifyMapInfo(service: MapService, responseCode: Int, msg: String?) {
        // A null or empty message is logged and ignored before Gson sees it.
        if (TextUtils.isEmpty(msg)) {
            LogUtils.d("parseNotifyMapInfo msg is emtpy：")
            return
        }

        // Gson throws on malformed JSON, and nothing here catches it, so the exception propagates
        // to the caller.
        val mapInfoNotify = Gson().fromJson(msg, MapInfoNotify::class.java)
        if (mapInfoNotify == null || mapInfoNotify.mapMetaData == null || TextUtils.isEmpty(
                mapInfoNotify.base64
            )
        ) {
            LogUtils.d("parseNotifyMapInfo mapMetaData or base64 is emtpy")
            return
        }


        //获取地图MD5值
        val base64Md5 = MapUtils.md5(mapInfoNotify.base64!!)
        // The digest is written back onto the notification object and then copied into the MapInfo
        // below.
        mapInfoNotify.base64Md5 = base64Md5

        //构建MapInfo
        val mapMetaData = mapInfoNotify.mapMetaData
        // A missing origin or pose drops the notification silently, after the MD5 has already been
        // computed.
        val origin =
            mapMetaData!!.origin ?: return
        val pose =
            origin.pose ?: return
        val mapInfo = MapInfo()
        mapInfo.width = mapMetaData.width
        mapInfo.height = mapMetaData.height
        mapInfo.resolution = mapMetaData.resolution
        mapInfo.origin = MapOrigin(pose.x, pose.y, pose.theta)
        mapInfo.base64 = mapInfoNotify.base64
        mapInfo.base64Md5 = mapInfoNotify.base64Md5

        if (LogConfig.enableTcpAll()) {
            LogUtils.d(
                "parseNotifyMapInfo mapInfo md5：" + mapInfo.base64Md5 + "; mapInfo: " + mapInfo
            )
        }
        // The map is pushed without comparing it to the current one, unlike
        // parseNotifyMapInfoInner.
        service.doSetMapInfo(mapInfo)
    }

    /**
     * 协程透传
     */
    suspend fun notifyDoSetMapInfo(
        service: MapService,
        mapInfo: MapInfo?
    ) {
        // Switches to the main dispatcher, so the caller suspends until doSetMapInfo has run
        // there.
        withContext(Dispatchers.Main) {
            service.doSetMapInfo(mapInfo)
        }
    }

    /**
     * 解析地图图像数据通知，地图信息有变化时更新
     */
    fun parseNotifyMapInfoInner(service: MapService, responseCode: Int, msg: String?) {
        val mapInfoNotify = Gson().fromJson(msg, MapInfoNotify::class.java)
        // At least one image data element is required. This variant carries imgData instead of
        // base64 and computes no MD5.
        if (mapInfoNotify == null || mapInfoNotify.mapMetaData == null || mapInfoNotify.data == null || mapInfoNotify.data!!.size < 1) {
            return
        }

        val mapMetaData = mapInfoNotify.mapMetaData
        val origin =
            mapMetaData!!.origin ?: return
        val pose =
            origin.pose ?: return
        val mapInfo = MapInfo()
        mapInfo.width = mapMetaData.width
        mapInfo.height = mapMetaData.height
        mapInfo.resolution = mapMetaData.resolution
        mapInfo.origin = MapOrigin(pose.x, pose.y, pose.theta)
        mapInfo.imgData = mapInfoNotify.data

        // The comparison and the replacement happen under one monitor, so concurrent calls of this
        // method cannot interleave between reading service.mapInfo and setting it.
        synchronized(MapInfo::class.java) {
            // The service is only updated when MapUtils.isDiffMapInfo reports a difference, so
            // repeated identical notifications cause no update.
            if (MapUtils.isDiffMapInfo(service.mapInfo, mapInfo)) {
                if (LogConfig.enableTcpAll()) {
                    LogUtils.d("parseNotifyMapInfo mapInfo isDiff")
                }
                service.doSetMapInfo(mapInfo)
            } else {
                if (LogConfig.enableTcpAll()) {
                    LogUtils.d("parseNotifyMapInfo mapInfo is same")
                }
            }
        }

    }

    //qrcode
    fun parseGetQrCode(
        responseCode: Int,
        sessionId: String?,
        errMsg: String?,
        msg: Any?,
        task: AsyncTask<*, *>?
    ) {
        if (task == null) return

        val hasResult = task is AsyncTask<*, *>
        val taskCasted = if (hasResult) task as AsyncTask<Any, CodeException> else null

        // qrCodeList stays null on a failure code and becomes an empty list when a successful body
        // decodes to null.
        var qrCodeList: List<QrcodePoint?>? = null
        val isSuccess = MapUtils.isResponseSuccess(responseCode)
        if (isSuccess) {
            val listType =
                object : com.google.gson.reflect.TypeToken<List<QrcodePoint?>?>() {
                }.type
            // The TypeToken keeps the generic List<QrcodePoint?> type at runtime, which a plain
            // class literal cannot carry; the cast back to a list is unchecked.
            qrCodeList = JsonDecoder.decode(msg, listType) as List<QrcodePoint?>?
            if (qrCodeList == null) {
                qrCodeList = ArrayList(0)
            }
        }

        // The operatorType mapping is the same as in parseMarker: types 0 to 3 resolve with the
        // list, type 4 with true, and other types stay pending.
        when (task.operatorType) {
            0 -> {
                if (hasResult && taskCasted != null) {
                    if (isSuccess) {
                        taskCasted.resolve(qrCodeList)
                    } else {
                        taskCasted.reject(CodeException(responseCode))
                    }
                }
            }
            1 -> {
                if (hasResult && taskCasted != null) {
                    if (isSuccess) {
                        taskCasted.resolve(qrCodeList)
                    } else {
                        taskCasted.reject(CodeException(responseCode))
                    }
                }
            }
            2 -> {
                if (hasResult && taskCasted != null) {
                    if (isSuccess) {
                        taskCasted.resolve(qrCodeList)
                    } else {
                        taskCasted.reject(CodeException(responseCode))
                    }
                }
            }
            3 -> {
                if (hasResult && taskCasted != null) {
                    if (isSuccess) {
                        taskCasted.resolve(qrCodeList)
                    } else {
                        taskCasted.reject(CodeException(responseCode))
                    }
                }
            }
            4 -> {
                if (hasResult && taskCasted != null) {
                    if (isSuccess) {
                        taskCasted.resolve(true)
                    } else {
                        taskCasted.reject(CodeException(responseCode))
                    }
                }
            }
            else -> {
            }
        }
    }

    //qrcode
    fun parseImportQrcode(
        responseCode: Int,
        sessionId: String?,
        errMsg: String?,
        msg: Any?,
        task: AsyncTask<*, *>?
    ) {
        if (task == null) return

        val hasResult = task is AsyncTask<*, *>
        val taskCasted = if (hasResult) task as AsyncTask<Any, CodeException> else null

        if (hasResult) {
            // Any success code resolves with true; the body is never read.
            val isSuccess = MapUtils.isResponseSuccess(responseCode)
            if (isSuccess) {
                taskCasted!!.resolve(true)
            } else {
                taskCasted!!.reject(CodeException(responseCode))
            }
        }
    }

    fun parseNotifyQrcode(
        service: MapService,
        responseCode: Int,
        msg: String?
    ) {
        // An empty message is ignored whatever the response code.
        if (TextUtils.isEmpty(msg)) {
            return
        }

        var qrCodeList: List<QrcodePoint>? = null
        val isSuccess = MapUtils.isResponseSuccess(responseCode)
        if (isSuccess) {
            val listType =
                object : com.google.gson.reflect.TypeToken<List<QrcodePoint>?>() {
                }.type
            qrCodeList =
                JsonDecoder.decode(msg, listType) as List<QrcodePoint>?
            if (qrCodeList == null) {
                qrCodeList = ArrayList(0)
            }
        }
        // On a failure code the list stays null and nothing is notified. On success even an empty
        // list is passed on, so listeners can clear their QR points.
        if (qrCodeList != null) {
            service.notifyQrcodeChanged(qrCodeList)
        }
    }

    fun parseNotifyScanToQrcode(
        service: MapService,
        responseCode: Int,
        msg: String?
    ) {
        LogUtils.d("parseNotifyScanToQrcode msg: $msg")
        if (TextUtils.isEmpty(msg)) {
            return
        }

        var qrcodePoint: QrcodePoint? = null
        // Any Throwable from decoding or indexing is caught. For example, an empty list throws at
        // index 0 and ends with nothing notified.
        try {
            val listType =
                object : com.google.gson.reflect.TypeToken<List<QrcodePoint?>?>() {
                }.type
            val qrCodeList =
                JsonDecoder.decode(msg, listType) as List<QrcodePoint?>?
            if (qrCodeList != null) {
                // Only the first entry of the decoded list is used, and it may itself be null.
                qrcodePoint = qrCodeList[0]
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            LogUtils.d("parseNotifyScanToQrcode exception: " + e.message)
        }

        LogUtils.d("parseNotifyScanToQrcode qrcode: $qrcodePoint")
        if (qrcodePoint != null) {
            service.notifyScanToQrcode(qrcodePoint)
        }
    }

    fun parseNavigationResult(
        service: MapService,
        task: AsyncTask<*, *>,
        responseCode: Int,
        sessionId: String?,
        contentObj: JSONObject?
    ): Boolean {
        val hasResult = task is AsyncTask<*, *>
        val taskCasted = if (hasResult) task as AsyncTask<Any, CodeException> else null
        // hasResult is true here, so taskCasted is the task under an unchecked cast.
        LogUtils.d("MapService parseNavigationResult notify_navigation: contentObj: " + contentObj?.toString())

        val origin = task.originRequestTitle
        // Without a content object the method returns false and the task stays untouched.
        if (contentObj != null) {
            val result = contentObj.optString("result")
            LogUtils.d("MapService parseNavigationResult notify_navigation: result： $$result responseCode： $responseCode")
            // Worked cases: a navigation task gets code 0 with result "start", so it reports began
            // and stays pending; then it gets code 0 with "finish", reports ended and resolves
            // with null; a nonzero code rejects it with that code.
            if (responseCode == 0) {
                // A cancel request that receives code 0 clears the navigating flag and rejects the
                // cancel task with the result text.
                if (TextUtils.equals("request_navigation_cancel", origin)) {
                    LogUtils.d("MapService parseNavigationResult notify_navigation: is cancel nav task, but current is naving")
                    service.navigating.set(false)
                    taskCasted!!.reject(CodeException(responseCode, result))
                    return true
                } else {
                    LogUtils.d("MapService parseNavigationResult notify_navigation: is nav task, and current naving")

                    // Every non-cancel task must be a ProgressiveAsyncTask; any other task type
                    // makes this cast throw.
                    val tempTask: ProgressiveAsyncTask<Any, CodeException, MapProgress> = task as ProgressiveAsyncTask<Any, CodeException, MapProgress>

                    if ("start" == result) {
                        LogUtils.d("MapService parseNavigationResult notify_navigation: start")
                        tempTask.report(MapProgress("began", responseCode))
                        // Returning false on "start" keeps the task pending so that the later
                        // notification can settle it.
                        return false
                    } else if ("finish" == result) {
                        LogUtils.d("MapService parseNavigationResult notify_navigation: finish")
                        service.navigating.set(false)
                        tempTask.report(MapProgress("ended", responseCode))
                        tempTask.resolve(null)
                        return true
                    } else {
                        LogUtils.d("MapService parseNavigationResult notify_navigation: else")
                        service.navigating.set(false)
                        tempTask.report(MapProgress("ended", responseCode))
                        tempTask.reject(CodeException(responseCode, result))
                        return true
                    }
                }
            } else {
                // A nonzero code on a cancel request resolves the cancel task with that code and
                // clears the navigating flag.
                if (TextUtils.equals("request_navigation_cancel", origin)) {
                    LogUtils.d("MapService parseNavigationResult notify_navigation: is cancel nav task and nav end by code: $responseCode")

                    service.navigating.set(false)
                    taskCasted!!.resolve(responseCode)
                    return true
                } else {
                    LogUtils.d("MapService parseNavigationResult notify_navigation: is nav task and nav end by code: $responseCode")

                    val tempTask: ProgressiveAsyncTask<Any, CodeException, MapProgress> =
                        task as ProgressiveAsyncTask<Any, CodeException, MapProgress>

                    LogUtils.d("MapService parseNavigationResult notify_navigation: finish")
                    service.navigating.set(false)
                    tempTask.report(MapProgress("ended", responseCode))
                    // A navigation task that ends with a nonzero code reports ended before it is
                    // rejected, so progress listeners see the end first.
                    tempTask.reject(CodeException(responseCode, result))
                    return true
                }
            }
        }
        return false
    }

    fun parseRelocateResult(
        service: MapService,
        responseCode: Int,
        sessionId: String?,
        errMsg: String?,
        msg: Any?,
        task: AsyncTask<*, *>?
    ): Boolean {
        // backResult is never set to true, so the method returns true only from the branches that
        // settle the task and false from every other path.
        var backResult = false

        val origin = task?.originRequestTitle

        val isFailCode = MapUtils.isFailCode(responseCode)

        // This branch is entered by relocate codes, by 0 and by fail codes; any other code falls
        // through to the async-start check below.
        if (MapUtils.isReLocateCode(responseCode) || responseCode == 0 || isFailCode) {
            if (task != null) {

                // The cast is unchecked, so the task is treated as taking any result value.
                val targetTask = task as AsyncTask<Any, CodeException>
                if (TextUtils.equals("request_relocate_cancel", origin)) {
                    LogUtils.d("response_relocate parseRelocateResult finish from request_relocate_cancel code: $responseCode")

                    // For a cancel request, a relocate code resolves with 0. Code 0 resolves with
                    // 0 only when the service is not locating; otherwise, as with any fail code,
                    // reLocating is set to true and the task rejects. For example, code 0 while
                    // isLocationing() is true rejects with CodeException(0).
                    if (MapUtils.isReLocateCode(responseCode)) {
                        service.reLocating.set(false)

                        targetTask.resolve(0)
                    } else {
                        if (!service.isLocationing() && !isFailCode) {
                            service.reLocating.set(false)
                            targetTask.resolve(0)
                        } else {
                            service.reLocating.set(true)
                            targetTask.reject(CodeException(responseCode))
                        }

                    }
                    return true
                } else if (TextUtils.equals("request_relocate", origin)) {
                    LogUtils.d("response_relocate parseRelocateResult finish from request_relocate code: $responseCode")
                    // A relocate request must be a ProgressiveAsyncTask, since it receives began
                    // and ended progress reports.
                    val tempTask: ProgressiveAsyncTask<Any?, CodeException, MapProgress> = task as ProgressiveAsyncTask<Any?, CodeException, MapProgress>

                    // A relocate code that is none of the listed constants and not a fail code
                    // matches no branch, so the method returns false and the task stays pending.
                    when (responseCode) {
                        0, MapConst.RELOCATE_SUCCESS -> {
                            service.reLocating.set(false)
                            tempTask.report(MapProgress("ended"))
                            // The result is service.currLocation, read directly without the
                            // Location monitor used in parseNotifyRealState.
                            tempTask.resolve(service.currLocation)
                            return true
                        }
                        MapConst.RELOCATE_FAILD -> {
                            service.reLocating.set(false)
                            tempTask.report(MapProgress("ended"))
                            // Failure and cancel both clear the relocating flag and report ended
                            // before rejecting with the service's errMsg.
                            tempTask.reject(CodeException(responseCode, errMsg))
                            return true
                        }
                        MapConst.RELOCATE_CANCEL -> {
                            service.reLocating.set(false)
                            tempTask.report(MapProgress("ended"))
                            tempTask.reject(CodeException(responseCode, errMsg))
                            return true
                        }
                        else -> if (isFailCode) {
                            service.reLocating.set(false)
                            tempTask.report(MapProgress("ended"))
                            tempTask.reject(CodeException(responseCode, errMsg))
                            return true
                        }
                    }
                }
            }
        } else if (MapUtils.isASyncSuccess(responseCode) && TextUtils.equals(
                "request_relocate",
                origin
            )
        ) {
            // An async-success code on a relocate request is the start acknowledgement rather than
            // the final result.
            LogUtils.d("response_relocate parseRelocateResult start from request_relocate code: $responseCode")

            if (task != null) {
                val tempTask: ProgressiveAsyncTask<Any?, CodeException, MapProgress> = task as ProgressiveAsyncTask<Any?, CodeException, MapProgress>
                // The relocating flag is set and began is reported, and false is returned because
                // the final outcome arrives in a later response.
                service.reLocating.set(true)
                tempTask.report(MapProgress("began"))
                return false
            }
        }

        return backResult
    }

    //点位
    fun parseNotifyPointsChanged(
        service: MapService,
        responseCode: Int,
        msg: String?
    ) {
        // An empty message is ignored before anything is logged.
        if (TextUtils.isEmpty(msg)) return
        LogUtils.d("MapService", "noitfyPointsChanged mapping_userpoints_notify: 异步 responseCode: $responseCode, msg: $msg")
        var userPointsList: List<PointsChangedMsg>? = null
        val isSuccess = MapUtils.isResponseSuccess(responseCode)
        // Only a success code with a non-empty decoded list reaches the service; a failure code or
        // an empty list is dropped without notice.
        if (isSuccess) {
            val listType =
                object : com.google.gson.reflect.TypeToken<List<PointsChangedMsg>?>() {
                }.type
            userPointsList =
                JsonDecoder.decode(msg, listType) as List<PointsChangedMsg>?
            if (userPointsList != null && !userPointsList.isEmpty()) {
                service.notifyPointsChanged(userPointsList)
            }
        }
    }
}
