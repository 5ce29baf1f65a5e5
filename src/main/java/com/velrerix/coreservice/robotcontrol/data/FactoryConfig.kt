/*
 * Holds the request and reply strings of the factory_config message pair.
 */
package com.velrerix.coreservice.robotcontrol.data

object FactoryConfig {
    const val REQUEST_FACTORY_CONFIG = "request_factory_config"
    const val RESPONSE_FACTORY_CONFIG = "response_factory_config"
}
