/*
 * Holds a dock request for a named map, with a task type and pose, and turns it into a JSON
 * object. The type field defaults to UP (0).
 */
package com.velrerix.coreservice.robotcontrol.message.map

import com.velrerix.coreservice.robotcontrol.message.map.response.Pose
import org.json.JSONObject

data class DockMsg(var type: Int = Type.UP
                   , var map_name: String
                   , var task_type: Int
                   , var pose: Pose) {

    /**
     * Nests the pose as its own object holding only x, y and theta. The request fields stay at the
     * top level, under the same snake_case keys as the properties.
     */
    fun toJsonObject() : JSONObject {
        val obj = JSONObject()
        obj.put("type", type)
        obj.put("map_name", map_name)
        obj.put("task_type", task_type)
        val posObj = JSONObject()
        posObj.put("x", pose.x)
        posObj.put("y", pose.y)
        posObj.put("theta", pose.theta)
        obj.put("pose", posObj)
        return obj
    }

    object Type {
        val UP = 0
        val DOWN = 1
        val CANCEL = -1
    }

}
