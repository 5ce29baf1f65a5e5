/*
 * Carries a URL for downloading a map, which defaults to null.
 */
package com.velrerix.coreservice.robotcontrol.message.map.response

class ResponseDownloadMap(var url: String? = null )
