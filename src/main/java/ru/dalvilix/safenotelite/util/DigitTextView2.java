/*
 * Shows an integer that animates towards a new value one step at a time. The layout supplies the
 * TextView holding the number as text. setValue slides that text up when counting down and down
 * when counting up, then writes the next number and resets the offset. It calls itself from the
 * animation end until the target is shown. getValue parses the shown text, so an animation still
 * running reports the step in progress, not the target.
 */
package ru.dalvilix.safenotelite.util;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

import ru.dalvilix.safenotelite.R;

@SuppressWarnings("unused")
public class DigitTextView2 extends FrameLayout {
    /**
     * Each one-step slide lasts this many milliseconds, so a change of n takes about n times 250
     * ms.
     */
    private static int ANIMATION_DURATION = 250;
    TextView currentTextView;

    public DigitTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);init(context);
    }

    public DigitTextView2(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.digit_text_view_2, this);
        currentTextView = getRootView().findViewById(R.id.currentTextView);
        // Empty text becomes "0" with no animation; text the layout already has is animated
        // towards 0.
        setValue(0);
    }

    public int getValue() {
        return Integer.parseInt(currentTextView.getText().toString());
    }

    public void setValue_withoutAnimation(int value){
        currentTextView.setText(String.format(Locale.getDefault(), "%d", value));
    }

    public void setValue(final int desiredValue) {
        if (currentTextView.getText() == null || currentTextView.getText().length() == 0) {
            currentTextView.setText(String.format(Locale.getDefault(), "%d", desiredValue));
        }
        // With empty text the target was just written, so oldValue equals it and neither branch
        // runs.
        final int oldValue = Integer.parseInt(currentTextView.getText().toString());

        // Step one digit at a time towards the desired value, recursing until it is reached
        if (oldValue > desiredValue) {
            // Moves by the view height, which is 0 before layout, so early calls keep the timing
            // but show no movement.
            currentTextView.animate().translationY(-getHeight()).setDuration(ANIMATION_DURATION).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Going from 5 to 3, this shows 4, resets the offset, and calls again to step
                    // to 3, where the test stops.
                    currentTextView.setText(String.format(Locale.getDefault(), "%d", oldValue - 1));
                    currentTextView.setTranslationY(0);
                    if (oldValue - 1 != desiredValue) {
                        setValue(desiredValue);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).start();
        }
        else if (oldValue < desiredValue) {
            currentTextView.animate().translationY(getHeight()).setDuration(ANIMATION_DURATION).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Going from 3 to 5, this shows 4 and then 5, one slide each.
                    currentTextView.setText(String.format(Locale.getDefault(), "%d", oldValue + 1));
                    currentTextView.setTranslationY(0);
                    if (oldValue + 1 != desiredValue) {
                        setValue(desiredValue);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).start();
        }
    }
}
