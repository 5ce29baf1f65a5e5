/*
 * Companion fields are exposed as JVM statics, but action prints TestObj's a and b, not these.
 */
package com.velrerix.coreservice.robotcontrolsdk.test

class TestComp private constructor(){
    companion object{
        @JvmStatic
        var a:Int = 0
        @JvmStatic
        val b:String = "a"

        @JvmStatic
        fun action(){
            println("a：${TestObj.a}, b: ${TestObj.b}")
        }
    }
}
