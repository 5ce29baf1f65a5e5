package com.velrerix.coreservice.robotcontrolsdk.utils

import android.os.Bundle
import android.os.Parcelable

import com.velrerix.coreservice.robotcontrolsdk.encoder.JsonEncoder

import org.json.JSONArray
import org.json.JSONObject

object MsgUtils {
    /**
     * 转 Bundle
     */
    fun appendContent(data: Bundle, msg:Any?){
        // A null msg, or a type not listed below, leaves data unchanged.
        if (msg != null){
            // Branches are tried in order, so a value that is both Parcelable and a List gets type
            // 27, not 28.
            when(msg){
                is Parcelable ->{
                    // Parcelables travel as JSON text under the same code as JSONObject, so a
                    // reader cannot tell the two apart.
                    data.putInt("messageType", 27)
                    data.putString("message", JsonEncoder.encodeObj(msg))
                }
                is String -> {
                    data.putInt("messageType", 1)
                    data.putString("message", msg)
                }
                is Int -> {
                    data.putInt("messageType", 2)
                    data.putInt("message", msg)
                }
                is Boolean -> {
                    data.putInt("messageType", 3)
                    data.putBoolean("message", msg)
                }
                is Long -> {
                    data.putInt("messageType", 4)
                    data.putLong("message", msg)
                }
                is Float -> {
                    data.putInt("messageType", 5)
                    data.putFloat("message", msg)
                }
                is Double -> {
                    data.putInt("messageType", 6)
                    data.putDouble("message", msg)
                }
                is Byte -> {
                    data.putInt("messageType", 7)
                    data.putByte("message", msg)
                }
                is Short -> {
                    data.putInt("messageType", 8)
                    data.putShort("message", msg)
                }
                is Array<*> -> {
                    // Object arrays, Lists and JSONArray all become JSON text with code 28.
                    data.putInt("messageType", 28)
                    data.putString("message", JsonEncoder.encodeObj(msg))
                }
                is IntArray -> {
                    data.putInt("messageType", 11)
                    data.putIntArray("message", msg)
                }
                is BooleanArray -> {
                    data.putInt("messageType", 12)
                    data.putBooleanArray("message", msg)
                }
                is LongArray -> {
                    data.putInt("messageType", 13)
                    data.putLongArray("message", msg)
                }
                is ByteArray -> {
                    data.putInt("messageType", 16)
                    data.putByteArray("message", msg)
                }
                is FloatArray -> {
                    data.putInt("messageType", 14)
                    data.putFloatArray("message", msg)
                }
                is DoubleArray -> {
                    data.putInt("messageType", 15)
                    data.putDoubleArray("message", msg)
                }
                is ShortArray -> {
                    data.putInt("messageType", 17)
                    data.putShortArray("message", msg)
                }
                is List<*> -> {
                    data.putInt("messageType", 28)
                    data.putString("message", JsonEncoder.encodeObj(msg))
                }
                is JSONObject ->{
                    data.putInt("messageType", 27)
                    data.putString("message", msg.toString())
                }
                is JSONArray -> {
                    data.putInt("messageType", 28)
                    data.putString("message", msg.toString())
                }
            }
        }
    }

}
