/*
 * Holds one map QR-code point: an id, position, heading, name, key-frame index and offsets, with
 * Gson names for the snake_case fields. Equality and hashing look only at id. isChanged builds on
 * that equality to tell when a point with the same id has moved or turned.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import android.text.TextUtils
import com.google.gson.annotations.SerializedName

open class QrcodePoint(
    var id: String? = null,     // 码点ID
    var x: Double = 0.0,                // x轴 位置信息
    var y: Double = 0.0,                // y轴 位置信息
    var theta: Double = 0.0,            // 朝向
    var name: String? = null,
    @SerializedName("keyFrame_index")
    var keyFrameIndex: Int = 0,
    @SerializedName("offest_x")
    var offestX: Double = 0.0,
    @SerializedName("offest_y")
    var offestY: Double = 0.0,
    @SerializedName("offset_theta")
    var offsetTheta: Double = 0.0
) {

    override fun equals(other: Any?): Boolean {
        // Only id is compared; TextUtils.equals treats two null ids as equal, so two points
        // without ids match each other.
        if (null != other && other is QrcodePoint) {
            //码点以id判等
            return TextUtils.equals(this.id, other.id)
        }
        return false
    }

    /**
     * Hashes the same id that equals compares, so equal points share a hash; a null id hashes to
     * 0.
     */
    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }

    /**
     * True only for a point with the same id whose x, y or theta differs, compared exactly, so 1.0
     * against 1.0000001 counts as changed; a null or different-id other gives false, and the
     * equality check has ruled out null before the !! runs.
     */
    fun isChanged(other: QrcodePoint?): Boolean {
        return (this == other && (this.x != other!!.x || this.y != other.y || this.theta != other.theta))
    }

}
