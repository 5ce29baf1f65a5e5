/*
 * Packs an arbitrary message value into a Bundle under two fixed keys: an integer type tag in
 * messageType and the value itself in message. Primitives, primitive arrays and strings are stored
 * with the matching typed Bundle setter. Parcelables, object arrays, Lists and org.json values are
 * carried as JSON text tagged as object or array. A receiver must read messageType first to know
 * which getter to use for message.
 */
package com.velrerix.coreservice.robotcontrolsdk.utils

import android.os.Bundle
import android.os.Parcelable

import com.velrerix.coreservice.robotcontrol.data.MessageType
import com.velrerix.coreservice.robotcontrolsdk.encoder.JsonEncoder

import org.json.JSONArray
import org.json.JSONObject

object MsgUtils {
    /**
     * 转 Bundle
     */
    fun appendContent(data: Bundle, msg:Any?){
        if (msg != null){
            // Branches are tried in order, so a value implementing Parcelable is JSON-encoded even
            // if it also matches a later case; boxed values match their primitive branch, e.g. msg
            // = 5 gives messageType INT and putInt("message", 5).
            when(msg){
                is Parcelable ->{
                    data.putInt("messageType", MessageType.JSON_OBJ)
                    data.putString("message", JsonEncoder.encodeObj(msg))
                }
                is String -> {
                    data.putInt("messageType", MessageType.STRING)
                    data.putString("message", msg)
                }
                is Int -> {
                    data.putInt("messageType", MessageType.INT)
                    data.putInt("message", msg)
                }
                is Boolean -> {
                    data.putInt("messageType", MessageType.BOOLEAN)
                    data.putBoolean("message", msg)
                }
                is Long -> {
                    data.putInt("messageType", MessageType.LONG)
                    data.putLong("message", msg)
                }
                is Float -> {
                    data.putInt("messageType", MessageType.FLOAT)
                    data.putFloat("message", msg)
                }
                is Double -> {
                    data.putInt("messageType", MessageType.DOUBLE)
                    data.putDouble("message", msg)
                }
                is Byte -> {
                    data.putInt("messageType", MessageType.BYTE)
                    data.putByte("message", msg)
                }
                is Short -> {
                    data.putInt("messageType", MessageType.SHORT)
                    data.putShort("message", msg)
                }
                is Array<*> -> {
                    data.putInt("messageType", MessageType.JSON_ARR)
                    data.putString("message", JsonEncoder.encodeObj(msg))
                }
                is IntArray -> {
                    data.putInt("messageType", MessageType.ARR_INT)
                    data.putIntArray("message", msg)
                }
                is BooleanArray -> {
                    data.putInt("messageType", MessageType.ARR_BOOLEAN)
                    data.putBooleanArray("message", msg)
                }
                is LongArray -> {
                    data.putInt("messageType", MessageType.ARR_LONG)
                    data.putLongArray("message", msg)
                }
                is ByteArray -> {
                    data.putInt("messageType", MessageType.ARR_BYTE)
                    data.putByteArray("message", msg)
                }
                is FloatArray -> {
                    data.putInt("messageType", MessageType.ARR_FLOAT)
                    data.putFloatArray("message", msg)
                }
                is DoubleArray -> {
                    data.putInt("messageType", MessageType.ARR_DOUBLE)
                    data.putDoubleArray("message", msg)
                }
                is ShortArray -> {
                    data.putInt("messageType", MessageType.ARR_SHORT)
                    data.putShortArray("message", msg)
                }
                is List<*> -> {
                    data.putInt("messageType", MessageType.JSON_ARR)
                    data.putString("message", JsonEncoder.encodeObj(msg))
                }
                is JSONObject ->{
                    data.putInt("messageType", MessageType.JSON_OBJ)
                    data.putString("message", msg.toString())
                }
                is JSONArray -> {
                    data.putInt("messageType", MessageType.JSON_ARR)
                    data.putString("message", msg.toString())
                }
            }
        }
    }

}
