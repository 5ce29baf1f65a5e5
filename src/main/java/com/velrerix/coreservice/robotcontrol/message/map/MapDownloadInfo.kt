/*
 * Says where a map file is fetched from (FTP URL, directory, file name), or carries its base64
 * content.
 */
package com.velrerix.coreservice.robotcontrol.message.map

class MapDownloadInfo (
    var ftpUrl: String? = null,
    var dir: String? = null,
    var fileName: String? = null,
    var base64: String? = null

) {
    override fun toString(): String {
        return "MapDownloadInfo(ftpUrl=$ftpUrl, dir=$dir, fileName=$fileName, base64=$base64)"
    }
}
