/*
 * Converts map items between typed lists and the JSON used by map commands. One function packs QR
 * codes, zones, virtual paths and virtual walls into a command object under snake_case keys. Two
 * callbacks take a response code and a raw message and settle the given AsyncTask: on success they
 * resolve it with a parsed result, otherwise they reject it with a CodeException holding the code.
 * The keys the builder writes match the ones the get parser reads.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.google.gson.Gson
import com.velrerix.coreservice.robotcontrol.message.map.QrcodePoint
import com.velrerix.coreservice.robotcontrol.message.map.VirtualPathLine
import com.velrerix.coreservice.robotcontrol.message.map.VirtualWallLine
import com.velrerix.coreservice.robotcontrol.message.map.WithMd5Response
import com.velrerix.coreservice.robotcontrol.message.map.Zone
import com.velrerix.coreservice.robotcontrol.message.map.response.GetMapJsonResponse
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.decoder.JsonDecoder
import com.velrerix.coreservice.robotcontrolsdk.utils.ReflectUtils
import com.velrerix.delivery.common.exception.CodeException
import com.velrerix.delivery.common.utils.LogUtils
import org.json.JSONArray
import org.json.JSONObject

object MapJsonItemParser {

    /**
     * A null list leaves its key out, while an empty list is written as []. Gson serializes each
     * list, and the result is re-parsed into a JSONArray so it nests as an array rather than a
     * quoted string.
     */
    fun toMapJsonItemCmdContent(mapId: String, virtualPaths:List<VirtualPathLine>?, virtualWalls:List<VirtualWallLine>?, qrcodes:List<QrcodePoint>?, zones:List<Zone>?, objects:Array<out Any?>?):JSONObject {

        val gsonObj = Gson()

        val jsonObj = JSONObject()
        jsonObj.put("map_name", mapId)
        if (qrcodes != null) {
            val inArr = JSONArray(gsonObj.toJson(qrcodes))
            jsonObj.put("qrcode", inArr)
        }
        if (zones != null) {
            val inArr = JSONArray(gsonObj.toJson(zones))
            jsonObj.put("zone", inArr)
        }

        if (virtualPaths != null) {
            val inArr = JSONArray(gsonObj.toJson(virtualPaths))
            jsonObj.put("virtual_path", inArr)
        }

        if (virtualWalls != null) {
            val inArr = JSONArray(gsonObj.toJson(virtualWalls))
            jsonObj.put("virtual_wall", inArr)
        }

        return jsonObj
    }

    /**
     * The task is cast to AsyncTask<Any?, CodeException> so resolve accepts any value. Generics
     * are erased, so this cast is not checked at runtime. With a null task the callback does
     * nothing, not even parsing msg.
     */
    @Suppress("UNCHECKED_CAST")
    fun parseGetMapJsonItems(responseCode: Int, sessionId: String?, errMsg: String?, msg: Any?, task: AsyncTask<*, *>?) {

        LogUtils.d("parseGetMapJsonItems 000 msg：$msg")
        task?.let {
            val asyncTask = it as AsyncTask<Any?, CodeException>
            LogUtils.d("parseGetMapJsonItems 111 responseCode: $responseCode")
            if (MapUtils.isResponseSuccess(responseCode)) {
                LogUtils.d("parseGetMapJsonItems 222")
                // On success, msg must be a String holding a JSON object. Otherwise the cast or
                // the JSONObject constructor throws before the task is settled.
                val initJsonObj = JSONObject(msg as String)
                val backObj = GetMapJsonResponse()
                // optString yields "" when md5 is absent.
                backObj.md5 = initJsonObj.optString("md5")

                // optJSONArray returns null when the key is missing or not an array, so that field
                // of backObj stays unset instead of becoming an empty list. The same holds for
                // each of the four keys.
                var jsonArr = initJsonObj.optJSONArray("qrcode")
                jsonArr?.let {
                    val s : String = it.toString()
                    val qrcodes = JsonDecoder.decode(s, ReflectUtils.genericType<MutableList<QrcodePoint>>()) as List<QrcodePoint>?
                    backObj.qrcodes = qrcodes
                }

                jsonArr = initJsonObj.optJSONArray("zone")
                jsonArr?.let {
                    val s : String = it.toString()
                    val zones = JsonDecoder.decode(s, ReflectUtils.genericType<MutableList<Zone>>()) as List<Zone>?
                    backObj.zones = zones
                }

                jsonArr = initJsonObj.optJSONArray("virtual_path")
                LogUtils.d("parseGetMapJsonItems 333 jsonArr： $jsonArr")
                jsonArr?.let {
                    val s : String = it.toString()
                    val virtualPaths = JsonDecoder.decode(s, ReflectUtils.genericType<MutableList<VirtualPathLine>>()) as List<VirtualPathLine>?
                    backObj.virtualPaths = virtualPaths
                }

                jsonArr = initJsonObj.optJSONArray("virtual_wall")
                LogUtils.d("parseGetMapJsonItems 444 jsonArr： $jsonArr")
                jsonArr?.let {
                    val s : String = it.toString()
                    val virtualWalls = JsonDecoder.decode(s, ReflectUtils.genericType<MutableList<VirtualWallLine>>()) as List<VirtualWallLine>?
                    backObj.virtualWalls = virtualWalls
                }
                LogUtils.d("parseGetMapJsonItems 555")
                // The response is resolved only after all four keys have been tried.
                asyncTask.resolve(backObj)
            } else {
                asyncTask.reject(CodeException(responseCode))
            }
        }
    }

    /**
     * Unlike the get callback, only md5 is read from the reply, and it is wrapped together with
     * true as the success flag.
     */
    @Suppress("UNCHECKED_CAST")
    fun parseSetMapJsonItems(responseCode: Int, sessionId: String?, errMsg: String?, msg: Any?, task: AsyncTask<*, *>?) {

        if (task != null) {

            val asyncTask = task as AsyncTask<Any?, CodeException>

            if (MapUtils.isResponseSuccess(responseCode)) {

                // On success, msg must be a JSON object string. A missing md5 gives "".
                val jsonObj = JSONObject(msg as String)
                val md5 = jsonObj.optString("md5")

                asyncTask.resolve(WithMd5Response(true, md5))

            } else {
                asyncTask.reject(CodeException(responseCode))
            }
        }
    }

}
