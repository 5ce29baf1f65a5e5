/*
 * Supplies a new Gson instance on every call and can be passed where a function value is expected.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import com.google.gson.Gson

object GsonFactory : () -> Gson {
    override fun invoke(): Gson {
        return Gson()
    }
}
