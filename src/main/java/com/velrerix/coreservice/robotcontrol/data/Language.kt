/*
 * Holds the get and set language message pairs and two language code values, zh and en, which are
 * ISO 639-1 codes.
 */
package com.velrerix.coreservice.robotcontrol.data

object Language {
    const val MSG_GET = "request_get_language"
    const val MSG_GET_RES = "response_get_language"
    const val MSG_SET = "request_set_language"
    const val MSG_SET_RES = "response_set_language"

    //语言编码,中文
    const val VAL_ZH = "zh"
    // 英文
    const val VAL_EN = "en"
}
