/*
 * Builds the animation that shows or hides a balloon. One set runs a fade, an enter or exit scale
 * loaded from resources, and a move from (fx, fy) to (tx, ty), and it reports to the caller's
 * listener. AnimationSet(true) makes all three share the set's interpolator.
 */
package tech.lanrovik.balloonpicker

import android.content.Context
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation

class BalloonAnimSet {
    companion object {

        fun create(
            show: Boolean,
            fx: Float,
            tx: Float,
            fy: Float,
            ty: Float,
            context: Context,
            listener: Animation.AnimationListener
        ): AnimationSet {
            val set = AnimationSet(true).apply {
                duration = 300
                repeatCount = 0
                fillAfter = false
                fillBefore = show
            }

            val translateAnim = TranslateAnimation(fx, tx, fy, ty)

            val scaleAnim = AnimationUtils.loadAnimation(
                context,
                if (show) R.anim.balloon_scale_enter else R.anim.balloon_scale_exit
            )

            // Entering fades from fully transparent to opaque, while exiting starts at 0.8 alpha
            // rather than full opacity.
            val alphaAnim = if (show) AlphaAnimation(0.0f, 1.0f) else AlphaAnimation(0.8f, 0.0f)
            alphaAnim.duration = 200


            set.addAnimation(alphaAnim)
            set.addAnimation(scaleAnim)
            set.addAnimation(translateAnim)
            set.setAnimationListener(listener)
            return set
        }
    }
}
