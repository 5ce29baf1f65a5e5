package com.velrerix.coreservice.robotcontrol.message

import android.os.Parcelable

/**
 * 可序列化的机器人消息基接口
 */
interface IRoboMsg : Parcelable
