/*
 * Holds the virtual path lines as one list, which defaults to null.
 */
package com.velrerix.coreservice.robotcontrol.message.map.response

import com.velrerix.coreservice.robotcontrol.message.map.VirtualPathLine

class GetVirtualPathResponse(
        /**
         * 虚拟线集合
         */
        var list: List<VirtualPathLine>? = null)
