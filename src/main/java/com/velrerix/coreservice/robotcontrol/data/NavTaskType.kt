/*
 * Numbers the navigation task kinds from 0 to 6. Each name ends with its own value, for example
 * NAVIGATION_CRUISE_3 is 3, and only 0 and 6 are AUTO_GO_STOP kinds.
 */
package com.velrerix.coreservice.robotcontrol.data

object NavTaskType{
    const val AUTO_GO_STOP_NORMAL_0 = 0
    // 正常其他导航方式
    const val NAVIGATION_OTHER_1 = 1

    //回充
    const val NAVIGATION_RECYCLE_2 = 2

    //巡游
    const val NAVIGATION_CRUISE_3 = 3

    //送货
    const val NAVIGATION_DELIVER_4 = 4

    //引领
    const val NAVIGATION_USHER_5 = 5

    //低电量自动回充
    const val AUTO_GO_STOP_LOW_BATTERY_6 = 6
}
