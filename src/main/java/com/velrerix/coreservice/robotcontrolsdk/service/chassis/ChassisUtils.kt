/*
 * Compares two chassis poses. Two nulls are equal, and a null against a non-null pose differs.
 * Otherwise a change of more than 1e-8 in position, heading or either speed counts as a
 * difference.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.chassis

import com.velrerix.coreservice.robotcontrol.message.ChassisPoseMsg
import kotlin.math.abs

object ChassisUtils {
    fun isDiffChassisPose(pose1 :ChassisPoseMsg? , pose2 :ChassisPoseMsg?):Boolean {

        pose1 ?: return pose2 != null
        pose2 ?: return true

        return abs(pose1.x - pose2.x) > 0.00000001
                || abs(pose1.y - pose2.y) > 0.00000001
                || abs(pose1.theta - pose2.theta) > 0.00000001
                || abs(pose1.linearSpeed - pose2.linearSpeed) > 0.00000001
                || abs(pose1.angleSpeed - pose2.angleSpeed) > 0.00000001
    }
}
