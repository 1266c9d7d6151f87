/*
 * Holds a splash layout for five seconds, animates it into a second layout's constraints, then
 * three seconds later opens the home page and finishes itself. Both delays go through one handler
 * field so onDestroy can clear them.
 */
package com.mirarix.mycakesweets.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.animation.AnticipateInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import com.mirarix.mycakesweets.R
import kotlinx.android.synthetic.main.activity_splash_screen.*

class SplashScreen : AppCompatActivity() {
    val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        supportActionBar?.hide()

        // Animate after 5 seconds, then open the home page 3 seconds later
        handler.postDelayed(Runnable {
            loadAnimation()

            handler.postDelayed(Runnable {
                val intent = Intent(this, HomePage::class.java)
                startActivity(intent)
                // Finishing removes the splash from the back stack, so back from the home page
                // does not return here.
                finish()
            }, 3000)

        }, 5000)

    }

    // Leaving the splash early cancels the animation and the opening of the home page.
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    fun loadAnimation(){
        val constraintSet = ConstraintSet()
        // Copies the constraints of the second layout, which are then applied to cc1.
        constraintSet.clone(this, R.layout.activity_splash_screen_anim)

        val transition = ChangeBounds()
        // A tension of 1.0 makes views pull back slightly before moving, over 1200 ms.
        transition.interpolator = AnticipateInterpolator(1.0f)
        transition.duration = 1200

        // The transition must begin before applyTo so the constraint change is animated rather
        // than applied at once.
        TransitionManager.beginDelayedTransition(cc1, transition)
        constraintSet.applyTo(cc1)
    }
}
