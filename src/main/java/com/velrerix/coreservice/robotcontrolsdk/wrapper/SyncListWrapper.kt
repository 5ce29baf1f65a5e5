/*
 * Runs each ListWrapper operation under this instance's lock, so add's contains check and insert
 * happen together. Reading list directly bypasses the lock.
 */
package com.velrerix.coreservice.robotcontrolsdk.wrapper

class SyncListWrapper<T> : ListWrapper<T>() {

    override fun get(index: Int): T {
        synchronized(this) {
            return super.get(index)
        }
    }

    override fun add(data: T) {
        synchronized(this) {
            super.add(data)
        }
    }

    override fun remove(data: T): Boolean {
        synchronized(this) {
            return super.remove(data)
        }
    }

    override fun clear() {
        synchronized(this) {
            super.clear()
        }
    }
}
