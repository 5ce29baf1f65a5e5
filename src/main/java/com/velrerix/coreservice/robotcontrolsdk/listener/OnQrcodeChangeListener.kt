/*
 * Callback for QR code point updates; the list may be null.
 */
package com.velrerix.coreservice.robotcontrolsdk.listener

import com.velrerix.coreservice.robotcontrol.message.map.QrcodePoint

interface OnQrcodeChangeListener {
    fun onQrCodeChange(qrcodes: List<QrcodePoint>?)
}
