// Stand-in for the Banner library (com.youth.banner 1.4.x), which no registry serves. A FrameLayout
// that shows a list of images, one at a time, each loaded through the app's ImageLoader; while
// auto play is on and it is attached to a window it turns to the next image every delay ms, and a
// tap on the shown image reports that image's position. Style, indicator gravity and animation
// are kept but not drawn.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<ImageView> mImageViews = new ArrayList<>();
    private List<?> mImages = new ArrayList<>();
    private ImageLoader mImageLoader;
    private OnBannerListener mListener;
    private int mBannerStyle;
    private int mIndicatorGravity;
    private int mTransformer = Transformer.Default;
    private int mDelayTime = 2000;
    private boolean mAutoPlay = true;
    private int mCurrent;
    private boolean mTurning;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            mTurning = false;
            if (mImageViews.size() > 1) {
                show((mCurrent + 1) % mImageViews.size());
            }
            scheduleTurn();
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Banner setImages(List<?> images) {
        mImages = images == null ? new ArrayList<>() : new ArrayList<>(images);
        return this;
    }

    public Banner setBannerStyle(int bannerStyle) {
        mBannerStyle = bannerStyle;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    /**
     * Takes an int here, unlike the real Banner, which takes a ViewPager.PageTransformer class and
     * applies it as the images change.
     */
    public Banner setBannerAnimation(int transformer) {
        mTransformer = transformer;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        mIndicatorGravity = gravity;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    /** (Re)builds one image view per image, loads each, shows the first and starts turning. */
    public Banner start() {
        stopTurning();
        removeAllViews();
        mImageViews.clear();
        mCurrent = 0;
        Context context = getContext();
        for (int i = 0; i < mImages.size(); i++) {
            ImageView imageView = mImageLoader != null
                    ? mImageLoader.createImageView(context) : new ImageView(context);
            if (mImageLoader != null) {
                mImageLoader.displayImage(context, mImages.get(i), imageView);
            }
            final int position = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnBannerClick(position);
                    }
                }
            });
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mImageViews.add(imageView);
        }
        show(0);
        scheduleTurn();
        return this;
    }

    /**
     * Switches images only by visibility, with no slide between them, unlike the real Banner,
     * which pages through a ViewPager.
     */
    private void show(int position) {
        mCurrent = position;
        for (int i = 0; i < mImageViews.size(); i++) {
            mImageViews.get(i).setVisibility(i == position ? VISIBLE : GONE);
        }
    }

    private void scheduleTurn() {
        if (!mTurning && mAutoPlay && mImageViews.size() > 1 && mDelayTime > 0
                && isAttachedToWindow()) {
            mTurning = true;
            mHandler.postDelayed(mTurn, mDelayTime);
        }
    }

    private void stopTurning() {
        mHandler.removeCallbacks(mTurn);
        mTurning = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleTurn();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTurning();
        super.onDetachedFromWindow();
    }
}
