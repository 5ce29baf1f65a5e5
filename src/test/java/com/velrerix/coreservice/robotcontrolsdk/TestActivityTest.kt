/*
 * Launches TestActivity, then pushes one battery, warning, location and map notification, plus a
 * connected title. It waits until the tv_msg text names every callback the screen logs. The final
 * asserts report by name any callback line that never appeared.
 */
package com.velrerix.coreservice.robotcontrolsdk

import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The start: TestActivity against the stand-in core service, printing what the robot reports. */
class TestActivityTest : StandInTest() {

    @Test
    fun screenShowsWhatTheRobotReports() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        idle()
        robot.push("notify_battery_info", message = """{"soc":86,"voltage":25600,"temperature":31,"operate_state":0}""")
        robot.push("notify_warn_info", message = """{"type":"temperature","msg":"motor hot","value":71}""")
        robot.push("uslam_status", 2006, """{"code":2006,"x":1.5,"y":-0.5,"theta":0.3,"pose_x":1.5,"pose_y":-0.5,"pose_theta":0.3}""")
        robot.push(
            "map_info_notify",
            message = """{"MapMetaData":{"width":400,"height":300,"resolution":0.05,"origin":{"pose":{"x":-10.0,"y":-7.5,"theta":0.0}}},"base64":"iVBORw0KGgo="}"""
        )
        robot.push("response_tcp_state_con_ed")
        val tv = activity.findViewById<TextView>(R.id.tv_msg)
        val lines = listOf("onBatteryChange", "onReceiveWarmInfo", "onLocationChange", "onMapInfoChanged", "onRobotConnected")
        // The result of idleUntil is ignored, so a timeout still ends in the per-line asserts that
        // name what is missing.
        idleUntil { lines.all { tv.text.contains(it) } }
        println(tv.text)
        lines.forEach { assertTrue("$it missing", tv.text.contains(it)) }
    }
}
