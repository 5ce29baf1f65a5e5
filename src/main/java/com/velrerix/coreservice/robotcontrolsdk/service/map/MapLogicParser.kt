/*
 * Turns map-service responses into outcomes for waiting AsyncTask objects. Each parse method
 * checks the response code with MapUtils.isResponseSuccess. On success it resolves the task with a
 * decoded payload, or with true for write-style calls. Otherwise it rejects the task with a
 * CodeException. Payloads are decoded by JsonDecoder, using Gson TypeToken types for list results,
 * except saved points, which are read with JSONObject. Logic-point results are reshaped according
 * to the task's operatorType, and route points are rebuilt into MapRoute objects by
 * logicPointsToRoutes.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import android.text.TextUtils
import android.util.ArrayMap
import com.google.gson.reflect.TypeToken
import com.velrerix.coreservice.robotcontrol.message.map.LogicMapInfo
import com.velrerix.coreservice.robotcontrol.message.map.LogicMapPoint
import com.velrerix.coreservice.robotcontrol.message.map.MapConst
import com.velrerix.coreservice.robotcontrol.message.map.MapDownloadInfo
import com.velrerix.coreservice.robotcontrol.message.map.MapRoute
import com.velrerix.coreservice.robotcontrol.message.map.VirtualPathLine
import com.velrerix.coreservice.robotcontrol.message.map.VirtualWallLine
import com.velrerix.coreservice.robotcontrol.message.map.Zone
import com.velrerix.coreservice.robotcontrol.message.map.response.GetLogicPointsResponse
import com.velrerix.coreservice.robotcontrol.message.map.response.GetNoiseResponse
import com.velrerix.coreservice.robotcontrol.message.map.response.SaveLoginPointsResponse
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.decoder.JsonDecoder
import com.velrerix.delivery.common.exception.CodeException
import java.io.File
import java.lang.reflect.Type
import org.json.JSONObject

/**
 * Every parse-prefixed method does nothing when task is null, so responses with no waiting task
 * can go through the same handlers without a separate check.
 */
class MapLogicParser(val mapService: MapService) {

  fun parseGetMapInfo(responseCode: Int, sessionId: String?, errMsg:
      String?, msg: Any?, task: AsyncTask<*, *>?) {
    if (task != null) {
      if (MapUtils.isResponseSuccess(responseCode)) {
        // A null decode result means the payload did not map onto LogicMapInfo; that case is
        // rejected with RESPONSE_FAIL even though the response code itself reported success.
        val mapInfo = JsonDecoder.decode(msg, LogicMapInfo::class.java)
        if (mapInfo != null) {
          task.resolve(mapInfo)
        } else {
          task.reject(
              CodeException(MapConst.RESPONSE_FAIL))
        }
      } else {
        // The failing response code is passed through unchanged, so callers can inspect the
        // original code on the exception.
        task.reject(CodeException(responseCode))
      }
    }
  }

  fun parseGetMapList(responseCode: Int, sessionId: String?, errMsg:
      String?, msg: Any?, task: AsyncTask<*, *>?) {
    if (task != null) {
      if (MapUtils.isResponseSuccess(responseCode)) {
        // The anonymous TypeToken subclass keeps the full generic type List<LogicMapInfo?> at
        // runtime, which the decoder needs to build elements of the right class.
        val type: Type = object : TypeToken<List<LogicMapInfo?>?>() {}.type
        var mapList: List<LogicMapInfo?>? = JsonDecoder.decode(msg, type)
        // A missing or undecodable payload becomes an empty list, so a successful map-list call
        // resolves with a non-null list.
        if (mapList == null) {
          mapList = ArrayList(0)
        }
        task.resolve(mapList)
      } else {
        task.reject(CodeException(responseCode))
      }
    }
  }

  fun parseSaveMap(responseCode: Int, sessionId: String?, errMsg:
      String?, msg: Any?, task: AsyncTask<*, *>?) {
    if (task != null) {
      if (MapUtils.isResponseSuccess(responseCode)) {
        task.resolve(true)
      } else {
        task.reject(CodeException(responseCode))
      }
    }
  }

  fun parseChgMap(responseCode: Int, sessionId: String?, errMsg:
      String?, msg: Any?, task: AsyncTask<*, *>?) {
    if (task != null) {
      if (MapUtils.isResponseSuccess(responseCode)) {
        task.resolve(true)
      } else {
        task.reject(CodeException(responseCode))
      }
    }
  }

  fun parseDelMap(responseCode: Int, sessionId: String?, errMsg:
      String?, msg: Any?, task: AsyncTask<*, *>?) {
    if (task != null) {
      if (MapUtils.isResponseSuccess(responseCode)) {
        task.resolve(true)
      } else {
        task.reject(CodeException(responseCode))
      }
    }
  }

  fun parseGetLogicPoints(responseCode: Int, sessionId: String?, errMsg:
      String?, msg: Any?, task: AsyncTask<*, *>?) {
    if (task != null) {
      if (MapUtils.isResponseSuccess(responseCode)) {
        // If decoding fails, the task is rejected with RESPONSE_FAIL and the method returns, so
        // none of the branches below ever handle a null response.
        val response = JsonDecoder.decode(msg, GetLogicPointsResponse::class.java)
            ?: run {
              if (task.operatorType == 1) {
                task.reject(
                    CodeException(MapConst.RESPONSE_FAIL))
              } else if (task.operatorType == 100) {
                task.reject(
                    CodeException(MapConst.RESPONSE_FAIL))
              } else if (task.operatorType == 101) {
                task.reject(
                    CodeException(MapConst.RESPONSE_FAIL))
              } else {
                task.reject(
                    CodeException(MapConst.RESPONSE_FAIL))
              }
              // Because run is inline, this return leaves parseGetLogicPoints itself and not just
              // the lambda.
              return
            }
        // operatorType selects the result shape: 1 gives the first point, 100 gives every route,
        // 101 gives one route matched by id, and any other value gives the raw point list.
        if (task.operatorType == 1) {
          var point: LogicMapPoint? = null
          if (response.list != null && !response.list.isEmpty()) {
            // Only the first element is used; for example, a list of three points resolves with
            // the first, and a missing or empty list resolves with null.
            point = response.list.get(0)
          }
          task.resolve(point)
        } else if (task.operatorType == 100) {
          var routes: List<MapRoute?>? = null
          if (response.list != null && !response.list.isEmpty()) {
            // When the list is missing or empty, routes stays null rather than becoming an empty
            // list, and the task resolves with null.
            routes = logicPointsToRoutes(response.list)
          }
          task.resolve(routes)
        } else if (task.operatorType == 101) {
          // find route and return, 这里注意, 底层所有响应都没有抛出参数, 无法直接解析, 这个请求在task中配置了外部参数
          var routes: List<MapRoute?>? = null
          if (response.list != null && !response.list.isEmpty()) {
            routes = logicPointsToRoutes(response.list)
          }
          var route: MapRoute? = null
          // The route id is expected as a String in originRequestParam; a param of any other type
          // leaves route null, and the task resolves with null.
          if (task.originRequestParam != null && task.originRequestParam is String) {
            if (routes != null && !routes.isEmpty()) {
              val routeId = task.originRequestParam as String
              for (mapRoute in routes) {
                // The first route whose id equals routeId wins, and later duplicates are ignored;
                // a route with a null id never matches.
                if (mapRoute != null && routeId.equals(mapRoute.id)) {
                  route = mapRoute
                  break
                }
              }
              // 没找到, 不作处理, 即看成功, 也没有结果, 上层应用按情况自行判断
            }
          }
          task.resolve(route)
        } else {
          task.resolve(response.list)
        }
      } else if (task.operatorType == 1) {
        task.reject(
            CodeException(MapConst.RESPONSE_FAIL))
      } else if (task.operatorType == 100) {
        task.reject(
            CodeException(MapConst.RESPONSE_FAIL))
      } else if (task.operatorType == 101) {
        task.reject(
            CodeException(MapConst.RESPONSE_FAIL))
      } else {
        task.reject(CodeException(responseCode))
      }
    }
  }

  /**
   * 转换逻辑点为路线
   */
  fun logicPointsToRoutes(logicPoints: List<LogicMapPoint?>?): ArrayList<MapRoute> {
    // Always returns a list, possibly empty, so callers need no null check.
    val routes: ArrayList<MapRoute> = ArrayList()
    var routePoints: ArrayList<LogicMapPoint?> = ArrayList()
    if (logicPoints == null || logicPoints.isEmpty()) {
      return routes
    }
    // mapping
    val itemMaps: ArrayMap<String?, LogicMapPoint?> = ArrayMap()
    for (mapPoint in logicPoints) {
      if (mapPoint != null) {
        // Points are split into route points, which have pointType "route", and item points keyed
        // by pointId; items with a null pointId are dropped, and a later item with the same
        // pointId replaces the earlier one.
        if ("route" == mapPoint.pointType) {
          // it is route
          routePoints.add(mapPoint)
        } else if (mapPoint.pointId != null) {
          itemMaps.put(mapPoint.pointId, mapPoint)
        }
      }
    }
    // A route can only be built when there are both route points and items to look up.
    if (routePoints.isEmpty() || itemMaps.isEmpty()) {
      // no routes, or route has no item
      return routes
    }
    // A regex matching the literal separator |-|; for example, params "a|-|b|-|c" splits into the
    // ids a, b and c.
    val splitSlot = "\\|\\-\\|"
    for (mapPoint in routePoints) {
      if (mapPoint != null) {
        val params: String? = mapPoint.params
        if (!TextUtils.isEmpty(params)) {
          // The earlier isEmpty check guarantees params is non-null here. Adjacent separators
          // produce empty ids such as "a|-||-|b" → a, "", b, and the empty ones are skipped below.
          val itemIds = params!!.split(splitSlot.toRegex()).toTypedArray()
          if (itemIds.isNotEmpty()) {
            val routeItems: ArrayList<LogicMapPoint> = ArrayList(
                itemIds.size)
            for (itemId in itemIds) {
              if (TextUtils.isEmpty(itemId)) {
                continue
              }
              // Ids missing from itemMaps are dropped silently, so params "a|-|x" with only a
              // known yields a route holding just a. Item order follows params, and a repeated id
              // adds the same point twice.
              val point = itemMaps[itemId]
              if (point != null) {
                routeItems.add(point)
              }
            }
            // The route is added even when none of its ids resolved, giving a MapRoute with an
            // empty item list; its id and name come from the route point.
            routes.add(
                MapRoute(mapPoint.pointId, mapPoint.nickname, routeItems)
            )
          }
        }
      }
    }
    return routes
  }

  fun parseSavePoints(responseCode: Int, sessionId: String?, errMsg:
      String?, msg: Any?, task: AsyncTask<*, *>?) {
    if (task != null) {
      if (MapUtils.isResponseSuccess(responseCode)) {
        // The payload must be a JSON string. Missing md5 or total keys fall back to the optString
        // and optInt defaults instead of throwing.
        val jsonObj = JSONObject(msg as String)
        val md5 = jsonObj.optString("md5")
        val total = jsonObj.optInt("total")
        // The success flag is fixed at true, because this branch is reached only on a successful
        // response code.
        val saveLoginPointsResponse = SaveLoginPointsResponse(true, total, md5)
        task.resolve(saveLoginPointsResponse)
      } else {
        task.reject(CodeException(responseCode))
      }
    }
  }

  fun parseAddPoints(responseCode: Int, sessionId: String?, errMsg:
      String?, msg: Any?, task: AsyncTask<*, *>?) {
    if (task != null) {
      if (MapUtils.isResponseSuccess(responseCode)) {
        task.resolve(true)
      } else {
        task.reject(CodeException(responseCode))
      }
    }
  }

  fun parseChgPoints(responseCode: Int, sessionId: String?, errMsg:
      String?, msg: Any?, task: AsyncTask<*, *>?) {
    if (task != null) {
      if (MapUtils.isResponseSuccess(responseCode)) {
        task.resolve(true)
      } else {
        task.reject(CodeException(responseCode))
      }
    }
  }

  fun parseDelPoints(responseCode: Int, sessionId: String?, errMsg:
      String?, msg: Any?, task: AsyncTask<*, *>?) {
    if (task != null) {
      if (MapUtils.isResponseSuccess(responseCode)) {
        task.resolve(true)
      } else {
        task.reject(CodeException(responseCode))
      }
    }
  }

  fun parseGetDownloadInfo(responseCode: Int, sessionId: String?, errMsg:
      String?, msg: Any?, task: AsyncTask<*, *>?) {
    if (task != null) {
      if (MapUtils.isResponseSuccess(responseCode)) {
        val info = JsonDecoder.decode(msg, MapDownloadInfo::class.java)
        // A missing URL is rejected with the success response code plus a message, so callers
        // cannot tell it apart from other cases by the code alone.
        if (info == null || TextUtils.isEmpty(info.ftpUrl)) {
          task.reject(
              CodeException(responseCode, "no download url or url is empty")
          )
        } else {
          val urlPath: String = info.ftpUrl!!
          // 解析文件名和目录
          val index = urlPath.lastIndexOf(File.separatorChar)
          val len = urlPath.length
          if (index >= 0 && index < len) {
            info.dir = urlPath.substring(0, index)
            if (index + 1 < len) {
              info.fileName = urlPath.substring(index + 1)
            }
          }
          task.resolve(info)
        }
      } else {
        task.reject(CodeException(responseCode))
      }
    }
  }

  fun parseNotifyUploadResultInfo(responseCode: Int, sessionId: String?, errMsg:
      String?, msg: Any?, task: AsyncTask<*, *>?) {
    if (task != null) {
      if (MapUtils.isResponseSuccess(responseCode)) {
        task.resolve(true)
      } else {
        task.reject(CodeException(responseCode))
      }
    }
  }

  fun parseGetVirtualWall(responseCode: Int, sessionId: String?, errMsg:
      String?, msg: Any?, task: AsyncTask<*, *>?) {
    if (task != null) {
      if (MapUtils.isResponseSuccess(responseCode)) {
        val type: Type = object : TypeToken<List<VirtualWallLine?>?>() {}.type
        // A null decode result is resolved as is, unlike the map list, which substitutes an empty
        // list.
        val list: List<VirtualWallLine?>? = JsonDecoder.decode(msg, type)
        task.resolve(list)
      } else {
        task.reject(CodeException(responseCode))
      }
    }
  }

  fun parseSetVirtualWall(responseCode: Int, sessionId: String?, errMsg:
      String?, msg: Any?, task: AsyncTask<*, *>?) {
    if (task != null) {
      if (MapUtils.isResponseSuccess(responseCode)) {
        task.resolve(true)
      } else {
        task.reject(CodeException(responseCode))
      }
    }
  }

  fun parseGetVirtualPath(responseCode: Int, sessionId: String?, errMsg:
      String?, msg: Any?, task: AsyncTask<*, *>?) {
    if (task != null) {
      if (MapUtils.isResponseSuccess(responseCode)) {
        val type: Type = object : TypeToken<List<VirtualPathLine?>?>() {}.type
        // A null decode result is resolved unchanged, so callers must handle a null path list.
        val list: List<VirtualPathLine?>? = JsonDecoder.decode(msg, type)
        task.resolve(list)
      } else {
        task.reject(CodeException(responseCode))
      }
    }
  }

  fun parseSetVirtualPath(responseCode: Int, sessionId: String?, errMsg:
      String?, msg: Any?, task: AsyncTask<*, *>?) {
    if (task != null) {
      if (MapUtils.isResponseSuccess(responseCode)) {
        task.resolve(true)
      } else {
        task.reject(CodeException(responseCode))
      }
    }
  }

  fun parseGetNoise(responseCode: Int, sessionId: String?, errMsg:
      String?, msg: Any?, task: AsyncTask<*, *>?) {
    if (task != null) {
      if (MapUtils.isResponseSuccess(responseCode)) {
        val result = JsonDecoder.decode(msg, GetNoiseResponse::class.java)
        // A payload that does not decode resolves the task with null instead of rejecting it.
        val list = if (result == null) null else result.list
        task.resolve(list)
      } else {
        task.reject(CodeException(responseCode))
      }
    }
  }

  fun parseSetNoise(responseCode: Int, sessionId: String?, errMsg:
      String?, msg: Any?, task: AsyncTask<*, *>?) {
    if (task != null) {
      if (MapUtils.isResponseSuccess(responseCode)) {
        task.resolve(true)
      } else {
        task.reject(CodeException(responseCode))
      }
    }
  }

  fun parseSetMapImg(responseCode: Int, sessionId: String?, errMsg:
      String?, msg: Any?, task: AsyncTask<*, *>?) {
    if (task != null) {
      if (MapUtils.isResponseSuccess(responseCode)) {
        task.resolve(true)
      } else {
        task.reject(CodeException(responseCode))
      }
    }
  }

  fun parseDeleteFtpFile(responseCode: Int, sessionId: String?, errMsg:
      String?, msg: Any?, task: AsyncTask<*, *>?) {
    if (task != null) {
      if (MapUtils.isResponseSuccess(responseCode)) {
        task.resolve(true)
      } else {
        task.reject(CodeException(responseCode))
      }
    }
  }

  /**
   * A shared handler for calls whose success carries no payload; it resolves true without reading
   * msg.
   */
  fun parseBooleanResult(responseCode: Int, sessionId: String?, errMsg:
      String?, msg: Any?, task: AsyncTask<*, *>?) {
    if (task != null) {
      if (MapUtils.isResponseSuccess(responseCode)) {
        task.resolve(true)
      } else {
        task.reject(CodeException(responseCode))
      }
    }
  }

  fun parseGetZones(responseCode: Int, sessionId: String?, errMsg:
      String?, msg: Any?, task: AsyncTask<*, *>?) {
    if (task != null) {
      if (MapUtils.isResponseSuccess(responseCode)) {
        val type: Type = object : TypeToken<List<Zone?>?>() {}.type
        // Zones decode into a list that may be null, and the null is passed to the task unchanged.
        val list: List<Zone?>? = JsonDecoder.decode(msg, type)
        task.resolve(list)
      } else {
        task.reject(CodeException(responseCode))
      }
    }
  }
}
