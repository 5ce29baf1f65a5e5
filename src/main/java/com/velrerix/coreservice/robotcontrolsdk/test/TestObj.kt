/*
 * A process-wide singleton holding a mutable counter and a fixed label; action prints both.
 */
package com.velrerix.coreservice.robotcontrolsdk.test

object TestObj {
    var a:Int = 0
    val b:String = "a"

    fun action(){
        println("a：$a, b: $b")
    }
}
