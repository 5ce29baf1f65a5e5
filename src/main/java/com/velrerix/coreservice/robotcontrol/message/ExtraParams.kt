/*
 * Holds optional conflict-handling settings with chainable setters, plus a free-form string map
 * for any other parameters. Each setter returns this through apply, so calls can chain, for
 * example ExtraParams().conflictStategy(1).ignoreConflictFail(true).
 */
package com.velrerix.coreservice.robotcontrol.message

import com.velrerix.coreservice.robotcontrol.data.RobotConst

 class ExtraParams() {
    var fixConflictTimeout: Long = RobotConst.UN_SET_TIMEOUT
    var ignoreConflictFail = false
    var conflictStategy = 0;
    /**
     * Calling with no argument resets the strategy to 0, its initial value.
     */
    fun conflictStategy(conflictStategy: Int = 0) = apply {
        this.conflictStategy = conflictStategy
    }

    fun fixConflictTimeout(fixConflictTimeout: Long = RobotConst.UN_SET_TIMEOUT) = apply {
        this.fixConflictTimeout = fixConflictTimeout
    }

    fun ignoreConflictFail(ignoreConflictFail: Boolean = false) = apply {
        this.ignoreConflictFail = ignoreConflictFail
    }


    /**
     * Created on first access, so the first push or get allocates it. get returns null both for an
     * absent key and for a key stored with a null value.
     */
    val others: MutableMap<String, String?> by lazy { mutableMapOf() }

    /**
     * @param key 参数名
     * @description 保存一些其他的参数
     */
    fun push(key: String, value: String?) {
        others[key] = value
    }

    operator fun get(key: String) = others[key]
}
