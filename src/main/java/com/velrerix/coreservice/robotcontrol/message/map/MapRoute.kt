/*
 * Plain route holder with no Parcel support; pointIds is set separately from points.
 */
package com.velrerix.coreservice.robotcontrol.message.map

open class MapRoute(
    var id: String? = null,
    var name: String? = null,
    var points: List<LogicMapPoint>? = null
) {

    var pointIds: String? = null


}
