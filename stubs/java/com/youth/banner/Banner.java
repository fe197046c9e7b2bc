// Stand-in for Banner 1.4 (com.youth.banner): Banner, an auto-playing, endlessly looping image slider.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides showing images through the {@link ImageLoaderInterface}, in a ViewPager that loops
 * endlessly (a copy of the last slide sits before the first and of the first after the last).
 * With more than one image it moves on by itself every 2 s, pausing while touched. The bottom
 * shows, by banner style: nothing (0), dots (1), "n/total" (2), the title with "n/total" (3), or
 * the title with dots (4; 5 on a translucent bar over the image). Dots alone are placed by the
 * indicator gravity: left (5), centre (6) or right (7).
 */
public class Banner extends FrameLayout {

    private static final int NOT_INDICATOR = 0;
    private static final int CIRCLE_INDICATOR = 1;
    private static final int NUM_INDICATOR = 2;
    private static final int NUM_INDICATOR_TITLE = 3;
    private static final int CIRCLE_INDICATOR_TITLE = 4;
    private static final int CIRCLE_INDICATOR_TITLE_INSIDE = 5;
    private static final int GRAVITY_LEFT = 5;
    private static final int GRAVITY_CENTER = 6;
    private static final int GRAVITY_RIGHT = 7;

    /**
     * The delay is fixed at 2 s in this stub, and the XML attributes passed to the constructors
     * are only handed to FrameLayout; the library reads the delay, auto play, indicator sizes and
     * scale type from those attributes.
     */
    private static final int DELAY_TIME = 2000;

    private final ViewPager mViewPager;
    private final LinearLayout mBottomBar;
    private final TextView mTitleView;
    private final TextView mNumView;
    private final LinearLayout mDots;

    private int mBannerStyle = CIRCLE_INDICATOR;
    private int mIndicatorGravity = GRAVITY_CENTER;
    private ImageLoaderInterface mImageLoader;
    private OnBannerListener mListener;

    private final List<Object> mImageUrls = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private final List<View> mPages = new ArrayList<>();
    private int mCount;
    private int mCurrentItem = 1;
    private boolean mAutoPlay = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mAutoTask = new Runnable() {
        @Override
        public void run() {
            if (mCount > 1 && mAutoPlay) {
                mCurrentItem = mCurrentItem % (mCount + 1) + 1;
                if (mCurrentItem == 1) {
                    mViewPager.setCurrentItem(mCurrentItem, false);
                } else {
                    mViewPager.setCurrentItem(mCurrentItem);
                }
                // After the silent jump back to slide 1, this stub waits the full 2 s; the library
                // posts the next step at once, so playback goes straight on to slide 2.
                mHandler.postDelayed(this, DELAY_TIME);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int pad = dp(8);
        mBottomBar = new LinearLayout(context);
        mBottomBar.setOrientation(LinearLayout.HORIZONTAL);
        mBottomBar.setGravity(Gravity.CENTER_VERTICAL);
        mBottomBar.setPadding(pad, 0, pad, 0);
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitleView.setSingleLine();
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mBottomBar.addView(mTitleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        mNumView = new TextView(context);
        mNumView.setTextColor(Color.WHITE);
        mNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mBottomBar.addView(mNumView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mDots = new LinearLayout(context);
        mDots.setOrientation(LinearLayout.HORIZONTAL);
        mDots.setGravity(Gravity.CENTER_VERTICAL);
        mBottomBar.addView(mDots, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(mBottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(32), Gravity.BOTTOM));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentItem = position;
                showPosition(toRealPosition(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mCount <= 1 || state != ViewPager.SCROLL_STATE_IDLE) {
                    return;
                }
                // Jumps from a copy to the slide it copies, so the loop never ends.
                if (mCurrentItem == 0) {
                    mViewPager.setCurrentItem(mCount, false);
                } else if (mCurrentItem == mCount + 1) {
                    mViewPager.setCurrentItem(1, false);
                }
            }
        });
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Where dots alone are placed: 5 left, 6 centre, 7 right. */
    public Banner setIndicatorGravity(int type) {
        mIndicatorGravity = type;
        return this;
    }

    /** The page transformer class (instantiated with its no-argument constructor). */
    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            mViewPager.setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {
            // In this stub a class that cannot be instantiated throws; the library only logs an
            // error and still returns the banner.
            throw new IllegalArgumentException("Cannot instantiate " + transformer, e);
        }
        return this;
    }

    /** What the bottom shows (0 to 5, see the class comment). */
    public Banner setBannerStyle(int bannerStyle) {
        mBannerStyle = bannerStyle;
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    /** Shows these images (and titles, matched by index) from the first, and starts playing. */
    public void update(List<?> imageUrls, List<String> titles) {
        mImageUrls.clear();
        mTitles.clear();
        if (imageUrls != null) {
            mImageUrls.addAll(imageUrls);
        }
        if (titles != null) {
            mTitles.addAll(titles);
        }
        mCount = mImageUrls.size();
        start();
    }

    private void start() {
        stopAutoPlay();
        buildPages();
        buildIndicator();
        mCurrentItem = mCount > 1 ? 1 : 0;
        mViewPager.setAdapter(new BannerPagerAdapter());
        mViewPager.setCurrentItem(mCurrentItem, false);
        showPosition(0);
        startAutoPlay();
    }

    @SuppressWarnings("unchecked")
    private void buildPages() {
        mPages.clear();
        if (mCount == 0) {
            return;
        }
        int total = mCount > 1 ? mCount + 2 : 1;
        for (int i = 0; i < total; i++) {
            int real = mCount > 1 ? toRealPosition(i) : 0;
            View view = mImageLoader != null ? mImageLoader.createImageView(getContext()) : null;
            if (view == null) {
                view = new ImageView(getContext());
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if (mImageLoader != null) {
                mImageLoader.displayImage(getContext(), mImageUrls.get(real), view);
            }
            final int position = real;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnBannerClick(position);
                    }
                }
            });
            mPages.add(view);
        }
    }

    private void buildIndicator() {
        mDots.removeAllViews();
        boolean dots = mBannerStyle == CIRCLE_INDICATOR || mBannerStyle == CIRCLE_INDICATOR_TITLE
                || mBannerStyle == CIRCLE_INDICATOR_TITLE_INSIDE;
        boolean title = mBannerStyle == NUM_INDICATOR_TITLE || mBannerStyle == CIRCLE_INDICATOR_TITLE
                || mBannerStyle == CIRCLE_INDICATOR_TITLE_INSIDE;
        boolean number = mBannerStyle == NUM_INDICATOR || mBannerStyle == NUM_INDICATOR_TITLE;
        if (mBannerStyle == NOT_INDICATOR || mCount == 0) {
            mBottomBar.setVisibility(GONE);
            return;
        }
        mBottomBar.setVisibility(VISIBLE);
        mTitleView.setVisibility(title ? VISIBLE : GONE);
        mNumView.setVisibility(number ? VISIBLE : GONE);
        mDots.setVisibility(dots && mCount > 1 ? VISIBLE : GONE);
        // This stub draws styles 4 and 5 the same way, on one translucent bar; in the library only
        // style 5 puts the dots inside the title bar.
        mBottomBar.setBackgroundColor(title ? 0x44000000 : Color.TRANSPARENT);
        if (!title) {
            // Dots (or the number) alone: placed by the indicator gravity, or at the right for the number.
            int gravity = number ? Gravity.RIGHT
                    : mIndicatorGravity == GRAVITY_LEFT ? Gravity.LEFT
                    : mIndicatorGravity == GRAVITY_RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
            mBottomBar.setGravity(gravity | Gravity.CENTER_VERTICAL);
        } else {
            mBottomBar.setGravity(Gravity.CENTER_VERTICAL);
        }
        int size = dp(6);
        for (int i = 0; i < mCount; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            mDots.addView(dot, lp);
        }
    }

    private void showPosition(int real) {
        if (mCount == 0) {
            return;
        }
        mTitleView.setText(real < mTitles.size() ? mTitles.get(real) : "");
        mNumView.setText((real + 1) + "/" + mCount);
        for (int i = 0; i < mDots.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == real ? Color.WHITE : 0x88FFFFFF);
            mDots.getChildAt(i).setBackground(d);
        }
    }

    /** Pager position to slide index: position 0 is the copy of the last slide. */
    private int toRealPosition(int position) {
        if (mCount <= 1) {
            return 0;
        }
        int real = (position - 1) % mCount;
        return real < 0 ? real + mCount : real;
    }

    public void startAutoPlay() {
        mAutoPlay = true;
        mHandler.removeCallbacks(mAutoTask);
        if (mCount > 1) {
            mHandler.postDelayed(mAutoTask, DELAY_TIME);
        }
    }

    public void stopAutoPlay() {
        mAutoPlay = false;
        mHandler.removeCallbacks(mAutoTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mCount > 1 && mAutoPlay) {
            // Playing pauses while the banner is touched.
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mHandler.removeCallbacks(mAutoTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_OUTSIDE) {
                startAutoPlay();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoPlay) {
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mAutoTask);
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mPages.get(position);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
