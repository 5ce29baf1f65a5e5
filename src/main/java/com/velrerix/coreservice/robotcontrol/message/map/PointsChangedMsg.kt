/*
 * Gson model of a point-change message carrying a header, point id, keyframe index, pose and
 * offset, each bound to the JSON key named in its SerializedName.
 */
package com.velrerix.coreservice.robotcontrol.message.map

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so JSON keys that are missing keep their defaults, such as -1 for
 * keyFrameIndex.
 */
class PointsChangedMsg(@SerializedName("m_header")var header: PointChangeHeaderMsg? = null,
                       @SerializedName("id") var pointId: String? = null,
                       @SerializedName("keyframe_index")  var keyFrameIndex: Int = -1,
                       @SerializedName("pose_x")  var x: Double = 0.0,
                       @SerializedName("pose_y") var y: Double = 0.0,
                       @SerializedName("pose_theta") var theta: Double = 0.0,
                       @SerializedName("offest_x") var offsetX: Double = 0.0,
                       @SerializedName("offest_y") var offsetY: Double = 0.0,
                       @SerializedName("offest_theta") var offsetTheta: Double = 0.0)
