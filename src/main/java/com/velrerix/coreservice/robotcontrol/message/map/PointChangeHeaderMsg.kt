/*
 * Gson header model in which JSON keys m_stamp and m_frame_id fill timeStamp and frameId.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import com.google.gson.annotations.SerializedName

class PointChangeHeaderMsg(@SerializedName("m_stamp")var timeStamp: String? = null,
                           @SerializedName("m_frame_id")var frameId: String? = null)
