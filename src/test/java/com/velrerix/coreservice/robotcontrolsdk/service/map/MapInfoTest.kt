/*
 * Checks how map images and metadata reach callers. A map_info_notify push reaches the listener
 * and becomes the service's current map info. getMapInfo asks for a named map and parses its
 * nested info block. The decoded image then goes through the ImageUtils save helpers into a
 * temporary file.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.velrerix.coreservice.robotcontrol.message.map.MapInfo
import com.velrerix.coreservice.robotcontrolsdk.listener.OnMapInfoChangeListener
import com.velrerix.coreservice.robotcontrolsdk.utils.ImageUtils
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** J12 map image and metadata: map_info_notify, getMapInfo, and the image helpers. */
class MapInfoTest : MapStandInTest() {

    /** A 3x2 red PNG. */
    private val png = "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg=="

    @Test
    fun mapImageAndMetadata() {
        start()
        val heard = mutableListOf<MapInfo?>()
        val listener = object : OnMapInfoChangeListener {
            override fun onMapInfoChanged(mapInfo: MapInfo?) { heard.add(mapInfo) }
        }
        map.addMapInfoChngeListener(listener)
        // Clearing right after registering drops anything the listener may receive on being added,
        // so only the pushed notification is checked.
        heard.clear()
        robot.push("map_info_notify", message =
            """{"MapMetaData":{"width":3,"height":2,"resolution":0.05,"origin":{"pose":{"x":-1.5,"y":-2.5,"theta":0.5}}},"base64":"$png"}""")
        idleUntil { heard.isNotEmpty() }
        map.removeMapInfoChngeListener(listener)
        val pushed = heard.last()!!
        // The object handed to the listener is the same instance that getCurrMapInfo returns.
        assertSame(pushed, map.getCurrMapInfo())
        assertEquals(0.05f, pushed.resolution, 1e-6f)
        assertEquals(-2.5f, pushed.origin!!.y, 1e-6f)
        // base64Md5 is computed from the base64 string with MapUtils.md5 and is 32 characters
        // long.
        assertEquals(MapUtils.md5(png), pushed.base64Md5)
        assertEquals(32, pushed.base64Md5!!.length)

        // Here origin is an array of x, y, theta, so its third value 0.25 becomes origin.theta.
        // The pushed form used a pose object instead.
        robot.queue("request_map_info", 0,
            """{"base64":"$png","map_name":"hall","ownerId":3,"info":{"width":3,"height":2,"resolution":0.1,"origin":[1.0,2.0,0.25]}}""")
        val info = settle(map.getMapInfo("hall"))
        val body = sent("request_map_info")
        assertEquals("hall", body.getString("map_name"))
        // getMapInfo always asks with isRecord true.
        assertTrue(body.getBoolean("isRecord"))
        assertEquals(3, info.onwerId)
        assertEquals(0.25f, info.origin!!.theta, 1e-6f)
        assertEquals(2f, info.height, 0f)

        val bitmap = ImageUtils.decodeBitmapFromBase64(info.base64)!!
        assertEquals(3, bitmap.width)
        assertEquals(2, bitmap.height)
        // All three save helpers write into the same temporary file, which is deleted at the end.
        val file = File.createTempFile("map", ".png")
        assertTrue(ImageUtils.saveBitmapAsPng(bitmap, file))
        assertTrue(file.length() > 0)
        assertTrue(ImageUtils.saveBitmapAsPngThumbnail(bitmap, file))
        assertTrue(ImageUtils.saveMapThumbnail(bitmap, file, false))
        file.delete()
    }
}
