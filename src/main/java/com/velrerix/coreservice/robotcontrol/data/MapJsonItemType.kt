/*
 * Holds the lowercase type strings for map JSON items: zone, qrcode, virtual_path and
 * virtual_wall.
 */
package com.velrerix.coreservice.robotcontrol.data

object  MapJsonItemType {

    const val ZONE = "zone"

    /**
     * 二维码点
     */
    const val QRCODE = "qrcode"

    /**
     * 虚拟路径
     */
    const val VIRTUAL_PATH = "virtual_path"

    /**
     * 虚拟墙点
     */
    const val VIRTUAL_WALL = "virtual_wall"
}
