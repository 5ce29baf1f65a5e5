/*
 * Wraps a mutable list that the overridable listImpl builds lazily on first access, and skips
 * adding any element already in the list.
 */
package com.velrerix.coreservice.robotcontrolsdk.wrapper

import java.util.ArrayList

open class ListWrapper<T> {
    val list by lazy {
        listImpl()
    }

    open fun listImpl(): MutableList<T> = ArrayList<T>()

    open fun get(index: Int): T {
        return list[index]
    }

    open fun add(data: T) {
        if (list.contains(data).not()) {
            list.add(data)
        }
    }

    open fun remove(data: T): Boolean {
        return list.remove(data)
    }

    open fun clear() {
        list.clear()
    }
}
