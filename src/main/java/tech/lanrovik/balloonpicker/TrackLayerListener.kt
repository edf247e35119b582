/*
 * Touch callbacks for down, up and moving; moving also passes a value and point.
 */
package tech.lanrovik.balloonpicker

import android.graphics.PointF

interface TrackLayerListener {
    fun layerTouchedDown()
    fun layerTouchedUp()
    fun layerTouchedMoving(value:Long, pointAtLayer: PointF)
}
