/*
 * Volume and speech message titles plus speech mode values; the volume titles carry the same
 * strings as those in Volume, so either object can be used to match them.
 */
package com.velrerix.coreservice.robotcontrol.data

object Voice {

    const val MSG_GET_VOLUME = "request_get_volume"

    const val MSG_GET_VOLUME_RESPONSE = "response_get_volume"

    const val MSG_SET_VOLUME = "request_set_volume"

    const val MSG_SET_VOLUME_RESPONSE = "response_set_volume"

    /**
     * Speech titles keep the mixed-case voiceAplay spelling, which a receiver must match exactly.
     */
    const val MSG_SPEECH = "request_voiceAplay"

    const val MSG_SPEECH_RESPONSE = "response_voiceAplay"

    const val MODE_NIGHT = "night"

    const val MODE_DAY = "day"

    const val DEFAULT_VAL = 80

    const val SPEECH_MODE_TXT = "aplay_txt"

    const val SPEECH_MODE_FILE = "aplay_file"

    const val SPEECH_MODE_SAVE_FILE = "save_file"
}
