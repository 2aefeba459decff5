/*
 * A thin layer over FilterAnimation: every show, hide and toggle name ends in animateIn,
 * animateOut, showWithSlide or hideWithSlide, and every state query reads isVisible or isHidden.
 * The two-view forms take a dimmed background, the sliding panel, a direction flag and a callback.
 * The overloads differ only in argument order, which is put right here because animateIn wants the
 * flag first and animateOut wants the callback first. Completion reaches screens through
 * FilterCallback, whose single onFinished fans out to the named hooks.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.view.View;

/**
 * Slides a panel (filter list, comment input) in and out over a dimmed background: FilterAnimation
 * under the names the screens call. Each show/hide comes with the callback and the direction in
 * either order.
 */
public class CommentPanelController extends FilterAnimation {

    /** Told when a slide has finished; screens override the one name they use. */
    public abstract static class FilterCallback implements AnimationCallback {
        /**
         * Runs all six hooks in this fixed order on every finish, whether the slide showed or hid
         * the panel, so onShown also runs after a hide and onHidden after a show; a subclass
         * overriding several hooks gets each of them called.
         */
        @Override
        public void onFinished() {
            onFilterAction();
            onFinish();
            onStateChanged();
            onFilterDismissed();
            onHidden();
            onShown();
        }

        /**
         * Empty by default, so a subclass overrides only the hook it listens to.
         */
        public void onFilterAction() {}
        public void onFinish() {}
        public void onStateChanged() {}
        public void onFilterDismissed() {}
        public void onHidden() {}
        public void onShown() {}
    }

    public abstract static class CallBack extends FilterCallback {
    }

    /**
     * visible goes straight to the FilterAnimation constructor; the state queries below read what
     * it keeps.
     */
    public CommentPanelController(boolean visible) {
        super(visible);
    }

    // ----- show -----

    public void show(View background, View panel, boolean toBottom, AnimationCallback callback) {
        // Every show alias ends here or at the overload below, so the direction-before-callback
        // order animateIn needs is kept in one place.
        animateIn(background, panel, toBottom, callback);
    }

    public void show(View background, View panel, AnimationCallback callback, boolean toBottom) {
        animateIn(background, panel, toBottom, callback);
    }

    public void showPanel(View background, View panel, boolean toBottom, AnimationCallback callback) { show(background, panel, toBottom, callback); }
    public void showPanel(View background, View panel, AnimationCallback callback, boolean toBottom) { show(background, panel, toBottom, callback); }
    public void open(View background, View panel, boolean toBottom, AnimationCallback callback) { show(background, panel, toBottom, callback); }
    public void open(View background, View panel, AnimationCallback callback, boolean toBottom) { show(background, panel, toBottom, callback); }

    /**
     * Single-view form: slides target alone through showWithSlide, with no background and no
     * callback.
     */
    public void show(View target) {
        showWithSlide(target);
    }

    // ----- hide -----

    public void hide(View background, View panel, AnimationCallback callback, boolean toBottom) {
        // animateOut takes the callback before the direction, the reverse of animateIn; the hide
        // aliases all reach it through these two methods.
        animateOut(background, panel, callback, toBottom);
    }

    public void hide(View background, View panel, boolean toBottom, AnimationCallback callback) {
        animateOut(background, panel, callback, toBottom);
    }

    public void hidePanel(View background, View panel, AnimationCallback callback, boolean toBottom) { hide(background, panel, callback, toBottom); }
    public void hidePanel(View background, View panel, boolean toBottom, AnimationCallback callback) { hide(background, panel, callback, toBottom); }
    public void close(View background, View panel, AnimationCallback callback, boolean toBottom) { hide(background, panel, callback, toBottom); }
    public void close(View background, View panel, boolean toBottom, AnimationCallback callback) { hide(background, panel, callback, toBottom); }

    public void hide(View target) {
        hideWithSlide(target);
    }

    // ----- toggle -----

    /** Shows the panel when it is hidden, hides it when it is shown. */
    public void toggle(View background, View panel, AnimationCallback callback, boolean toBottom) {
        // Shows only when hidden and not visible; every other state hides. Example: visible=false,
        // hidden=true shows the panel; visible=true, hidden=true (a slide running) hides it, as
        // does visible=false, hidden=false.
        if (isHidden() && !isVisible()) {
            animateIn(background, panel, toBottom, callback);
        } else {
            animateOut(background, panel, callback, toBottom);
        }
    }

    public void toggle(View background, View panel, boolean toBottom, AnimationCallback callback) { toggle(background, panel, callback, toBottom); }
    public void toggleInputPanel(View background, View panel, AnimationCallback callback, boolean toBottom) { toggle(background, panel, callback, toBottom); }
    public void toggleInputPanel(View background, View panel, boolean toBottom, AnimationCallback callback) { toggle(background, panel, callback, toBottom); }

    // ----- state -----

    public boolean isShowing() { return isVisible(); }
    public boolean isShown() { return isVisible(); }
    public boolean isOpen() { return isVisible(); }
    public boolean isOpened() { return isVisible(); }
    public boolean isPanelShown() { return isVisible(); }
    /**
     * These names read isHidden, not the negation of isVisible, so during a slide isShowing and
     * isClosed can both be true.
     */
    public boolean isPanelHidden() { return isHidden(); }
    public boolean isClosed() { return isHidden(); }
    public boolean isDismissed() { return isHidden(); }

    /** A slide is running: shown but not yet in place, or hiding but not yet gone. */
    public boolean isAnimating() {
        return isVisible() && isHidden();
    }
}
