/*
 * Plain holder pairing a type string with a mode string.
 */
package com.velrerix.coreservice.robotcontrol.message.map

class PushMode( var type: String?, var mode: String?)
