/*
 * A plain holder for a single count that defaults to zero, with no parceling.
 */
package com.velrerix.coreservice.robotcontrol.message

class RobotCountNotify(var count: Int = 0)
