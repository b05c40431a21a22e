/*
 * Runs two view animations: a fade over all children of a group, and a height change of one view.
 */
package ru.dalvilix.safenotelite.util.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class A6 {

    /**
     * Fades every child of vg out (invisible) or in over ms; onEnd, if any, runs after ms.
     */
    public static void setChildInvisible(ViewGroup vg, boolean invisible, int ms, Runnable onEnd) {
        for (int i = 0; i < vg.getChildCount(); i++)
            vg.getChildAt(i).animate().alpha(invisible ? 0f : 1f).setDuration(ms);
        // onEnd is posted on a timer and is not tied to the animators. Only alpha changes; the
        // children keep their visibility.
        if (onEnd != null)
            vg.postDelayed(onEnd, ms);
    }

    /**
     * Animates v's height from its current height to targetHeight over ms, then runs onEnd.
     */
    public static void expand(View v, int targetHeight, Runnable onEnd, int ms) {
        ValueAnimator va = ValueAnimator.ofInt(v.getHeight(), targetHeight);
        va.setDuration(ms);
        // Each frame sets the height in the layout params and asks for layout. Going from 0 to 300
        // over 200 ms gives 150 at 100 ms under the default accelerate-decelerate curve.
        va.addUpdateListener(a -> {
            v.getLayoutParams().height = (int) a.getAnimatedValue();
            v.requestLayout();
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onEnd must not be null here, since it is called without a check.
                onEnd.run();
            }
        });
        va.start();
    }
}
