/*
 * Map JSON item that reports its type field, qrcode by default, as its item type.
 */
package com.velrerix.coreservice.robotcontrol.message.map

class QrcodeJsonItem(var type: String? = "qrcode", var data: List<QrcodePoint>? = null) :
    IMapJsonItem {
    override fun mapJsonItemType(): String? {
        return type
    }
}
