/*
 * Holds, for each robot map status, the fixed set of request titles allowed in that status, plus
 * the full set of titles that get a status check at all. MapConflictFixer tests isUslamTitle first
 * and only then asks the list for the current status, treating a title missing from that list as a
 * conflict. Titles match by exact, case-sensitive string equality, and an unknown title gives
 * false. request_is_init, request_get_maplist, request_upload_map, request_version,
 * request_download_map and request_delete_map appear in every status list, so they never conflict
 * in a status that has a list.
 */
package com.velrerix.coreservice.robotcontrolsdk.conflict

object EnableTaskUtils {

    /**
     * While a map is being built, only request_stop_mapping, request_marker_point and
     * request_move_control are added to the titles allowed in every status; request_mapping and
     * request_get_map are refused.
     */
    fun isEnableWhenBuilding(title: String): Boolean {
        return when (title) {
            "request_stop_mapping",
            "request_is_init",
            "request_marker_point",
            "request_move_control",
            "request_get_maplist",
            "request_upload_map",
            "request_version",
            "request_download_map",
            "request_delete_map" -> true

            else -> false
        }
    }

    /**
     * With no map set, request_set_map and request_mapping are both allowed; this list differs
     * from the setting list only by request_set_map.
     */
    fun isEnableWhenUnsetMap(title: String): Boolean {

        return when (title) {
            "request_set_map",
            "request_is_init",
            "request_marker_point",
            "request_move_control",
            "request_get_maplist",
            "request_upload_map",
            "request_version",
            "request_mapping",
            "request_download_map",
            "request_delete_map" -> true

            else -> false
        }
    }

    /**
     * While a map is being set, a second request_set_map is missing from this list, so it counts
     * as a conflict.
     */
    fun isEnableWhenSettingMap(title: String): Boolean {
        return when (title) {
            "request_is_init",
            "request_marker_point",
            "request_move_control",
            "request_get_maplist",
            "request_upload_map",
            "request_version",
            "request_mapping",
            "request_download_map",
            "request_delete_map" -> true

            else -> false
        }
    }

    /**
     * Serves both the wait-relocate and lost-locate statuses: request_relocate, request_set_map,
     * request_get_map and request_mapping pass, but request_marker_point is refused.
     */
    fun isEnableWhenLostLocate(title: String): Boolean {
        return when (title) {
            "request_set_map",
            "request_is_init",
            "request_move_control",
            "request_get_maplist",
            "request_upload_map",
            "request_relocate",
            "request_get_map",
            "request_version",
            "request_mapping",
            "request_download_map",
            "request_delete_map" -> true

            else -> false
        }
    }

    /**
     * During relocation request_relocate_cancel is allowed, while request_move_control and a
     * second request_relocate are refused.
     */
    fun isEnableWhenRelocating(title: String): Boolean {
        return when (title) {
            "request_is_init",
            "request_get_maplist",
            "request_upload_map",
            "request_relocate_cancel",
            "request_get_map",
            "request_version",
            "request_get_qrcode",
            "request_download_map",
            "request_delete_map" -> true

            else -> false
        }
    }

    /**
     * While navigating, cancelling, a new request_navigation_to or request_navigation,
     * request_navigating_server and manual move control pass; request_set_map and request_mapping
     * conflict.
     */
    fun isEnableWhenNavigating(title: String): Boolean {
        return when (title) {
            "request_is_init",
            "request_navigation_cancel",
            "request_move_control",
            "request_get_maplist",
            "request_upload_map",
            "request_get_map",
            "request_version",
            "request_navigation_to",
            "request_get_qrcode",
            "request_navigating_server",
            "request_download_map",
            "request_delete_map",
            "request_navigation" -> true


            else -> false
        }
    }


    /**
     * The widest list, 17 titles; it omits request_stop_mapping, request_navigation_cancel,
     * request_relocate_cancel, request_marker_point and request_navigating_server.
     * request_path_points is listed here but not in isUslamTitle, so isRequestConflict returns
     * false for it before this list is read.
     */
    fun isEnableWhenIdle(title: String): Boolean {
        return when (title) {
            "request_set_map",
            "request_is_init",
            "request_path_planning",
            "request_move_control",
            "request_get_maplist",
            "request_upload_map",
            "request_relocate",
            "request_get_map",
            "request_path_points",
            "request_version",
            "request_navigation_to",
            "request_get_qrcode",
            "request_mapping",
            "request_get_reachable_point",
            "request_download_map",
            "request_delete_map",
            "request_navigation" -> true


            else -> false
        }
    }

    /**
     * In the chassis status only request_move_control, request_get_map and request_get_qrcode are
     * added to the titles allowed in every status.
     */
    fun isEnableWhenChassis(title: String): Boolean {
        return when (title) {
            "request_is_init",
            "request_move_control",
            "request_get_maplist",
            "request_upload_map",
            "request_get_map",
            "request_version",
            "request_get_qrcode",
            "request_download_map",
            "request_delete_map" -> true

            else -> false
        }
    }


    /**
     * The 21 titles that get a status check; MapConflictFixer reports no conflict for any other
     * title, whatever the status.
     */
    fun isUslamTitle(title: String): Boolean {
        return when (title) {
            "request_stop_mapping" -> true
            "request_set_map" -> true
            "request_is_init" -> true
            "request_navigation_cancel" -> true
            "request_path_planning" -> true
            "request_marker_point" -> true
            "request_move_control" -> true
            "request_get_maplist" -> true
            "request_upload_map" -> true
            "request_relocate_cancel" -> true
            "request_relocate" -> true
            "request_get_map" -> true
            "request_version" -> true
            "request_navigation_to" -> true
            "request_get_qrcode" -> true
            "request_mapping" -> true
            "request_navigating_server" -> true
            "request_get_reachable_point" -> true
            "request_download_map" -> true
            "request_delete_map" -> true
            "request_navigation" -> true

            else -> false
        }
    }
}
