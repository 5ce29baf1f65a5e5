/*
 * Wraps a read-only list of logic map points that may be null.
 */
package com.velrerix.coreservice.robotcontrol.message.map.response

import com.velrerix.coreservice.robotcontrol.message.map.LogicMapPoint

class GetLogicPointsResponse(val list: List<LogicMapPoint>?)
