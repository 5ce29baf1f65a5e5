/*
 * Promise whose result type is left open and whose failure type is CodeException.
 */
package com.velrerix.coreservice.robotcontrolsdk

import com.velrerix.delivery.common.exception.CodeException
import com.ubtrobot.async.Promise

abstract class RoboPromise<D> : Promise<D, CodeException> {
}
