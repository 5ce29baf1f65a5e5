/*
 * Wraps a list of noise areas that may be null and can be replaced.
 */
package com.velrerix.coreservice.robotcontrol.message.map.response

import com.velrerix.coreservice.robotcontrol.message.map.NoiseArea

class GetNoiseResponse(var list: List<NoiseArea>?)
