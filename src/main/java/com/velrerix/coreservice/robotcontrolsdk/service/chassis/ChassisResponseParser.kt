/*
 * Handles chassis pose notifications: on a success code it decodes the payload into a
 * ChassisPoseMsg and hands it to ChassisService only when it is a change.
 */
package com.velrerix.coreservice.robotcontrolsdk.service.chassis

import com.velrerix.coreservice.robotcontrol.message.ChassisPoseMsg
import com.velrerix.coreservice.robotcontrolsdk.decoder.JsonDecoder
import com.velrerix.coreservice.robotcontrolsdk.service.map.MapUtils

class ChassisResponseParser {
    fun paseNotifyPose(
        service: ChassisService,
        responseCode: Int,
        msg: Any?
    ) {
        if (MapUtils.isResponseSuccess(responseCode)) {
            val chassisePose =
                JsonDecoder.decode(
                    msg,
                    ChassisPoseMsg::class.java
                ) as ChassisPoseMsg
            // The first pose always counts as a change, since the stored pose is still null.
            val oldPose = service.currChassisPose
            val isDiff =
                ChassisUtils.isDiffChassisPose(oldPose, chassisePose)

            if (isDiff) {
                service.doSetCurrChassisPose(chassisePose)
            }
        }
    }
}
