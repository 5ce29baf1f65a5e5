/*
 * Reads the total mileage through OdomService. It checks the value parsed from a
 * request_get_dbconfig reply and the request body that names total_odom. The cast in odom gives a
 * typed AsyncTask, so settle and failure can read a Float and a CodeException.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.odom

import com.velrerix.coreservice.robotcontrolsdk.StandInTest
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.delivery.common.exception.CodeException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

/** J45: total mileage through request_get_dbconfig. */
class OdomServiceTest : StandInTest() {

    /**
     * The cast is unchecked at runtime, so a task of another type would fail only when its value
     * or failure is read.
     */
    @Suppress("UNCHECKED_CAST")
    private fun odom() = OdomService.get().getOdom() as AsyncTask<Float?, CodeException>

    @Test
    fun j45TotalMileage() {
        connect()
        robot.queue("request_get_dbconfig", message = """{"key":"total_odom","value":1234.5}""")
        assertEquals(1234.5f, settle(odom())!!, 0f)
        val sent = robot.requests("request_get_dbconfig").last()
        assertEquals("total_odom", JSONObject(sent.getString("message")!!).getString("name"))
    }

    @Test
    fun odomFailsOnBadBodyOrFailedStatus() {
        connect()
        // A non-JSON body fails with -1, while a failed statusCode passes through as the code,
        // with errMsg as the message.
        robot.queue("request_get_dbconfig", message = "not json")
        assertEquals(-1, failure(odom()).code)
        robot.queue("request_get_dbconfig", statusCode = 5, errMsg = "db down")
        val e = failure(odom())
        assertEquals(5, e.code)
        assertEquals("db down", e.message)
    }
}
