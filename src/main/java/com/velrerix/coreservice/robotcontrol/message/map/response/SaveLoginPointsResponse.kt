/*
 * Result of saving login points; defaults are success, zero total and no md5.
 */
package com.velrerix.coreservice.robotcontrol.message.map.response

class SaveLoginPointsResponse (success: Boolean = true, total: Int = 0, md5: String? = null) {

    // 是否成功
    var success = success

    // 总条数
    var total: Int = total

    // md5
    var md5: String? = md5

}
