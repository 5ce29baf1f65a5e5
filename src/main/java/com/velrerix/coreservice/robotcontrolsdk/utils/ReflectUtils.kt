/*
 * Reflection helpers that recover generic type information and classify values by their
 * compile-time type. getTypes and getType read the type arguments a class passes to its generic
 * superclass. The reified inline checks compare the inferred T against fixed classes, not the
 * runtime object.
 */
package com.velrerix.coreservice.robotcontrolsdk.utils

import com.google.gson.reflect.TypeToken

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import org.json.JSONArray
import org.json.JSONObject

object ReflectUtils {
    /**
     * The class must extend a parameterized type, e.g. Foo : Base<String>; otherwise the cast
     * throws ClassCastException.
     */
    fun getTypes(clasz: Class<Any>): Array<out Type>? {
        val typeT = clasz.genericSuperclass
        return (typeT as ParameterizedType).let {
            return it.actualTypeArguments
        }
    }

    fun getType(clasz: Class<Any>, index: Int): Type? {
        val types = getTypes(clasz)
        // An empty argument list returns null, but an index past the end throws.
        if (types != null && types.isNotEmpty()){
            return types[index]
        }
        return null
    }

    inline fun <reified T> getClass(t: T):Class<T>{
        return T::class.java
    }


    inline fun <reified T> genericType(): Type = object : TypeToken<T>() {}.type

    /**
     * T is the inferred static type, so isBasicType(5) is true, while the same value held in a
     * variable declared as Any returns false.
     */
    inline fun <reified T> isBasicType(t: T):Boolean{
        return when(T::class.java){
            Byte::class.javaObjectType -> true
            Char::class.javaObjectType -> true
            Short::class.javaObjectType -> true
            Int::class.javaObjectType -> true
            Long::class.javaObjectType -> true
            Boolean::class.javaObjectType -> true
            Float::class.javaObjectType -> true
            Double::class.javaObjectType -> true
            else -> false
        }
    }
    inline fun <reified T> isJSONObject(t:T): Boolean {
        return when(T::class.java){
            JSONObject::class.java ->true
            else -> false
        }
    }
    inline fun <reified T> isJSONArray(t: T):Boolean{
        return when(T::class.java){
            JSONArray::class.java ->true
            else -> false
        }
    }
    inline fun <reified T> isStringType(t:T):Boolean{
        return when(T::class.java){
            String::class.java -> true
            else -> false
        }
    }
}
