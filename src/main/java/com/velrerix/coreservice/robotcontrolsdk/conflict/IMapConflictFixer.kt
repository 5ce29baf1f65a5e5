/*
 * Contract for testing a request title against the current map status and resolving conflicts.
 */
package com.velrerix.coreservice.robotcontrolsdk.conflict

import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask

interface IMapConflictFixer {

    fun isRequestConflict(title:String):Boolean

    fun buildFixConflictTask(title:String):AsyncTask<*, *>?

    fun fixConflict(title:String):Int

}
