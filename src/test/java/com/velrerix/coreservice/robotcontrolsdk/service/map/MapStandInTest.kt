/*
 * Base class for the map tests. start connects, starts the map service through RobotControlManager
 * and idles, after which map and svc reach the MapService singleton. watch fills a Seen with a
 * task's progress strings and always codes. sent and session read back requests the robot
 * received, and uslam pushes a SLAM state with a pose.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrol.message.map.MapProgress
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.StandInTest
import com.velrerix.coreservice.robotcontrolsdk.async.ProgressiveAsyncTask
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/** Connects, starts MapService as the program does, and records a task's progress and always codes. */
abstract class MapStandInTest : StandInTest() {

    /**
     * A getter, so every access calls MapService.get() afresh rather than keeping one captured
     * instance.
     */
    val map get() = MapService.get()
    /**
     * The same instance as map, cast to MapService; the cast throws if get() returns another
     * implementation.
     */
    val svc get() = MapService.get() as MapService

    fun start() {
        connect()
        RobotControlManager.get().startMapService()
        idle()
    }

    class Seen {
        /**
         * Copy-on-write lists let callbacks append from another thread while the test iterates
         * over them.
         */
        val progress = CopyOnWriteArrayList<String?>()
        val always = CopyOnWriteArrayList<Int>()
    }

    fun <T : ProgressiveAsyncTask<*, *, MapProgress>> T.watch(seen: Seen): T {
        progress { seen.progress.add(it.progress) }
        always { code, _, _ -> seen.always.add(code) }
        return this
    }

    /**
     * A negative index counts from the end: -1 is the latest request, -2 the one before. The
     * chosen request's message string is parsed as JSON.
     */
    fun sent(title: String, index: Int = -1): JSONObject {
        val all = robot.requests(title)
        return JSONObject(all[if (index < 0) all.size + index else index].getString("message")!!)
    }

    /**
     * The sessionId of the latest request under the title, used to aim a push at that one request.
     */
    fun session(title: String): String = robot.requests(title).last().getString("sessionId")!!

    /** Pushes uslam_status with a state code and a pose in both key sets. */
    fun uslam(code: Int, x: Float = 0f, y: Float = 0f, theta: Float = 0f) =
        robot.push("uslam_status", code,
            """{"code":$code,"x":$x,"y":$y,"theta":$theta,"pose_x":$x,"pose_y":$y,"pose_theta":$theta}""")
}
