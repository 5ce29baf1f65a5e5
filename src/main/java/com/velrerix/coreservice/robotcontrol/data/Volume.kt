/*
 * Volume get and set titles and day and night mode values, equal in string value to the matching
 * constants in Voice.
 */
package com.velrerix.coreservice.robotcontrol.data

object Volume {

    const val MSG_GET = "request_get_volume"

    const val MSG_GET_RES = "response_get_volume"

    const val MSG_SET = "request_set_volume"

    const val MSG_SET_RES = "response_set_volume"

    const val MODE_NIGHT = "night"

    const val MODE_DAY = "day"
}
