/*
 * Throwable carrying an optional message and a required, nullable cause.
 */
package com.velrerix.coreservice.robotcontrolsdk.exception

class AdverScreenException(message: String? = null, cause: Throwable?):Throwable(message, cause) {
}
