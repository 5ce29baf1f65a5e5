/*
 * Lazily creates one shared SingleC using double-checked locking on the companion's class, and
 * runs init with the first caller's params; later calls return that instance and ignore their
 * argument.
 */
package com.velrerix.coreservice.robotcontrolsdk.test

class SingleC private constructor() {
    
    var params: Int = 0
        
    fun init(params: Int){
        this.params = params
    }
    
    companion object{
        @Volatile
        private lateinit var sIntance:SingleC
        fun getInstance(params: Int): SingleC {
            if (!::sIntance.isInitialized){
                synchronized(this.javaClass){
                    if (!::sIntance.isInitialized){
                        sIntance = SingleC().apply { init(params) }
                    }
                }
            }
            return sIntance
        }
    }
}
