/*
 * Serializes objects to JSON with a shared lazy Gson; null yields null.
 */
package com.velrerix.coreservice.robotcontrolsdk.encoder

import com.google.gson.Gson

object JsonEncoder {

    val gson: Gson by lazy { Gson() }

    fun encodeObj(data: Any?): String? {
        data ?: return null
        return gson.toJson(data)
    }

    fun encode(data: Any?): String? {
        data ?: return null
        // Strings pass through unquoted, unlike encodeObj.
        return if (data is String) data else gson.toJson(data)
    }

}
