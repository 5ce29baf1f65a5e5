package com.velrerix.coreservice.robotcontrolsdk.conflict

/**
 * Result codes that fixConflict in MapConflictFixer returns.
 */
object ConflictStrategy {
    /**
     * 忽略冲突
     */
    const val IGNORE = 0

    /**
     * 修复冲突
     */
    const val FIX = 1

    /**
     * 直接终止
     */
    const val ABORT = 2
}
