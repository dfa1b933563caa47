package org.welvoria.school.controller.utils.anims

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

/**
 * Turns a card over: [front] turns away to the edge and is hidden, then [back] turns in from the
 * edge. [outAnimator]/[inAnimator] replace the default half turns when given.
 */
class FlipCard(
    private val context: Context,
    private val front: View,
    private val back: View,
    private val outAnimator: Animator?,
    private val inAnimator: Animator?,
    private val flipCardInterface: FlipCardInterface
) {
    fun flip() {
        val distance = 8000 * context.resources.displayMetrics.density
        front.cameraDistance = distance
        back.cameraDistance = distance
        val out = outAnimator ?: ObjectAnimator.ofFloat(front, View.ROTATION_Y, 0f, 90f).setDuration(HALF_TURN)
        val `in` = inAnimator ?: ObjectAnimator.ofFloat(back, View.ROTATION_Y, -90f, 0f).setDuration(HALF_TURN)
        out.setTarget(front)
        `in`.setTarget(back)
        out.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animation.removeListener(this)
                front.visibility = View.GONE
                front.rotationY = 0f
                back.visibility = View.VISIBLE
                `in`.start()
            }
        })
        `in`.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animation.removeListener(this)
                flipCardInterface.animationEnd()
            }
        })
        flipCardInterface.animationStart()
        out.start()
    }

    companion object {
        private const val HALF_TURN = 200L
    }
}
