/*
 * Holds the virtual wall lines as one list, which defaults to null.
 */
package com.velrerix.coreservice.robotcontrol.message.map.response

import com.velrerix.coreservice.robotcontrol.message.map.VirtualWallLine

class GetVirtualWallResponse(
        /**
         * 虚拟线集合
         */
        var list: List<VirtualWallLine>? = null)
