/*
 * Titles for TCP connection-state notices, all with the response_ prefix; DISCONNECT_ED maps to a
 * disconnected string rather than the con_ed style.
 */
package com.velrerix.coreservice.robotcontrol.data

object TCP_TITLE {

    const val TCP_STATE_INIT_FAIL = "response_tcp_state_init_fail"

    const val TCP_STATE_CON_FAIL = "response_tcp_state_con_fail"

    const val TCP_STATE_CON_ED = "response_tcp_state_con_ed"

    const val TCP_STATE_DISCONNECT_ING = "response_tcp_state_disconnect_ing"

    const val TCP_STATE_DISCONNECT_ED = "response_tcp_state_disconnected"
}
