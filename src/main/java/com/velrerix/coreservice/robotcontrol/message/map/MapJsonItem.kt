/*
 * Pairs an untyped payload with a type tag exposed through mapJsonItemType.
 */
package com.velrerix.coreservice.robotcontrol.message.map

class MapJsonItem(
    var type: String? = null,
    var data: Any? = null
) : IMapJsonItem {

    override fun mapJsonItemType(): String? {
        return type
    }
}
