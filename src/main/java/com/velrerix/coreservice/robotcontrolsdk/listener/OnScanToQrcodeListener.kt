/*
 * Callback that receives one QrcodePoint each time a code is scanned.
 */
package com.velrerix.coreservice.robotcontrolsdk.listener

import com.velrerix.coreservice.robotcontrol.message.map.QrcodePoint

interface OnScanToQrcodeListener {
    fun onScanToQrcode(qrcode: QrcodePoint)
}
