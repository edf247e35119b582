/*
 * Callback interface through which a changed Long value is reported.
 */
package tech.lanrovik.balloonpicker

interface BalloonPickerListener {
    fun changed(value: Long)
}
