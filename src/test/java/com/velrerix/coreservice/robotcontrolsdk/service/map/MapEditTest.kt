/*
 * Covers the map editing calls: markers, logic maps, logic points, routes and overlays such as
 * virtual walls and paths, noise areas and zones. Each call queues a reply, settles the task, then
 * checks both the parsed model fields and the keys in the body read back through sent. Several
 * reads share request_list_point and differ only in the body sent, and routes are built from that
 * same point list. The last test shows that every overlay setter sends an empty array when given a
 * null list.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrol.message.map.LogicMapInfo
import com.velrerix.coreservice.robotcontrol.message.map.LogicMapPoint
import com.velrerix.coreservice.robotcontrol.message.map.NoiseArea
import com.velrerix.coreservice.robotcontrol.message.map.VirtualPathLine
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Markers, logic maps, logic points, routes and overlays (J14, J17-J20). */
class MapEditTest : MapStandInTest() {

    @Before
    fun started() = start()

    @Test
    fun markers() {
        // Markers arrive as a flat string list with four entries each: name, x, y, theta. These
        // eight strings give two markers.
        val reply = """{"markers":["door","1.5","2","0.5","desk","3","4","1"]}"""
        robot.queue("request_marker_point", message = reply)
        val list = settle(map.getMarks("any"))
        assertEquals("get", sent("request_marker_point").getString("operator"))
        assertEquals(listOf("door", "desk"), list.map { it.name })
        assertEquals(1.5f, list[0].x)
        assertEquals(1f, list[1].theta)
        robot.queue("request_marker_point", 1000, reply)
        // changeMarkName resolves to the marker list parsed from the reply, even with code 1000.
        // It sends operator changeName with the old and new names.
        assertEquals(2, settle(map.changeMarkName("door", "gate")).size)
        val chg = sent("request_marker_point")
        assertEquals("changeName door gate", "${chg["operator"]} ${chg["name"]} ${chg["change_name"]}")
        robot.queue("request_marker_point")
        assertTrue(settle(map.clearMark()))
        assertEquals("clear", sent("request_marker_point").getString("operator"))
    }

    @Test
    fun logicMaps() {
        robot.queue("request_list_map", message = """[{"id":3,"map_name":"m17","nickname":"Hall","floor":2,"ownerId":7}]""")
        val maps = settle(map.getLogicMapList())
        // map_name maps to mapId and floor to floorNum, and ownerId is read as given.
        assertEquals("m17 2 7", maps.single().run { "$mapId $floorNum $ownerId" })
        robot.queue("request_add_map")
        assertTrue(settle(map.addLogicMap(LogicMapInfo(mapId = "m17", nickname = "Hall", mapParam = null, floorNum = 2))))
        val add = sent("request_add_map")
        // addLogicMap sends mapId under both map_name and map_file.
        assertEquals("m17 m17 2 Hall", "${add["map_name"]} ${add["map_file"]} ${add["floor"]} ${add["nickname"]}")
        robot.queue("request_get_map", message = """{"map_name":"m17","nickname":"Hall","floor":2}""")
        val one = settle(map.getLogicMap("m17"))
        assertEquals("m17 Hall 2", "${one.mapId} ${one.nickname} ${one.floorNum}")
        assertEquals("m17", sent("request_get_map").getString("map_name"))
        robot.queue("request_del_map", 1003)
        assertEquals(1003, failure(map.deleteLogicMap("m17")).code)
        assertEquals("m17", sent("request_del_map").getString("map_name"))
    }

    @Test
    fun logicPoints() {
        val body = """{"list":[{"id":5,"name":"p1","action":"stand","group_name":"g","x":1.5,"idx":2,"map_name":"m18"}]}"""
        robot.queue("request_list_point", message = body)
        val pts = settle(map.getLogicPoints("m18", "g"))
        // name maps to pointId, action to pointType and idx to index.
        assertEquals("p1 stand 2 m18", pts.single().run { "$pointId $pointType $index $mapName" })
        val ask = sent("request_list_point")
        // The list request asks for page_index 0 and filters by map_name and group_name.
        assertEquals("0 m18 g", "${ask["page_index"]} ${ask["map_name"]} ${ask["group_name"]}")
        robot.queue("request_list_point", message = body)
        assertEquals(1.5f, settle(map.getLogicPoint("p1")).x)
        // getLogicPoint reuses request_list_point, sending a list that holds only the wanted name.
        assertEquals("[\"p1\"]", sent("request_list_point").getJSONArray("list").toString())
        robot.queue("request_import_point", message = """{"md5":"ab","total":1}""")
        val saved = settle(map.saveLogicPoints("m18", true, pts))
        assertEquals("true 1 ab", "${saved.success} ${saved.total} ${saved.md5}")
        val item = sent("request_import_point").getJSONArray("list").getJSONObject(0)
        assertEquals("p1", item.getString("name"))
        // Saved points drop id and flags from each item, keeping name and the other fields.
        assertFalse(item.has("id"))
        assertFalse(item.has("flags"))
        robot.queue("request_add_point")
        assertTrue(settle(map.addLogicPoint("m18", LogicMapPoint(pointId = "p2", x = 2f))))
        val add = sent("request_add_point")
        assertEquals("p2 m18 2", "${add["name"]} ${add["map_name"]} ${add.getInt("x")}")
        robot.queue("request_del_point")
        assertTrue(settle(map.delLogicPoints(arrayOf("a", "b"))))
        assertEquals(2, sent("request_del_point").getJSONArray("list").length())
    }

    @Test
    fun routes() {
        // The entry with action "route" is the route. Its param splits on "|-|" into the point
        // names a and b, which resolve to the other entries. Only the route is returned.
        val body = """{"list":[{"name":"r1","nickname":"Loop","action":"route","param":"a|-|b"},{"name":"b"},{"name":"a"}]}"""
        robot.queue("request_list_point", message = body)
        val route = settle(map.getRoutes("m19")).single()
        // A route's id comes from the entry's name and its name from the nickname.
        assertEquals("r1 Loop [a, b]", "${route.id} ${route.name} ${route.points!!.map { it.pointId }}")
        assertEquals("m19", sent("request_list_point").getString("map_name"))
        robot.queue("request_list_point", message = body)
        assertEquals("Loop", settle(map.getRoute("m19", "r1")).name)
    }

    @Test
    fun overlays() {
        robot.queue("request_virtual_wall_list", message = """[{"data":[1,2,3,4],"type":"line"}]""")
        assertEquals(4f, settle(map.getVirtualWall("m20")).single().data!![3])
        assertEquals("m20", sent("request_virtual_wall_list").getString("map_name"))
        robot.queue("request_import_virtual_path")
        // The boolean argument of setVirtualPath is sent as isRealtime.
        assertTrue(settle(map.setVirtualPath("m20", false, listOf(VirtualPathLine(floatArrayOf(1f, 2f), "p")))))
        val path = sent("request_import_virtual_path")
        assertEquals("false p", "${path["isRealtime"]} ${path.getJSONArray("list").getJSONObject(0)["type"]}")
        robot.queue("request_noise", message = """{"list":[{"data":[1,2],"radius":0.5,"type":"n"}]}""")
        assertEquals(0.5f, settle(map.getNoise("m20")).single().radius)
        robot.queue("request_save_noise")
        assertTrue(settle(map.setNoise("m20", listOf(NoiseArea(radius = 1f)))))
        // setNoise sends its areas under "noises" rather than "list".
        assertEquals(1, sent("request_save_noise").getJSONArray("noises").length())
        robot.queue("request_save_noise_map")
        assertTrue(settle(map.setNoiseImage("m20", "QUJD")))
        assertEquals("QUJD", sent("request_save_noise_map").getString("base64"))
        robot.queue("request_get_zone", message = """[{"point":[0,0,1,1],"theta":0.5,"type":"slow","speedLimit":0.3}]""")
        val zone = settle(map.getZones("m20")).single()
        assertEquals("slow 0.3 1.0", "${zone.type} ${zone.speedLimit} ${zone.data!![3]}")
        robot.queue("request_import_zone", 1004)
        // A zone parsed from a reply can be sent back as is. The failure code is the reply's 1004.
        assertEquals(1004, failure(map.setZones("m20", true, listOf(zone))).code)
        assertEquals("slow", sent("request_import_zone").getJSONArray("list").getJSONObject(0)["type"])
    }

    @Test
    fun overlaysWithoutList() {
        // Each of these titles gets one queued reply, one per setter call below.
        val titles = listOf("request_import_virtual_wall", "request_import_virtual_path", "request_save_noise",
            "request_import_zone", "request_import_qrcode")
        titles.forEach { robot.queue(it) }
        assertTrue(settle(map.setVirtualWall("m21", true, null)))
        assertTrue(settle(map.setVirtualPath("m21", true, null)))
        assertTrue(settle(map.setNoise("m21", null)))
        assertTrue(settle(map.setZones("m21", true, null)))
        assertTrue(settle(map.setQrcodes("m21", true, null)))
        // A null list still goes out as an empty array. Noise has no "list" key, so the check
        // falls back to "noises".
        assertEquals("[] [] [] [] []", titles.joinToString(" ") { sent(it).run { optJSONArray("list") ?: getJSONArray("noises") }.toString() })
    }
}
