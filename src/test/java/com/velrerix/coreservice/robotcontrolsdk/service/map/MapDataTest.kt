/*
 * Covers the map service's data calls. These are building and saving maps, upload and download, QR
 * codes, map JSON items, nearest path point, push mode, and the notifications that reach
 * registered listeners. Each call queues a reply, settles the task, then reads the last body sent
 * under that title through sent to check the field names. Several different methods share one
 * request title and differ only in their body keys, such as uploadMap and getDownloadInfo, or
 * startBuildMap and incrementalUpdateQrcodes. Listener tests register, push a notification, wait
 * until it arrives and remove the listener before asserting.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrol.message.map.PathPoint
import com.velrerix.coreservice.robotcontrol.message.map.PointsChangedMsg
import com.google.gson.Gson
import com.velrerix.coreservice.robotcontrol.message.map.QrcodeJsonItem
import com.velrerix.coreservice.robotcontrol.message.map.QrcodePoint
import com.velrerix.coreservice.robotcontrol.message.map.VirtualWallLine
import com.velrerix.coreservice.robotcontrolsdk.listener.IRobotCountListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnPointsChangedListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnQrcodeChangeListener
import com.velrerix.coreservice.robotcontrolsdk.listener.OnScanToQrcodeListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Map building, transfer, QR codes, map JSON, path points, push mode, robot count (J15, J16, J21-J25). */
class MapDataTest : MapStandInTest() {

    @Before
    fun started() = start()

    @Test
    fun buildAndStopMap() {
        // startBuildMap still resolves true with reply code 1001.
        robot.queue("request_mapping", 1001)
        assertTrue(settle(map.startBuildMap()))
        assertEquals(1, sent("request_mapping").getInt("mode"))
        // The session id is kept to prove that stopping the build reuses the build's session.
        val buildSession = robot.requests("request_mapping").last().getString("sessionId")
        robot.queue("request_stop_mapping", 1000)
        // Two replies are queued for request_stop_mapping. The second is delivered under the title
        // response_mapping with code 3000, and stopBuildMap settles with success after both.
        robot.queue("request_stop_mapping", 3000, title = "response_mapping")
        assertTrue(settle(map.stopBuildMap(true, "m15")).success)
        val stop = robot.requests("request_stop_mapping").last()
        assertEquals(buildSession, stop.getString("sessionId"))
        // The save flag true becomes mode 1, and the name is sent as given.
        assertEquals("1 m15", sent("request_stop_mapping").run { "${get("mode")} ${get("name")}" })
        robot.queue("request_get_reachable_point", message = """{"x":1.5,"y":2.5,"theta":0.5}""")
        assertEquals(2.5f, settle(map.pointReachable(1f, 2f, 0f)).y)
        // The requested coordinates are sent as given (y 2 from 2f), while the result takes its y
        // of 2.5 from the reply.
        assertEquals(2, sent("request_get_reachable_point").getInt("y"))
        val got = mutableListOf<PointsChangedMsg>()
        val l = object : OnPointsChangedListener {
            override fun onPointsChanged(points: List<PointsChangedMsg>) { got += points }
        }
        map.addPointsChangedListener(l)
        // The JSON keys id, pose_x and keyframe_index map to pointId, x and keyFrameIndex.
        robot.push("mapping_userpoints", message = """[{"id":"k1","pose_x":1.5,"keyframe_index":4}]""")
        idleUntil { got.isNotEmpty() }
        // The listener is removed before asserting, and single() shows the push was delivered
        // exactly once.
        map.removePointsChangedListener(l)
        assertEquals("k1 4 1.5", got.single().run { "$pointId $keyFrameIndex $x" })
    }

    @Test
    fun transferMaps() {
        robot.queue("request_upload_map", message = """{"url":"ftp://h/m16.zip"}""")
        assertEquals("ftp://h/m16.zip", settle(map.uploadMap("m16")))
        assertEquals("m16", sent("request_upload_map").getString("name"))
        // getDownloadInfo reuses request_upload_map but sends map_name instead of name. It splits
        // ftpUrl at the last slash: "/maps/m16/m16.zip" gives dir "/maps/m16" and fileName
        // "m16.zip".
        robot.queue("request_upload_map", message = """{"ftpUrl":"/maps/m16/m16.zip"}""")
        val info = settle(map.getDownloadInfo("m16"))
        assertEquals("/maps/m16 m16.zip", "${info.dir} ${info.fileName}")
        assertEquals("m16", sent("request_upload_map").getString("map_name"))
        robot.queue("request_download_map", message = """{"url":"ftp://h/d16.zip"}""")
        assertEquals("ftp://h/d16.zip", settle(map.downloadMap("m16")))
        assertEquals("m16", sent("request_download_map").getString("name"))
        // notifyUploadResult goes out under request_download_map with ownerId, map_name and
        // isDefault, and it resolves true on an empty reply.
        robot.queue("request_download_map")
        assertTrue(settle(map.notifyUploadResult(3, "m16", true)))
        val up = sent("request_download_map")
        assertEquals("3 m16 true", "${up["ownerId"]} ${up["map_name"]} ${up["isDefault"]}")
        robot.queue("request_delete_map")
        assertTrue(settle(map.deleteMap("m16")))
        robot.queue("request_delete_ftp", 1005)
        // The failure code is the reply's response code (1005). The path is sent under the
        // lowercase key ftpurl.
        assertEquals(1005, failure(map.deleteFtpFile("/maps/m16.zip")).code)
        assertEquals("/maps/m16.zip", sent("request_delete_ftp").getString("ftpurl"))
    }

    @Test
    fun qrcodes() {
        robot.queue("request_get_qrcode", message = """[{"id":"q1","x":1.0,"keyFrame_index":3}]""")
        val codes = settle(map.getQrcodes("m21"))
        // The JSON key keyFrame_index becomes keyFrameIndex.
        assertEquals(3, codes.single().keyFrameIndex)
        // The parsed q1 and a QrcodePoint("q1", 2.0) that differs in its second value collapse to
        // one entry in a hash set.
        assertEquals(1, hashSetOf(codes.single(), QrcodePoint("q1", 2.0)).size)
        // Gson writes the field back under keyFrame_index, so a parsed list serializes with the
        // same key.
        assertTrue(Gson().toJson(QrcodeJsonItem(data = codes)).contains(""""keyFrame_index":3"""))
        robot.queue("request_import_qrcode")
        assertTrue(settle(map.setQrcodes("m21", true, codes)))
        assertEquals("q1", sent("request_import_qrcode").getJSONArray("list").getJSONObject(0)["id"])
        robot.queue("request_mapping")
        assertTrue(settle(map.incrementalUpdateQrcodes()))
        // Incremental QR update reuses request_mapping with mode 4, whereas a fresh build uses
        // mode 1.
        assertEquals(4, sent("request_mapping").getInt("mode"))
        robot.queue("request_stop_mapping")
        robot.queue("request_stop_mapping", 3000, title = "response_mapping")
        assertTrue(settle(map.stopIncrementalUpdateQrcodes("m21")).success)
        // Stopping the incremental update saves with mode 1 under the given map name.
        assertEquals("1 m21", sent("request_stop_mapping").run { "${get("mode")} ${get("name")}" })
        val changed = mutableListOf<String?>()
        val scanned = mutableListOf<String?>()
        val c = object : OnQrcodeChangeListener {
            override fun onQrCodeChange(qrcodes: List<QrcodePoint>?) { qrcodes?.forEach { changed += it.id } }
        }
        val s = object : OnScanToQrcodeListener {
            override fun onScanToQrcode(qrcode: QrcodePoint) { scanned += qrcode.id }
        }
        map.addQrcodeChangeListener(c)
        map.addScanToQrcodeListener(s)
        robot.push("qrcode_map_notify", message = """[{"id":"q2"}]""")
        // Two detected codes are pushed with code 7, but the scan listener receives only scan21.
        robot.push("qrcode_detect_notify", 7, """[{"id":"scan21"},{"id":"other"}]""")
        idleUntil { changed.isNotEmpty() && scanned.isNotEmpty() }
        map.removeQrcodeChangeListener(c)
        map.removeScanToQrcodeListener(s)
        assertEquals(listOf("q2"), changed)
        assertEquals(listOf("scan21"), scanned)
    }

    @Test
    fun mapJsonItems() {
        robot.queue(
            "request_mapjson_get_info",
            message = """{"md5":"M1","qrcode":[{"id":"q"}],"zone":[{"point":[1,2]}],"virtual_path":[],"virtual_wall":[{"data":[1,2],"type":"w"}]}"""
        )
        val items = settle(map.getMapJsonItems("m22", "all"))
        // Zone "point" values become float data, so index 1 prints 2.0. The empty virtual_path
        // gives an empty list, not null.
        assertEquals("M1 q 2.0 0 w", "${items.md5} ${items.qrcodes!![0].id} ${items.zones!![0].data!![1]} ${items.virtualPaths!!.size} ${items.virtualWalls!![0].type}")
        assertEquals("m22 all", sent("request_mapjson_get_info").run { "${get("map_name")} ${get("type")}" })
        robot.queue("request_mapjson_import_info", message = """{"md5":"M2"}""")
        // A null list leaves its key out of the body, while an empty list still sends its key.
        // Here zone goes out as [] and qrcode and virtual_path are absent.
        assertEquals("M2", settle(map.setMapJsonItems("m22", null, listOf(VirtualWallLine(null, "w")), null, listOf(), null)).md5)
        val set = sent("request_mapjson_import_info")
        assertEquals("m22 w 0", "${set["map_name"]} ${set.getJSONArray("virtual_wall").getJSONObject(0)["type"]} ${set.getJSONArray("zone").length()}")
        assertFalse(set.has("qrcode") || set.has("virtual_path"))
        robot.queue("request_get_map_md5", message = """{"mapName":"m22","md5":"M3"}""")
        assertEquals("M3", settle(map.getMapIdJsonMd5("m22")))
        assertEquals("m22", sent("request_get_map_md5").getString("mapName"))
    }

    @Test
    fun nearestPathPoint() {
        robot.queue("request_path_points", message = """{"name":"n2","x":2.0,"y":3.0,"theta":1.0}""")
        // All candidate points are sent in order under "points", and the result is the point the
        // reply names.
        val p = settle(map.getNearestPathPoint(listOf(PathPoint("n1", 1f), PathPoint("n2", 2f))))
        assertEquals("n2 3.0", "${p.name} ${p.y}")
        assertEquals("n2", sent("request_path_points").getJSONArray("points").getJSONObject(1)["name"])
    }

    @Test
    fun pushMode() {
        // Both getPushMode and setPushMode use request_push_mode, told apart by type "get" or
        // "set". Each resolves to the reply's mode.
        robot.queue("request_push_mode", message = """{"type":"get","mode":"auto"}""")
        assertEquals("auto", settle(map.getPushMode()))
        assertEquals("get", sent("request_push_mode").getString("type"))
        robot.queue("request_push_mode", message = """{"type":"set","mode":"manual"}""")
        assertEquals("manual", settle(map.setPushMode("manual")))
        assertEquals("set manual", sent("request_push_mode").run { "${get("type")} ${get("mode")}" })
    }

    @Test
    fun robotCount() {
        val counts = mutableListOf<Int>()
        val l = object : IRobotCountListener {
            override fun onRobotCountChanged(count: Int) { counts += count }
        }
        map.addRobotCountListener(l)
        robot.push("android_inner_robot_count_notify", message = """{"count":3}""")
        idleUntil { counts.isNotEmpty() }
        map.removeRobotCountListener(l)
        robot.push("android_inner_robot_count_notify", message = """{"count":4}""")
        // The idle after the second push gives a removed listener a chance to fire, so the
        // single-element list proves removal works.
        idle()
        assertEquals(listOf(3), counts)
    }
}
