/*
 * Sends a request to delete one logic point by its id. On start it picks a fresh session id and
 * stores itself in the map service's task table under that id. It then sends the request for that
 * id, and cancelling removes the task from the service.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrol.message.RobotMsg
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.delivery.common.exception.CodeException
import org.json.JSONArray
import org.json.JSONObject

class DelLogicPointTask(private val mapService: MapService, private val pointId: String) : AsyncTask<Boolean, CodeException>(){
    override fun onStart() {
        val sessionId = RobotMsg.newSessionId()
        // The task is stored before the message goes out, keyed by the same session id that is
        // passed to sendMsg.
        mapService.tasks[sessionId] = this
        operatorType = 1
        val jsonObj = JSONObject()
        // Gson serialises the one-element array to a JSON string such as ["p1"], and JSONArray
        // parses it back, so "list" holds a real array rather than a string.
        jsonObj.put("list", JSONArray(mapService.gsonObj.toJson(arrayOf(pointId))))
        RobotControlManager.get().sendMsg("request_del_point", sessionId, jsonObj, null)
    }

    override fun onCancel() {
        super.onCancel()
        mapService.removeTask(this)
    }

}
