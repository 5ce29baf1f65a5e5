/*
 * Bundles a map's overlay elements, which are virtual paths, virtual walls, QR code points and
 * zones, together with an md5; every field defaults to null.
 */
package com.velrerix.coreservice.robotcontrol.message.map.response

import com.velrerix.coreservice.robotcontrol.message.map.QrcodePoint
import com.velrerix.coreservice.robotcontrol.message.map.VirtualPathLine
import com.velrerix.coreservice.robotcontrol.message.map.VirtualWallLine
import com.velrerix.coreservice.robotcontrol.message.map.Zone

class GetMapJsonResponse(
    var md5: String? = null,
    var virtualPaths: List<VirtualPathLine>? = null,
    var virtualWalls: List<VirtualWallLine>? = null,
    var qrcodes: List<QrcodePoint>? = null,
    var zones: List<Zone>? = null
)
