/*
 * Stateless helpers that sort numeric status codes from the robot into ranges and named outcomes.
 * The range checks split codes into inclusive blocks of a thousand, from 1000–1999 up to
 * 6000–6999. Other helpers compare locations within a small tolerance, and compare map info by
 * equality, to tell whether a value changed. One more helper produces an uppercase hex MD5 digest.
 * None of the helpers hold state, so they can be called in any order.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.map

import android.text.TextUtils
import com.velrerix.coreservice.robotcontrol.message.map.Location
import com.velrerix.coreservice.robotcontrol.message.map.MapInfo
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import kotlin.math.abs

class MapUtils {

    companion object {

        /**
         * Zero counts as success here as well as 1000 and 1001, although isSyncSuccess and
         * isASyncSuccess both reject it.
         */
        fun isResponseSuccess(code: Int): Boolean {
            return code == 1000 || code == 1001 || code == 0
        }

        fun isSyncSuccess(code: Int): Boolean {
            return code == 1000
        }

        fun isASyncSuccess(code: Int): Boolean {
            return code == 1001
        }

        /**
         * Only 1002 to 1005 match, so another code in 1000–1999, such as 1006, fails both this
         * check and isResponseSuccess.
         */
        fun isFailCode(code: Int): Boolean {
            return when (code) {
                1002,
                1003,
                1004,
                1005
                -> true
                else -> false
            }
        }

        /**
         * The range bounds are inclusive, so 4000 and 4999 both match.
         */
        fun isReLocateCode(code: Int): Boolean {
            return (4000..4999).contains(code)
        }

        fun isResponseCode(code: Int): Boolean {
            return (1000..1999).contains(code)
        }

        fun isCommonCode(code: Int): Boolean {
            return (2000..2999).contains(code)
        }

        fun isBuildMappCode(code: Int): Boolean {
            return (3000..3999).contains(code)
        }

        fun isSaveMappSuccess(code: Int): Boolean {
            return code == 3000
        }

        fun isCancelBuildMap(code: Int):Boolean {
            return code == 3001
        }

        fun isChassisMoveCode(code: Int): Boolean {
            return (5000..5999).contains(code)
        }

        fun isNavigationCode(code: Int): Boolean {
            return (6000..6999).contains(code)
        }

        /**
         * This is a fixed set. Gaps such as 6001, 6007, 6009 and 6012–6014 are covered by the
         * cancel or progress checks instead.
         */
        fun isNavigationFail(code: Int): Boolean {
            return code == 6002 || code == 6003 ||
                    code == 6004 || code == 6005 ||
                    code == 6006 || code == 6008 ||
                    code == 6010 || code == 6011 ||
                    code == 6015 || code == 6025
        }

        fun isNavigationCancel(code: Int): Boolean {
            return code == 6001
        }

        /**
         * Code 6001 matches both this check and isNavigationCancel.
         */
        fun isNavigationAutoCancel(code: Int): Boolean {
            return code == 6001 || code == 6012 || code == 6013 || code == 6014
        }

        /**
         * The set includes 2007 from the 2000 range, so a progress code need not pass
         * isNavigationCode.
         */
        fun isNavigationProgress(code: Int): Boolean {
            return code == 2007 || code == 6007 || code == 6009 || code == 6101 || code == 6100 || code == 6028
        }

        fun isNavigationDone(code: Int): Boolean {
            return code == 6000
        }

        fun isReloacateDone(code:Int): Boolean {
            return code == 4000
        }

        /**
         * Two nulls count as unchanged and one null as changed. Otherwise a change in x, y or
         * rotation greater than 1e-8 counts: x 1.0 against 1.000000001 is unchanged, against
         * 1.0001 changed. A null point throws through !!.
         */
        fun isDiffLocation(oldLocation: Location?, newLocation: Location?): Boolean {
            return if (oldLocation == null) {
                if (newLocation == null) false
                else true
            } else {
                if (newLocation == null) true
                else abs(oldLocation.point!!.x - newLocation.point!!.x) > 1e-8 ||
                        abs(oldLocation.point!!.y - newLocation.point!!.y) > 1e-8 ||
                        abs(oldLocation.rotation - newLocation.rotation) > 1e-8

            }

        }

        /**
         * A null old location always counts as changed. Otherwise the old values are checked
         * against the raw x, y and theta using the same 1e-8 tolerance.
         */
        fun isDiffLocation(oldLocation: Location?, x: Double, y: Double, theta: Double): Boolean {
            return if (oldLocation == null) {
                true
            } else {
                if (abs(oldLocation.point!!.x - x) > 1e-8 ||
                        abs(oldLocation.point!!.y - y) > 1e-8 ||
                        abs(oldLocation.rotation - theta) > 1e-8)
                    true
                else
                    false

            }

        }

        /**
         * Outside the null cases, the result rests on MapInfo's equals, so it depends on how that
         * class defines equality.
         */
        fun isDiffMapInfo(oldMapInfo: MapInfo?, newMapInfo: MapInfo?): Boolean {
            return if (oldMapInfo == null) {
                if (newMapInfo == null) false
                else true
            } else {
                if (newMapInfo == null) true
                else oldMapInfo != newMapInfo
            }
        }

        /**
         * Empty input returns an empty string without hashing, and any thrown error also returns
         * an empty string. The return type is nullable, but no branch returns null.
         */
        fun md5(string: String): String? {
            if (TextUtils.isEmpty(string)) {
                return ""
            }
            var md5: MessageDigest? = null
            try {
                md5 = MessageDigest.getInstance("MD5")
                // Kotlin's toByteArray encodes as UTF-8 by default.
                val bytes = md5.digest(string.toByteArray())
                var result = ""
                for (b in bytes) {
                    // Masking with 0xff maps a negative byte into 0–255, so byte -1 gives "ff",
                    // not "ffffffff". Padding one-digit values keeps two characters per byte, so a
                    // 16-byte digest gives 32.
                    var temp = Integer.toHexString(b.toInt() and 0xff)
                    if (temp.length == 1) {
                        temp = "0$temp"
                    }
                    result += temp
                }
                return result.uppercase(Locale.getDefault())
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            return ""
        }
    }
}
