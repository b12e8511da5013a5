/*
 * Plays a GIF resource in a custom View by decoding it with android.graphics.Movie and redrawing
 * it frame after frame. The movie comes from XML attributes at construction, or later from
 * setMovieResource or setMovie, which trigger a new layout. onMeasure sizes the view at a fixed
 * 1.25 times the movie, onLayout centres it, and onDraw picks the frame from elapsed time and
 * posts the next redraw. The loop runs only while mVisible is true and the movie is not paused;
 * the visibility callbacks update that flag and restart the loop.
 */
package com.welvevo.naviafleet.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.welvevo.naviafleet.R;

import java.io.IOException;
import java.io.InputStream;

public class LodingGifMovieView extends View {

    private static final int DEFAULT_MOVIEW_DURATION = 1000;

    private int mMovieResourceId;

    private Movie mMovie;


    /**
     * Uptime in ms that counts as frame time 0; the value 0 means not started yet and is replaced
     * by the current time on the first animated draw.
     */
    private long mMovieStart;

    /**
     * Position within the movie in ms, from 0 to duration minus 1 while playing.
     */
    private int mCurrentAnimationTime = 0;

    private float mLeft;

    private float mTop;

    private float mScale;

    private int mMeasuredMovieWidth;

    private int mMeasuredMovieHeight;

    private volatile boolean mPaused = false;

    private boolean mVisible = true;

    public LodingGifMovieView(Context context) {
        this(context, null);
    }

    public LodingGifMovieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LodingGifMovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setViewAttributes(context, attrs , defStyle);
    }

    /** Sets view's attributes */
    @SuppressLint("NewApi")
    private void setViewAttributes(Context context, AttributeSet attrs , int defStyle ){
        /**
         * Starting from HONEYCOMB the default layer type is
         * hardware accelerated, which does not support Movie drawing,
         * therefore the layer type must be set to SOFTWARE.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GifMoviewView, defStyle, R.style.Widget_GifMoviewView);

        // Index 0 of the styleable is read as the GIF resource and index 1 as the initial paused
        // flag; -1 means no resource was given, which leaves mMovie null and the view drawing
        // nothing.
        mMovieResourceId = array.getResourceId(0, -1);
        mPaused = array.getBoolean(1, false);
        array.recycle();
        if (mMovieResourceId != -1) {
            try (InputStream movieStream = getResources().openRawResource(mMovieResourceId)) {
                mMovie = Movie.decodeStream(movieStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set Movie resource in the Gif view
     */
    public void setMovieResource(int movieResId) {
        this.mMovieResourceId = movieResId;
        try (InputStream movieStream = getResources().openRawResource(mMovieResourceId)) {
            mMovie = Movie.decodeStream(movieStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        requestLayout();
    }

    /**
     * Set Movie in the gif view
     */
    public void setMovie(Movie movie) {
        this.mMovie = movie;
        requestLayout();
    }

    /**
     * Get current movie in the gif view
     *
     * @return current Movie
     */
    public Movie getMovie() {
        return mMovie;
    }

    /**
     * Set time for movie
     */
    public void setMovieTime(int time) {
        // While playing, onDraw recomputes the time from mMovieStart and overwrites this value, so
        // it only holds while the view is paused.
        mCurrentAnimationTime = time;
        invalidate();
    }

    /**
     * Set the movie paused state
     */
    public void setPaused(boolean paused) {
        this.mPaused = paused;
        if (!paused) {
            // Rebases the start so playback resumes from the frozen frame: paused at 300 ms with
            // uptime 10000 gives a start of 9700, so the next frame computes 10000 - 9700 = 300.
            mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;
        }
        invalidate();
    }

    /**
     *
     * @return true if the movie is paused
     */
    public boolean isPaused() {
        return mPaused;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie != null) {
            int movieWidth = mMovie.width();
            int movieHeight = mMovie.height();

            /*
             * Fixed scale, independent of the measure specs
             */
            mScale = 1.25f;

            // For example, an 80x40 movie is measured at 100x50, whatever the parent allows.
            mMeasuredMovieWidth = (int) (movieWidth * mScale);
            mMeasuredMovieHeight = (int) (movieHeight * mScale);
            setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);


        } else {
            /*
             * No movie set, just set minimum available size.
             */

            setMeasuredDimension(getSuggestedMinimumWidth(),
                    getSuggestedMinimumHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        /*
         * Calculate left / top for drawing in center
         */
        mLeft = (getWidth() - mMeasuredMovieWidth) / 2f;
        // A 200 px wide view showing a 100 px wide movie gives mLeft 50; a view smaller than the
        // movie gives a negative offset, so the overflow is split evenly on both sides.
        mTop = (getHeight() - mMeasuredMovieHeight) / 2f;
        mVisible = getVisibility() == View.VISIBLE;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie != null) {
            if (!mPaused) {
                updateAnimationTime();
                drawMovieFrame(canvas);
                // Schedules the next frame right after drawing, which keeps the animation looping
                // until mVisible turns false or the view is paused.
                invalidateView();
            } else {
                drawMovieFrame(canvas);
            }
        }
    }

    /**
     * Invalidate the view to redraw.
     */
    @SuppressLint("NewApi")
    private void invalidateView() {
        if (mVisible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    /**
     * Update the time for the animation
     */
    private void updateAnimationTime() {
        long now = SystemClock.uptimeMillis();

        if (mMovieStart == 0) {
            mMovieStart = now;
        }

        int dur = mMovie.duration();

        if (dur == 0) {
            dur = DEFAULT_MOVIEW_DURATION;
        }

        // Elapsed time wraps at the duration: 2500 ms elapsed in a 1000 ms movie gives frame time
        // 500. A reported duration of 0 uses the 1000 ms default, so the modulo never divides by
        // zero.
        mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
    }

    /**
     * Draw current GIF frame.
     */
    private void drawMovieFrame(Canvas canvas) {
        mMovie.setTime(mCurrentAnimationTime);
        canvas.save(Canvas.MATRIX_SAVE_FLAG);

        // The canvas is scaled by mScale, so the offsets are divided by it to stay in screen
        // pixels: mLeft 50 at scale 1.25 is passed as 40, which lands at 50 after scaling.
        canvas.scale(mScale, mScale);
        mMovie.draw(canvas, mLeft / mScale, mTop / mScale);
        canvas.restore();
    }

    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Turning the screen on restarts the redraw loop through invalidateView; any other state
        // sets mVisible false, so the loop stops after the current frame.
        mVisible = screenState == SCREEN_STATE_ON;
        invalidateView();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        mVisible = visibility == VISIBLE;
        invalidateView();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mVisible = visibility == VISIBLE;
        invalidateView();
    }
}
