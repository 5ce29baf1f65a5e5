/*
 * Integer states 0 to 3, running from NONE through ING to SUCCESS and FAIL.
 */
package com.velrerix.coreservice.robotcontrol.data

object State {

    const val NONE = 0

    const val ING = 1

    const val SUCCESS = 2

    const val FAIL = 3
}
