/*
 * Groups enums; NavigationType maps each navigation kind to a string code, with -1 marking an
 * error.
 */
package com.velrerix.coreservice.robotcontrolsdk

class EnumCons {

    /**
     * 导航类型
     */
    enum class NavigationType(var value: String) {
        // 错误类型
        NAVIGATION_ERROR("-1"),
        // 普通自由导航
        NAVIGATION_FREE("0"),
        // 多点导航
        NAVIGATION_MULTI("1");
    }
}
