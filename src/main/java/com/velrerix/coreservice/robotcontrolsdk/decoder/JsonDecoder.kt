/*
 * Parses a message into a typed object with one shared, lazily created Gson, using toString for
 * non-strings; null input or any parse failure returns null after printing the stack trace.
 */
package com.velrerix.coreservice.robotcontrolsdk.decoder

import com.google.gson.Gson
import java.lang.reflect.Type

class JsonDecoder {
    companion object {

        val gson by lazy { Gson() }

        fun <T> decode(msg: Any?, clazz: Class<T>): T? {
            msg ?: return null

            var msgStr = if (msg is String) msg else msg.toString()
            return try {
                gson.fromJson(msgStr, clazz)
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Type overload for parameterized types; the cast to T is unchecked.
         */
        fun <T> decode(msg: Any?, clazz: Type): T? {
            msg ?: return null

            var msgStr = if (msg is String) msg else msg.toString()

            return try {
                gson.fromJson(msgStr, clazz) as T?
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }

    }
}
