/*
 * Holds request and response string pairs for setting and reading the Lora config, address and
 * band. It also holds one pair for reading the device list.
 */
package com.velrerix.coreservice.robotcontrol.data

object Lora {

    /**
     * In every pair here, the two strings differ only in the request_ or response_ prefix, for
     * example request_set_lora_band and response_set_lora_band.
     */
    const val REQUEST_SET_LORA_CONFIG = "request_set_lora_config"
    const val RESPONSE_SET_LORA_CONFIG = "response_set_lora_config"

    const val REQUEST_GET_LORA_CONFIG = "request_get_lora_config"
    const val RESPONSE_GET_LORA_CONFIG = "response_get_lora_config"

    const val REQUEST_SET_LORA_ADDR = "request_set_lora_addr"
    const val RESPONSE_SET_LORA_ADDR = "response_set_lora_addr"

    const val REQUEST_GET_LORA_ADDR = "request_get_lora_addr"
    const val RESPONSE_GET_LORA_ADDR = "response_get_lora_addr"

    const val REQUEST_SET_LORA_BAND = "request_set_lora_band"
    const val RESPONSE_SET_LORA_BAND = "response_set_lora_band"

    const val REQUEST_GET_LORA_BAND = "request_get_lora_band"
    const val RESPONSE_GET_LORA_BAND = "response_get_lora_band"

    /**
     * The string writes devlist as one word, while the constant name splits it as DEV_LIST.
     */
    const val REQUEST_GET_LORA_DEV_LIST = "request_get_lora_devlist"
    const val RESPONSE_GET_LORA_DEV_LIST = "response_get_lora_devlist"

}
