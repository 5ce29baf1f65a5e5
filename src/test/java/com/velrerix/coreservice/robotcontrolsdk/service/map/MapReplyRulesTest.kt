/*
 * Checks, one rule per test, how map jobs turn the robot's replies into results. It covers which
 * reply codes count as success and which carry through as the failure code, and what an unusable
 * reply body yields. It also covers how build-map codes settle start, rebuild, update and stop,
 * and which pushed notifications reach listeners. Each test queues a reply under a request title
 * before settling or failing the task that consumes it.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrol.message.map.PointsChangedMsg
import com.velrerix.coreservice.robotcontrol.message.map.QrcodePoint
import com.velrerix.coreservice.robotcontrolsdk.listener.OnPointsChangedListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnQrcodeChangeListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnScanToQrcodeListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The rules the map jobs rest on: reply codes, unusable bodies, build codes, repeat suppression. */
class MapReplyRulesTest : MapStandInTest() {

    /**
     * Runs before every test, so each map call below meets a connected, started MapService.
     */
    @Before
    fun started() = start()

    @Test
    fun successAndFailureCodes() {
        // Replies 0, 1000 and 1001 all settle setVirtualWall as true, while the codes used further
        // down fail their tasks.
        for (code in listOf(0, 1000, 1001)) {
            robot.queue("request_import_virtual_wall", code)
            assertTrue(settle(map.setVirtualWall("r1", true, emptyList())))
        }
        robot.queue("request_delete_map", 1002)
        assertEquals(1002, failure(map.deleteMap("r1")).code)
        // The reply code is 0 but statusCode is 1 with errMsg "busy", so the failure takes its
        // code from statusCode and its message from errMsg, giving "1 busy".
        robot.queue("request_delete_map", 0, statusCode = 1, errMsg = "busy")
        assertEquals("1 busy", failure(map.deleteMap("r1")).run { "$code $message" })
        robot.queue("request_get_map", 1004)
        assertEquals(1004, failure(map.getLogicMap("r1")).code)
        robot.queue("request_list_point", 1002)
        assertEquals(1002, failure(map.getLogicPoints("r1", null)).code)
        // getLogicPoint is answered through request_list_point like getLogicPoints, yet the same
        // 1002 reply surfaces as 1003 instead of carrying through.
        robot.queue("request_list_point", 1002)
        assertEquals(1003, failure(map.getLogicPoint("p")).code)
        robot.queue("request_marker_point", 1005)
        assertEquals(1005, failure(map.deleteMark("x")).code)
    }

    @Test
    fun unusableBodies() {
        // A body that is not JSON makes getLogicMapList resolve to an empty list rather than fail.
        robot.queue("request_list_map", message = "oops")
        assertEquals(0, settle(map.getLogicMapList()).size)
        robot.queue("request_upload_map", message = "{}")
        assertEquals(1003, failure(map.uploadMap("r2")).code)
        robot.queue("request_download_map", message = "{}")
        assertEquals(1003, failure(map.downloadMap("r2")).code)
        // getDownloadInfo is answered from a request_upload_map reply; with an empty object body
        // it fails with code 0, where uploadMap fails with 1003 on the same body.
        robot.queue("request_upload_map", message = "{}")
        assertEquals(0, failure(map.getDownloadInfo("r2")).code)
        // A reply with no body fails pointReachable with 1003.
        robot.queue("request_get_reachable_point")
        assertEquals(1003, failure(map.pointReachable(0f, 0f, 0f)).code)
        // A push-mode reply that holds only {"type":"get"} fails getPushMode with code 1.
        robot.queue("request_push_mode", message = """{"type":"get"}""")
        assertEquals(1, failure(map.getPushMode()).code)
        robot.queue("request_get_map")
        assertEquals(1003, failure(map.getLogicMap("r2")).code)
        // No listed entry matches "none", so getRoute settles to null rather than failing.
        robot.queue("request_list_point", message = """{"list":[{"name":"r","action":"route","param":"a"},{"name":"a"}]}""")
        assertNull(settle(map.getRoute("r2", "none")))
        // Of the six markers in the reply, addMark returns only "a".
        robot.queue("request_marker_point", message = """{"markers":["a","1","2","3","b","4"]}""")
        assertEquals(listOf("a"), settle(map.addMark("a")).map { it.name })
    }

    @Test
    fun buildCodes() {
        // 3001 fails startBuildMap, 3000 settles reBuildMap as true, and the rebuild request
        // carries mode 2.
        robot.queue("request_mapping", 3001)
        assertEquals(3001, failure(map.startBuildMap()).code)
        robot.queue("request_mapping", 3000)
        assertTrue(settle(map.reBuildMap()))
        assertEquals(2, sent("request_mapping").getInt("mode"))
        // updateMap is started rather than settled, so the test can wait for its request (the
        // third request_mapping) to go out and then finish it with a pushed response_mapping 1002.
        val update = map.updateMap().start()
        idleUntil { robot.requests("request_mapping").size == 3 }
        robot.push("response_mapping", 1002)
        idleUntil { !update.isPending() }
        assertEquals(1002, update.getFail().code)
        // A request_stop_mapping reply of 1004 fails the stop directly with that code.
        robot.queue("request_stop_mapping", 1004)
        assertEquals(1004, failure(map.stopBuildMap(true, "r3")).code)
        // One stopBuildMap consumes two queued replies: a plain request_stop_mapping reply, then a
        // response_mapping carrying 3002. With save true and a name, it fails with 3002.
        robot.queue("request_stop_mapping")
        robot.queue("request_stop_mapping", 3002, title = "response_mapping")
        assertEquals(3002, failure(map.stopBuildMap(true, "r3")).code)
        // The same pair of replies with save false settles successfully, and the request then
        // carries no name key.
        robot.queue("request_stop_mapping")
        robot.queue("request_stop_mapping", 3002, title = "response_mapping")
        assertTrue(settle(map.stopBuildMap(false)).success)
        assertEquals(false, sent("request_stop_mapping").has("name"))
    }

    @Test
    fun notificationFilters() {
        // The three lists keep ids in arrival order, so the asserts check both which notices
        // passed and in what order.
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
        map.addScanToQrcodeListener(s)
        map.addQrcodeChangeListener(c)
        map.addPointsChangedListener(p)
        // rep1 is pushed twice with different coordinates, yet the scan listener sees it once, so
        // a repeat with the same id is dropped.
        robot.push("qrcode_detect_notify", message = """[{"id":"rep1"}]""")
        robot.push("qrcode_detect_notify", message = """[{"id":"rep1","x":2.0}]""")
        robot.push("qrcode_detect_notify", message = """[{"id":"rep2"}]""")
        // Pushes with a non-zero code (1002, 1003) reach no listener; only the "good" entries show
        // up in changed and points.
        robot.push("qrcode_map_notify", 1002, """[{"id":"bad"}]""")
        robot.push("qrcode_map_notify", message = """[{"id":"good"}]""")
        robot.push("mapping_userpoints", 1003, """[{"id":"bad"}]""")
        robot.push("mapping_userpoints", message = """[]""")
        robot.push("mapping_userpoints", message = """[{"id":"good"}]""")
        idleUntil { scanned.size >= 2 && changed.isNotEmpty() && points.isNotEmpty() }
        // Listeners are removed before asserting, so nothing arriving late can change the lists.
        map.removeScanToQrcodeListener(s)
        map.removeQrcodeChangeListener(c)
        map.removePointsChangedListener(p)
        assertEquals(listOf("rep1", "rep2"), scanned)
        assertEquals(listOf("good"), changed)
        assertEquals(listOf("good"), points)
    }
}
