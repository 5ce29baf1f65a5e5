package com.velrerix.coreservice.robotcontrolsdk.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
* 标识为TCP消息方法的注解
*/
@MustBeDocumented
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class TcpMethod(
        val title: String = "",
        val responseTitles: Array<String> = []
)
