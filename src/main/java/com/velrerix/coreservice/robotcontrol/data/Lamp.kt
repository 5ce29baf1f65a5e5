/*
 * Holds the string names of the bottom RGB light requests and the integer codes of preset lighting
 * effects. The effect codes run from 0 to 12 with no gaps, and each value is used exactly once.
 */
package com.velrerix.coreservice.robotcontrol.data

object Lamp {
    //设置预设灯光效果
    const val MSG_SET_RGB_PRESET_REQUEST = "request_bottom_set_rgb_preset"
    /**
     * The request and the reply share the suffix bottom_set_rgb_preset, and only the request_ or
     * response_ prefix differs.
     */
    const val MSG_SET_RGB_PRESET_RESPONSE = "response_bottom_set_rgb_preset"

    //设置一组RGB颜色
    const val MSG_SET_RGB_REQUEST = "request_bottom_set_rgb"
    /**
     * The effect codes below group as 0-3 blue, 4-5 green, 6-8 red, 9-10 the SMALL_ effects and 11
     * for no light. Code 12 is the one-time blue marquee, which sits after 11 instead of next to
     * the other blue codes.
     */
    const val MSG_SET_RGB_RESPONSE = "response_bottom_set_rgb"

    //蓝灯效果常亮
    const val LIGHTING_EFFECT_BLUE_ALWAYS = 0

    //蓝灯效果呼吸
    const val LIGHTING_EFFECT_BLUE_BREATH = 1

    //蓝灯效果快闪
    const val LIGHTING_EFFECT_BLUE_FLASH = 2

    //蓝灯效果走马灯循环
    const val LIGHTING_EFFECT_BLUE_MARQUEE_CYCLE = 3

    //绿灯呼吸
    const val LIGHTING_EFFECT_GREEN_BREATH = 4

    //绿灯常亮
    const val LIGHTING_EFFECT_GREEN_ALWAYS = 5

    //红灯快闪
    const val LIGHTING_EFFECT_RED_FLASH = 6

    //红灯常亮
    const val LIGHTING_EFFECT_RED_ALWAYS = 7

    //红灯呼吸
    const val LIGHTING_EFFECT_RED_BREATH = 8

    //vpu子板黄灯 呼吸
    const val LIGHTING_EFFECT_SMALL_YELLOW_BREATH = 9

    //vpu子板蓝灯 呼吸
    const val LIGHTING_EFFECT_SMALL_BLUE_BREATH = 10

    //停灯
    const val LIGHTING_EFFECT_NONE = 11
    // 蓝灯跑马灯，播放一次
    const val LIGHTING_EFFECT_BLUE_MARQUEE_ONE_TIME = 12
}
