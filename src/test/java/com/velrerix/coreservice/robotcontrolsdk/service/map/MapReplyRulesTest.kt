package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrol.message.map.PointsChangedMsg
import com.velrerix.coreservice.robotcontrol.message.map.QrcodePoint
import com.velrerix.coreservice.robotcontrol.service.RobotControlServiceStandIn
import com.velrerix.coreservice.robotcontrolsdk.RobotControlManager
import com.velrerix.coreservice.robotcontrolsdk.StandInTest
import com.velrerix.coreservice.robotcontrolsdk.listener.OnPointsChangedListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnQrcodeChangeListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnScanToQrcodeListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

private fun RobotControlServiceStandIn.sent(title: String) = JSONObject(requests(title).last().getString("message"))

/** The rules the map jobs rest on: reply codes, unusable bodies, build codes, repeat suppression. */
class MapReplyRulesTest : StandInTest() {
    val ms = MapService.get()

    @Before
    fun start() {
        connect()
        RobotControlManager.get().startMapService()
        idle()
    }

    @Test
    fun successAndFailureCodes() {
        for (code in listOf(0, 1000, 1001)) {
            robot.queue("request_import_virtual_wall", code)
            assertTrue(settle(ms.setVirtualWall("r1", true, emptyList())))
        }
        robot.queue("request_delete_map", 1002)
        assertEquals(1002, failure(ms.deleteMap("r1")).code)
        robot.queue("request_delete_map", 0, statusCode = 1, errMsg = "busy")
        assertEquals("1 busy", failure(ms.deleteMap("r1")).run { "$code $message" })
        robot.queue("request_get_map", 1004)
        assertEquals(1004, failure(ms.getLogicMap("r1")).code)
        robot.queue("request_list_point", 1002)
        assertEquals(1002, failure(ms.getLogicPoints("r1", null)).code)
        robot.queue("request_list_point", 1002)
        assertEquals(1003, failure(ms.getLogicPoint("p")).code)
        robot.queue("request_marker_point", 1005)
        assertEquals(1005, failure(ms.deleteMark("x")).code)
    }

    @Test
    fun unusableBodies() {
        robot.queue("request_list_map", message = "oops")
        assertEquals(0, settle(ms.getLogicMapList()).size)
        robot.queue("request_upload_map", message = "{}")
        assertEquals(1003, failure(ms.uploadMap("r2")).code)
        robot.queue("request_download_map", message = "{}")
        assertEquals(1003, failure(ms.downloadMap("r2")).code)
        robot.queue("request_upload_map", message = "{}")
        assertEquals(0, failure(ms.getDownloadInfo("r2")).code)
        robot.queue("request_get_reachable_point")
        assertEquals(1003, failure(ms.pointReachable(0f, 0f, 0f)).code)
        robot.queue("request_push_mode", message = """{"type":"get"}""")
        assertEquals(1, failure(ms.getPushMode()).code)
        robot.queue("request_get_map")
        assertEquals(1003, failure(ms.getLogicMap("r2")).code)
        robot.queue("request_list_point", message = """{"list":[{"name":"r","action":"route","param":"a"},{"name":"a"}]}""")
        assertNull(settle(ms.getRoute("r2", "none")))
        robot.queue("request_marker_point", message = """{"markers":["a","1","2","3","b","4"]}""")
        assertEquals(listOf("a"), settle(ms.addMark("a")).map { it.name })
    }

    @Test
    fun buildCodes() {
        robot.queue("request_mapping", 3001)
        assertEquals(3001, failure(ms.startBuildMap()).code)
        robot.queue("request_mapping", 3000)
        assertTrue(settle(ms.reBuildMap()))
        assertEquals(2, robot.sent("request_mapping").getInt("mode"))
        val update = ms.updateMap().start()
        idleUntil { robot.requests("request_mapping").size == 3 }
        robot.push("response_mapping", 1002)
        idleUntil { !update.isPending() }
        assertEquals(1002, update.getFail().code)
        robot.queue("request_stop_mapping", 1004)
        assertEquals(1004, failure(ms.stopBuildMap(true, "r3")).code)
        robot.queue("request_stop_mapping")
        robot.queue("request_stop_mapping", 3002, title = "response_mapping")
        assertEquals(3002, failure(ms.stopBuildMap(true, "r3")).code)
        robot.queue("request_stop_mapping")
        robot.queue("request_stop_mapping", 3002, title = "response_mapping")
        assertTrue(settle(ms.stopBuildMap(false)).success)
        assertEquals(false, robot.sent("request_stop_mapping").has("name"))
    }

    @Test
    fun notificationFilters() {
        val scanned = mutableListOf<String?>()
        val changed = mutableListOf<String?>()
        val points = mutableListOf<String?>()
        val s = object : OnScanToQrcodeListener {
            override fun onScanToQrcode(qrcode: QrcodePoint) { scanned += qrcode.id }
        }
        val c = object : OnQrcodeChangeListener {
            override fun onQrCodeChange(qrcodes: List<QrcodePoint>?) { qrcodes?.forEach { changed += it.id } }
        }
        val p = object : OnPointsChangedListener {
            override fun onPointsChanged(list: List<PointsChangedMsg>) { list.forEach { points += it.pointId } }
        }
        ms.addScanToQrcodeListener(s)
        ms.addQrcodeChangeListener(c)
        ms.addPointsChangedListener(p)
        robot.push("qrcode_detect_notify", message = """[{"id":"rep1"}]""")
        robot.push("qrcode_detect_notify", message = """[{"id":"rep1","x":2.0}]""")
        robot.push("qrcode_detect_notify", message = """[{"id":"rep2"}]""")
        robot.push("qrcode_map_notify", 1002, """[{"id":"bad"}]""")
        robot.push("qrcode_map_notify", message = """[{"id":"good"}]""")
        robot.push("mapping_userpoints", 1003, """[{"id":"bad"}]""")
        robot.push("mapping_userpoints", message = """[]""")
        robot.push("mapping_userpoints", message = """[{"id":"good"}]""")
        idleUntil { scanned.size >= 2 && changed.isNotEmpty() && points.isNotEmpty() }
        ms.removeScanToQrcodeListener(s)
        ms.removeQrcodeChangeListener(c)
        ms.removePointsChangedListener(p)
        assertEquals(listOf("rep1", "rep2"), scanned)
        assertEquals(listOf("good"), changed)
        assertEquals(listOf("good"), points)
    }
}
