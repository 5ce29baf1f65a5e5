/*
 * Lets a map item report a type string, which may be null.
 */
package com.velrerix.coreservice.robotcontrol.message.map

interface IMapJsonItem {

    fun mapJsonItemType() : String?

}
