/*
 * Builds one slide-and-fade layout animation in the constructor and replays it on demand, with a
 * controller that staggers it over the children in their normal order.
 */
package com.obdero.custom.recycleview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.animation.Animation;

/**
 * 带条目入场动画的 {@link LuckyRecycleView}：条目依次从下方淡入。
 * 动画在第一次布局时播放，之后只在 {@link LuckyRecyleAdapter#notifyDataChanged(boolean)} 传 true 时再播放。
 */
public class LuckyAnimRecycleView extends LuckyRecycleView {
    private static final long ITEM_DURATION = 300;
    private static final float ITEM_DELAY = 0.15f;

    public LuckyAnimRecycleView(Context context) {
        this(context, null);
    }

    public LuckyAnimRecycleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckyAnimRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // true makes every child animation share the set's interpolator, so the decelerate curve
        // applies to both the slide and the fade.
        AnimationSet set = new AnimationSet(true);
        // Each item starts half its own height below its final place and rises to offset 0, with
        // no sideways movement.
        Animation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
        set.addAnimation(translate);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.setDuration(ITEM_DURATION);
        set.setInterpolator(new DecelerateInterpolator());
        // The delay is a fraction of the item duration: 0.15 * 300 ms = 45 ms between the starts
        // of successive items.
        LayoutAnimationController controller = new LayoutAnimationController(set, ITEM_DELAY);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        setLayoutAnimation(controller);
    }

    /**
     * Plays the entry animation again on the next layout.
     */
    void runEnterAnimation() {
        // Only schedules the animation; it plays on the next layout pass.
        scheduleLayoutAnimation();
    }
}
