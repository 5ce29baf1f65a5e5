/*
 * Reports whether an operation succeeded, which defaults to true, along with a file md5.
 */
package com.velrerix.coreservice.robotcontrol.message.map

class WithMd5Response(
    /**
     * 操作是否成功
     */
    var success: Boolean = true,
    /**
     * 文件的md5
     */
    var md5: String? = null
)
