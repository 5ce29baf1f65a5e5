/*
 * Asks the robot for one logic point by its id and resolves with a LogicMapPoint. On start it
 * stores itself in the map service's task table under a new session id. It then sends a list
 * request whose "list" holds only that id. Cancelling runs the base cancel first and then removes
 * the task from the service.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrol.message.RobotMsg
import com.velrerix.coreservice.robotcontrol.message.map.LogicMapPoint
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.delivery.common.exception.CodeException
import org.json.JSONArray
import org.json.JSONObject

class GetLogicPointTask(private val mapService: MapService, private val pointId: String) : AsyncTask<LogicMapPoint, CodeException>(){
    override fun onStart() {
        val sessionId = RobotMsg.newSessionId()
        mapService.tasks[sessionId] = this
        operatorType = 1
        val jsonObj = JSONObject()
        // The id goes through Gson to a JSON array string and back into a JSONArray, so the
        // payload field is an array of one id.
        jsonObj.put("list", JSONArray(mapService.gsonObj.toJson(arrayOf(pointId))))
        RobotControlManager.get().sendMsg("request_list_point", sessionId, jsonObj, null)
    }

    override fun onCancel() {
        super.onCancel()
        // Cancelling removes the task from the service's table, so it is no longer stored there
        // once cancelled.
        mapService.removeTask(this)
    }
}
