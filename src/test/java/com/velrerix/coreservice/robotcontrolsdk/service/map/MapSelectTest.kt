/*
 * Reads the map version and chooses the active map, checking both the settled values and the
 * request bodies sent. In chooseMap, setMap and cancelSetMap both go out under request_set_map.
 * sent(title, 0) and sent(title, 1) tell the two requests apart by their order.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** J5 map version and J6 choosing the active map. */
class MapSelectTest : MapStandInTest() {

    @Test
    fun mapVersion() {
        start()
        robot.queue("request_version", 0, """{"version":"nav-5.7.1"}""")
        assertEquals("nav-5.7.1", settle(map.getMapVersion()))
        // getMapVersion sends its request with no message key.
        assertFalse(robot.requests("request_version")[0].containsKey("message"))
        robot.queue("request_version", 1004)
        assertEquals(1004, failure(map.getMapVersion()).code)
    }

    @Test
    fun chooseMap() {
        start()
        robot.queue("request_get_maplist", 1000, """{"name":["floor3","lobby"]}""")
        assertArrayEquals(arrayOf("floor3", "lobby"), settle(map.getMapList()))
        robot.queue("request_get_map", 0, """{"mode":0,"name":"lobby"}""")
        assertEquals("lobby", settle(map.getMap()))
        // setMap settles to 0 on reply 1001, while reply 1002 fails it with that code.
        robot.queue("request_set_map", 1001)
        assertEquals(0, settle(map.setMap("floor3")))
        robot.queue("request_set_map", 0)
        assertEquals(0, settle(map.cancelSetMap()))
        assertEquals("floor3", sent("request_set_map", 0).getString("name"))
        // setMap sends mode 0 with the map name; cancelSetMap sends mode 1 and no name.
        assertEquals(0, sent("request_set_map", 0).getInt("mode"))
        assertEquals(1, sent("request_set_map", 1).getInt("mode"))
        assertFalse(sent("request_set_map", 1).has("name"))
        robot.queue("request_set_map", 1002)
        assertEquals(1002, failure(map.setMap("nowhere")).code)
    }
}
