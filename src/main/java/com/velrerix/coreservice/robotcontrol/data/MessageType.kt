/*
 * Assigns an integer code to each value kind: nine scalar kinds first, then the same nine as
 * arrays and as lists, then JSON object and JSON array.
 */
package com.velrerix.coreservice.robotcontrol.data

object MessageType {
    const val PARCEL = 0
    const val STRING = 1
    const val INT = 2
    const val BOOLEAN = 3
    const val LONG = 4
    const val FLOAT = 5
    const val DOUBLE = 6
    const val BYTE = 7
    const val SHORT = 8

    /**
     * The array block repeats the scalar order, so each array code equals its scalar code plus 9.
     * For example, INT 2 gives ARR_INT 11, and the list block adds 18, which gives LIST_INT 20.
     */
    const val ARR_PARCEL = 9
    const val ARR_STRING = 10
    const val ARR_INT = 11
    const val ARR_BOOLEAN = 12
    const val ARR_LONG = 13
    const val ARR_FLOAT = 14
    const val ARR_DOUBLE = 15
    const val ARR_BYTE = 16
    const val ARR_SHORT = 17

    const val LIST_PARCEL = 18
    const val LIST_STRING = 19
    const val LIST_INT = 20
    const val LIST_BOOLEAN = 21
    const val LIST_LONG = 22
    const val LIST_FLOAT = 23
    const val LIST_DOUBLE = 24
    const val LIST_BYTE = 25
    const val LIST_SHORT = 26

    const val JSON_OBJ = 27
    const val JSON_ARR = 28

}
