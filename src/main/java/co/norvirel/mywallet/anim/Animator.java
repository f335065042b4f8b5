package co.norvirel.mywallet.anim;

import android.animation.AnimatorInflater;
import android.view.View;

import co.norvirel.mywallet.R;

/**
 * Plays the project's animator resources on a view.
 */
public class Animator {

    private static Animator instance;

    /**
     * This is a lazy singleton without synchronization.
     */
    public static Animator getInstance() {
        if (instance == null) {
            instance = new Animator();
        }
        return instance;
    }

    /**
     * Runs R.animator.slide_up on the view, e.g. the mini card on the back of a pass.
     */
    public void slideUp(View view) {
        android.animation.Animator animator = AnimatorInflater.loadAnimator(view.getContext(), R.animator.slide_up);
        animator.setTarget(view);
        animator.start();
    }
}
