/*
 * Runs a two-stage show and hide sequence for a floating view and a top container. animateIn fades
 * the floating view in, and only when that fade ends does it slide the container into place.
 * animateOut reverses this: it slides the container out, then hides it, then fades the floating
 * view and removes it from layout. Two flags gate re-entry. animateIn sets visible at once and
 * clears hidden when it finishes, while animateOut sets hidden at once and clears visible when it
 * finishes, so an out can follow only a finished in and the reverse. setState forces both flags,
 * and the single-view slide helpers touch only visible.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class FilterAnimation {

    /**
     * Set as soon as animateIn starts and cleared when animateOut's final fade ends; while it is
     * true, animateIn returns without doing anything.
     */
    private boolean visible = false;
    /**
     * Starts true, so animateOut is a no-op until a first animateIn has fully finished; the
     * constructor leaves it unchanged.
     */
    private boolean hidden = true;

    /**
     * Seeding visible with true makes animateIn return at once, and because hidden stays true
     * animateOut also returns, so setState is needed before either sequence can run.
     */
    public FilterAnimation(boolean visible) {
        this.visible = visible;
    }

    /**
     * Each call replaces these with new instances; only the most recently created fade and slide
     * are held.
     */
    private AlphaAnimation alphaAnimation;
    private TranslateAnimation translateAnimation;

    /**
     * 展现过滤元素动画
     */
    public void animateIn(
            final View floatingView,
            final View topContainer,
            final boolean isToBottom,
            final AnimationCallback callBack) {
        if (visible) {
            return;
        }
        CommUtil.logDebug("FilterAnimation", "animationIn");
        // The flag is set before any animation runs, so a second call made during the fade is
        // ignored.
        visible = true;
        floatingView.setVisibility(View.VISIBLE);
        alphaAnimation = new AlphaAnimation(0.5f, 1f);
        alphaAnimation.setDuration(100);
        floatingView.setAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // With isToBottom the container starts one full height above its place and slides
                // down; otherwise it starts one height below and slides up. For a 300 px container
                // this means from -300 or +300 to 0. An unmeasured container has height 0 and does
                // not move.
                if (isToBottom) {
                    translateAnimation =
                            new TranslateAnimation(0.0f, 0.0f,
                                    -topContainer.getHeight(), 0.0f);
                } else {
                    translateAnimation =
                            new TranslateAnimation(0.0f, 0.0f,
                                    topContainer.getHeight(), 0.0f);
                }
                translateAnimation.setDuration(400);
                // fillAfter keeps the container at the animation's end position, which here is its
                // laid-out place.
                translateAnimation.setFillAfter(true);
                topContainer.setVisibility(View.VISIBLE);
                topContainer.setAnimation(translateAnimation);
                translateAnimation
                        .setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (null != callBack) {
                                    callBack.onFinished();
                                }
                                // Cleared only after the callback, so animateOut is allowed from
                                // this point on and the callback still sees hidden as true.
                                hidden = false;
                            }
                        });
            }
        });
    }

    /** The newer screens' (v3) names for animateIn / animateOut. */
    public void animationIn(View floatingView, View topContainer, boolean isToBottom, AnimationCallback callBack) { animateIn(floatingView, topContainer, isToBottom, callBack); }

    /**
     * Same as animateOut, but here the callback comes before isToBottom, unlike the order in
     * animationIn.
     */
    public void animationOut(View floatingView, View topContainer, AnimationCallback callback, boolean isToBottom) { animateOut(floatingView, topContainer, callback, isToBottom); }

    public interface AnimationCallback {
        void onFinished();
    }

    /**
     * Overrides both flags without animating, for example to match views whose visibility was
     * changed directly; setState(true, false) lets animateOut run and blocks animateIn.
     */
    public void setState(boolean isShow, boolean isHidden) {
        this.visible = isShow;
        this.hidden = isHidden;
    }

    /**
     * 过滤元素退出动画
     */
    public void animateOut(final View floatingView, final View topContainer,
            final AnimationCallback callback, boolean isToBottom) {
        if (hidden) {
            return;
        }
        CommUtil.logDebug("FilterAnimation", "animationOut");
        // Set before animating, so repeated calls made while the container slides out are ignored.
        hidden = true;
        // Mirror of animateIn: with isToBottom the container moves from 0 to -height (up),
        // otherwise from 0 to +height (down), over 400 ms.
        if (isToBottom) {
            translateAnimation =
                    new TranslateAnimation(0.0f, 0.0f, 0.0f,
                            -topContainer.getHeight());
        } else {
            translateAnimation =
                    new TranslateAnimation(0.0f, 0.0f, 0.0f,
                            topContainer.getHeight());
        }
        translateAnimation.setDuration(400);
        // Drops the fill-after slide left by animateIn before the new slide is attached.
        topContainer.clearAnimation();
        topContainer.setAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // After the slide, the container becomes INVISIBLE and so keeps its layout space,
                // while the floating view gets the 1 to 0.5 fade and is set to GONE.
                topContainer.setVisibility(View.INVISIBLE);
                alphaAnimation = new AlphaAnimation(1f, 0.5f);
                alphaAnimation.setDuration(100);
                floatingView.setAnimation(alphaAnimation);
                floatingView.setVisibility(floatingView.GONE);
                alphaAnimation
                        .setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                if (null != callback) {
                                    callback.onFinished();
                                }
                                // Cleared after the callback, so animateIn is allowed again only
                                // once this whole sequence has ended.
                                visible = false;
                            }
                        });
            }
        });
    }

    /**
     * Slides one view from one height above its position down into place over 400 ms and shows it
     * at once; only visible is updated, hidden is untouched, and no callback is taken.
     */
    public void showWithSlide(View target) {
        visible = true;
        translateAnimation =
                new TranslateAnimation(0.0f, 0.0f, -target.getHeight(), 0.0f);
        translateAnimation.setDuration(400);
        target.clearAnimation();
        target.setAnimation(translateAnimation);
        target.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the view up by its own height and marks it INVISIBLE immediately; only visible is
     * cleared.
     */
    public void hideWithSlide(View target) {
        visible = false;
        translateAnimation =
                new TranslateAnimation(0.0f, 0.0f, 0.0f, -target.getHeight());
        translateAnimation.setDuration(400);
        target.clearAnimation();
        target.setAnimation(translateAnimation);
        target.setVisibility(View.INVISIBLE);
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isVisible() {
        return visible;
    }
}
