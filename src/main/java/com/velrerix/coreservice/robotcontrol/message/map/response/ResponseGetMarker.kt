/*
 * Lists markers as strings; the array itself may be null.
 */
package com.velrerix.coreservice.robotcontrol.message.map.response

class ResponseGetMarker(
        /**
         * 坐标点集合
         */
        var markers: Array<String>?
)
