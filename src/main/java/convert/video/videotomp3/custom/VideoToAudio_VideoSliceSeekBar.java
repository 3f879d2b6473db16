/*
 * Draws a horizontal range bar with two round handles and turns touches into ms values between 0
 * and maxValue. progressToPosition and positionToProgress map between ms and x along a track inset
 * by one handle radius at each end. On touch down, onTouchEvent picks the nearer handle, on move
 * it sends the new value through the setters, and any other action releases it. Each setter call
 * redraws the bar and reports both bounds to the listener. Nothing here redraws when the public
 * playhead fields change, so whoever sets them has to invalidate the view.
 */
package convert.video.videotomp3.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with a slice between two handles, in ms of the clip. Dragging a handle moves that bound
 * unless the slice is blocked; while progressVisible the playhead is drawn at progressPosition.
 */
public class VideoToAudio_VideoSliceSeekBar extends View {

    public interface SeekBarChangeListener {
        void seekBarValueChanged(int leftProgress, int rightProgress);
    }

    public boolean playing = false;
    public boolean progressVisible = false;
    public int progressPosition = 0;

    private SeekBarChangeListener listener;
    /**
     * setMaxValue keeps this at least 1, so the divisions by maxValue in the mapping methods never
     * divide by zero.
     */
    private int maxValue = 100;
    private int leftProgress = 0;
    /**
     * Starts equal to the default maximum. setMaxValue leaves it unchanged, and setRightProgress
     * clamps to the maximum in force at the time, so set the maximum before the right bound.
     */
    private int rightProgress = 100;
    private boolean sliceBlocked = false;
    private int handleRadius = 16;
    /** The handle being dragged: -1 left, 1 right, 0 none. */
    private int dragged = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VideoToAudio_VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = Math.max(1, maxValue);
        invalidate();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public void setLeftProgress(int progress) {
        // Clamps to [0, rightProgress] so the left handle can't pass the right one; e.g. with the
        // right bound at 3000, setLeftProgress(5000) stores 3000.
        leftProgress = Math.max(0, Math.min(progress, rightProgress));
        changed();
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public void setRightProgress(int progress) {
        // Clamps to [leftProgress, maxValue]. changed() still fires when the stored value ends up
        // the same.
        rightProgress = Math.min(maxValue, Math.max(progress, leftProgress));
        changed();
    }

    public void setSliceBlocked(boolean blocked) {
        sliceBlocked = blocked;
    }

    /** The handles are sized for the screen's width in px. */
    public void setScreenSize(int widthPixels) {
        // E.g. a 1080 px wide screen gives a radius of 27; below 640 px the 16 px floor holds.
        // requestLayout is needed because onMeasure derives the height from the radius.
        handleRadius = Math.max(16, widthPixels / 40);
        requestLayout();
    }

    /** The x of a time in ms on the bar. */
    public int progressToPosition(int progress) {
        // The long cast keeps progress × length from overflowing int on long clips. Example: width
        // 432, radius 16 gives length 400; with max 4000, 1000 ms maps to 16 + 1000·400/4000 =
        // 116.
        int length = getWidth() - 2 * handleRadius;
        return handleRadius + (int) ((long) progress * length / maxValue);
    }

    public int timeToPosition(int timeMs) {
        // Times outside [0, maxValue] are pinned to the ends of the track.
        return progressToPosition(Math.max(0, Math.min(timeMs, maxValue)));
    }

    private int positionToProgress(float x) {
        // The floor of 1 avoids dividing by zero before layout, when the width is 0. This is the
        // inverse of progressToPosition: with the example above, x = 116 gives (116 − 16)·4000/400
        // = 1000. x is clamped to the track first.
        int length = Math.max(1, getWidth() - 2 * handleRadius);
        return (int) ((long) Math.max(0, Math.min(x - handleRadius, length)) * maxValue / length);
    }

    private void changed() {
        // The listener is told after the redraw is scheduled and receives both bounds, even if
        // only one moved.
        invalidate();
        if (listener != null) {
            listener.seekBarValueChanged(leftProgress, rightProgress);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec; height asks for four handle radii unless the parent
        // dictates otherwise.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(4 * handleRadius, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        int left = progressToPosition(leftProgress);
        int right = progressToPosition(rightProgress);
        paint.setColor(Color.LTGRAY);
        // The grey track is 8 px tall, the green slice 12 px, and handles are drawn last so they
        // sit on top.
        canvas.drawRect(handleRadius, middle - 4, getWidth() - handleRadius, middle + 4, paint);
        paint.setColor(Color.rgb(46, 125, 50));
        canvas.drawRect(left, middle - 6, right, middle + 6, paint);
        paint.setColor(Color.rgb(21, 101, 192));
        canvas.drawCircle(left, middle, handleRadius, paint);
        canvas.drawCircle(right, middle, handleRadius, paint);
        if (progressVisible) {
            paint.setColor(Color.rgb(230, 81, 0));
            // progressPosition is used directly as an x in px, not as ms, so a time must be
            // converted through timeToPosition first.
            canvas.drawRect(progressPosition - 2, 0, progressPosition + 2, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the whole gesture, so no handle moves while the slice is
        // blocked.
        if (sliceBlocked) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - progressToPosition(leftProgress));
                float toRight = Math.abs(x - progressToPosition(rightProgress));
                // A touch within two radii of the nearer handle grabs it, and ties go to the right
                // handle. Example: radius 16, handles at 116 and 316; a touch at 130 gives toLeft
                // 14 and toRight 186, so the left handle is grabbed. A touch at 216 is 100 from
                // both, more than 32, so nothing is grabbed and false ends the gesture.
                dragged = Math.min(toLeft, toRight) > 2 * handleRadius ? 0 : toLeft < toRight ? -1 : 1;
                return dragged != 0;
            case MotionEvent.ACTION_MOVE:
                if (dragged == -1) {
                    setLeftProgress(positionToProgress(x));
                } else if (dragged == 1) {
                    setRightProgress(positionToProgress(x));
                }
                return dragged != 0;
            default:
                // Up, cancel or any other action ends the drag, so later moves are ignored until
                // the next down.
                dragged = 0;
                return true;
        }
    }
}
