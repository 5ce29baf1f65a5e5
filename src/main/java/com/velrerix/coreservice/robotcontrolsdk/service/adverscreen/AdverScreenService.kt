/*
 * Controls the adver screen over I2C by running i2cset and i2ctransfer shell commands that read a
 * version byte, switch the screen on or off, and read back its switch state. Each public call
 * returns an AsyncTask whose onStart runs its command up to three times and resolves with the
 * parsed value or a fallback. execShellCmd runs the command through execShellCmdInternal, parses
 * the space-separated hex reply into bytes, verifies the trailing XOR checksum, and reports
 * success through a one-element BooleanArray that the retry loops check after every call. One
 * shared instance is exposed through get().
 */
package com.velrerix.coreservice.robotcontrolsdk.service.adverscreen

import android.util.Log
import com.velrerix.coreservice.robotcontrolsdk.async.AsyncTask
import com.velrerix.coreservice.robotcontrolsdk.exception.AdverScreenException
import com.velrerix.coreservice.robotcontrolsdk.interfaces.IAdverScreenService
import java.util.concurrent.TimeUnit
import kotlin.math.min

class AdverScreenService : IAdverScreenService {
    companion object {
        private const val TAG = "AdverScreenService"

        /**
         * This is the total number of attempts, not the number of extra retries: each loop runs
         * its command at most three times.
         */
        private const val RETRY_TIME = 3

        private const val CMD_VERSION_REQUEST = "i2ctransfer -f -y 3 w5@0x37 0x51 0x82 0x01 0xC9 0x75 r11"
        /**
         * A version reply must hold exactly 11 hex values, counting the checksum; the version is
         * the unsigned value at index 9.
         */
        private const val CMD_VERSION_RESPONSE_SIZE = 11
        private const val CMD_VERSION_RESPONSE_IDX = 9

        private const val CMD_SWITCH_ON = "i2cset -f -y 3 0x37 0x51 0x84 0x03 0xD6 0x00 0x01 0x6F i"
        private const val CMD_SWITCH_OFF = "i2cset -f -y 3 0x37 0x51 0x84 0x03 0xD6 0x00 0x04 0x6A i"
        private const val CMD_SWITCH_GET = "i2ctransfer -f -y 3 w5@0x37 0x51 0x82 0x01 0xD6 0x6A r11"
        /**
         * A switch-state reply must hold exactly 11 values, and the value at index 7 must equal
         * SWITCH_FLAG_ON or SWITCH_FLAG_OFF to count.
         */
        private const val CMD_SWITCH_GET_SIZE = 11
        private const val CMD_SWITCH_GET_IDX = 7
        private const val SWITCH_FLAG_OFF = 0x04
        private const val SWITCH_FLAG_ON = 0x01

        /**
         * Upper bound on waiting for the shell process; if it expires, the process is destroyed
         * and no output is returned.
         */
        private const val TIMEOUT_MILLIS = 1000L

        /**
         * Pause taken after a checksum mismatch before execShellCmd returns, which spaces out the
         * retry attempts.
         */
        private const val INTERVAL_MILLIS = 1000L

        /**
         * Created eagerly with the companion, so get() always returns this same object.
         */
        private val instance = AdverScreenService()

        fun get(): AdverScreenService = instance
    }

    override fun getDeviceVersion(): AsyncTask<Int, AdverScreenException> {
        return object : AsyncTask<Int, AdverScreenException>() {
            override fun onStart() {
                Log.i(TAG, "getDeviceVersion()")
                // The one-element array lets execShellCmd report success separately from its
                // nullable byte result.
                val suc = BooleanArray(1)
                for (retry in 0 until RETRY_TIME) {
                    val resBytes = execShellCmd(CMD_VERSION_REQUEST, suc)
                    if (suc[0] && resBytes != null && resBytes.size == CMD_VERSION_RESPONSE_SIZE) {
                        // Masking with 0xFF turns the signed byte back into the range 0..255; for
                        // example, a stored -16 becomes 240.
                        val version = 0xFF and resBytes[CMD_VERSION_RESPONSE_IDX].toInt()
                        resolve(version)
                        return
                    }
                }
                // -1 signals that none of the three attempts produced a verified 11-value reply.
                resolve(-1)
            }
        }
    }

    override fun setAdverScreenSwitch(open: Boolean): AsyncTask<Boolean, AdverScreenException> {
        return object : AsyncTask<Boolean, AdverScreenException>() {
            override fun onStart() {
                Log.i(TAG, "setAdverScreenSwitch() open: $open")
                val suc = BooleanArray(1)
                for (retry in 0 until RETRY_TIME) {
                    // The returned bytes are ignored here; the write counts as done once
                    // execShellCmd sets the flag, which it does for an empty reply or a reply that
                    // passes the checksum.
                    execShellCmd(if(open) CMD_SWITCH_ON else CMD_SWITCH_OFF, suc)
                    if (suc[0]) {
                        resolve(true)
                        return
                    }
                }
                resolve(false)
            }
        }
    }

    override fun getAdverScreenSwitch(): AsyncTask<Boolean, AdverScreenException> {
        return object : AsyncTask<Boolean, AdverScreenException>() {
            override fun onStart() {
                Log.i(TAG, "getAdverScreenSwitch()")
                val suc = BooleanArray(1)
                for (retry in 0 until RETRY_TIME) {
                    val resBytes = execShellCmd(CMD_SWITCH_GET, suc)
                    if (suc[0] && resBytes != null && resBytes.size == CMD_SWITCH_GET_SIZE) {
                        val switchFlag = 0xFF and resBytes[CMD_SWITCH_GET_IDX].toInt()
                        // A flag other than the two known values falls through, and the loop moves
                        // on to the next attempt.
                        when(switchFlag) {
                            SWITCH_FLAG_ON -> {
                                resolve(true)
                                return
                            }
                            SWITCH_FLAG_OFF -> {
                                resolve(false)
                                return
                            }
                        }
                    }
                }
                // Null signals that the switch state could not be read in three attempts.
                resolve(null)
            }
        }
    }

    /**
     * Runs cmd and returns the parsed reply bytes, or null. suc[0] is cleared first and set true
     * only for an empty reply or for a reply whose checksum matches.
     */
    private fun execShellCmd(cmd: String, suc: BooleanArray): ByteArray? {
        // Stderr is captured into at most 128 bytes, and any stderr output makes the call fail.
        val errorBytes = ByteArray(128)
        val errorCount = IntArray(1)
        suc[0] = false
        val res = execShellCmdInternal(cmd, TIMEOUT_MILLIS, errorBytes, errorCount)
        if (errorCount[0] > 0) {
            val errorMsg = String(errorBytes, 0, errorCount[0])
            Log.e(TAG, "execShellCmd() cmd: $cmd, errorMsg: $errorMsg")
            return null
        }
        if (res != null && res.isNotEmpty()) {
            val resStr = String(res)
                .filter { c -> (c != '\n') }
            // Each token must start with 0x, so an empty token caused by a doubled or trailing
            // space fails the prefix check below.
            val resArray = resStr.split(" ")
            val resByteArray = ByteArray(resArray.size)
            if (resArray.isNotEmpty()) {
                // Running XOR over every value except the last, seeded with 0x50. For example, the
                // reply "0x01 0x51" gives 0x50 xor 0x01 = 0x51, which matches the last value, so
                // the reply passes.
                var checkSum = 0x50
                for ((idx, resHexStr) in resArray.withIndex()) {
                    if (!resHexStr.startsWith("0x")) {
                        Log.e(TAG, "execShellCmd() fail for invalid resStr: $resStr")
                        return null
                    }
                    // The token is parsed as base 16 after the prefix, and toByte keeps only its
                    // low 8 bits.
                    val value = Integer.parseInt(resHexStr.substring("0x".length), 16)
                    resByteArray[idx] = value.toByte()
                    if (idx != resArray.size - 1) {
                        checkSum = (checkSum xor value)
                    } else {
                        // The last value is the XOR checksum of the preceding ones
                        if (checkSum != value) {
                            Log.e(TAG, "execShellCmd() fail for checkSum fail, resStr: $resStr")
                            // An interruption only cuts the pause short; the call still fails.
                            try {
                                Thread.sleep(INTERVAL_MILLIS)
                            } catch (e: InterruptedException) {
                            }
                            return null
                        }
                        // Success is flagged only after the whole reply is verified, and the
                        // returned array still holds the checksum as its last element.
                        suc[0] = true
                        val hexByteArray = resByteArray.joinToString(" ") {
                                String.format("%02x", it)
                        }
                        Log.i(TAG, "execShellCmd() cmd: $cmd, res: $hexByteArray")
                        return resByteArray
                    }
                }
            }
            Log.e(TAG, "execShellCmd() fail for default, resStr: $resStr")
        } else {
		    // A command that leaves no output is flagged as successful with a null result;
		    // setAdverScreenSwitch relies on this flag alone.
		    Log.i(TAG, "execShellCmd() suc cmd: $cmd")
            suc[0] = true
        }
        return null
    }

    /**
     * Runs cmd through /bin/sh -c, so shell syntax in the string is interpreted. Returns the
     * stdout bytes, or null on timeout, stderr output, exception or empty stdout, and copies
     * stderr into err with its length in errCount[0].
     */
    private fun execShellCmdInternal(cmd: String, timeoutMillis: Long, err: ByteArray, errCount: IntArray): ByteArray? {
        Log.i(TAG, "execShellCmd() cmd: $cmd, timeoutMillis: $timeoutMillis")
        // Reset so that any early return leaves no error count recorded.
        errCount[0] = 0
        var process: Process? = null
        try {
            process = Runtime.getRuntime().exec(arrayOf("/bin/sh", "-c", cmd))

            // Blocks for up to timeoutMillis; false means the process is still running.
            val suc = process.waitFor(timeoutMillis, TimeUnit.MILLISECONDS)
            if (!suc) {
                Log.e(TAG, "execShellCmd() timeout cmd: $cmd")
                return null
            }
            if (process.errorStream.available() > 0) {
                Log.e(TAG, "execShellCmd() error cmd: $cmd")
                // The count is capped at the buffer size, so longer error text is cut to 128
                // bytes.
                errCount[0] = min(process.errorStream.available(), err.size)
                if (errCount[0] != process.errorStream.available()) {
                    Log.e(TAG, "execShellCmd() error too large available:" +
                            " ${process.errorStream.available()}")
                }
                process.errorStream.read(err)
                return null
            }
            // Only bytes already buffered after the process exits are read; available() sizes the
            // array, and a short read is treated as failure.
            if (process.inputStream.available() > 0) {
                val res = ByteArray(process.inputStream.available())
                val count = process.inputStream.read(res)
                if (count != res.size) {
                    Log.e(TAG, "execShellCmd() error count: $count != res.size: ${res.size}")
                    return null
                }
                return res
            }
        } catch (e: Exception) {
            // The exception is only printed, after which the method returns null.
            e.printStackTrace()
        } finally {
            // Ends a command still running after the timeout and closes its streams.
            process?.destroy()
        }
        return null
    }
}
