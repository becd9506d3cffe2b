/*
 * A round "open" button. While idle it draws a white ring with a label. A tap, when the network is
 * up, starts an endless animator that drives the progress property from 0 to 100 every 700ms and
 * notifies the listener. Each progress value rotates a partial gradient arc drawn behind the
 * label. showOpenView ends the animator and resets progress to 0, which brings back the ring.
 * onSizeChanged must run before a spinning frame is drawn, because it sets the radius and the
 * shader.
 */
package com.brivatia.peanuthull.tunnel.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.util.NetWorkUtil;
import com.brivatia.peanuthull.tunnel.util.UIUtils;

public class ProcessLoadingView extends View {
    /**
     * ObjectAnimator finds setProgress and getProgress by this name, so renaming either breaks the
     * animation.
     */
    private static final String PROPERTY_NAME = "progress";
    /**
     * Exactly 0 means idle; onDraw tests this to choose between the ring and the spinning arc.
     */
    private float progress = 0;
    private int colorSweep = Color.parseColor("#33FFFFFF");
    private float radius;
    private Shader shader;
    private RectF rect = new RectF();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ObjectAnimator animator;
    private Rect rectText = new Rect();
    private Rect rectNormalText = new Rect();
    private OnOpenClickListener mListener;

    public ProcessLoadingView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        animator = ObjectAnimator.ofFloat(this, PROPERTY_NAME, 0f, 100f);
        // The spin repeats until end() is called.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // One 0 to 100 pass lasts 700ms. drawArc maps 100 to 360 degrees, so this is one full
        // turn.
        animator.setDuration(700);
        animator.setInterpolator(new LinearInterpolator());
    }

    public ProcessLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        animator = ObjectAnimator.ofFloat(this, PROPERTY_NAME, 0f, 100f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(700);
        animator.setInterpolator(new LinearInterpolator());
    }

    public ProcessLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        animator = ObjectAnimator.ofFloat(this, PROPERTY_NAME, 0f, 100f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(700);
        animator.setInterpolator(new LinearInterpolator());
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Called by the animator on each frame; invalidate schedules onDraw with the new angle.
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // end() stops the endless animator, so it no longer updates a detached view.
        if (animator != null && animator.isStarted()) {
            animator.end();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a 200x160px view at density 2, the center is (100, 80) and the radius is 80 - 6 =
        // 74, so the 3dp stroke stays inside the view.
        float centerX = getWidth() >> 1;
        float centerY = getHeight() >> 1;
        radius = Math.min(centerX, centerY);
        radius -= dpToPixel(3);
        int[] colors = new int[]{Color.WHITE, colorSweep};//扫描渐变的颜色数组
        // Built here because the gradient's center depends on the view's size.
        shader = new SweepGradient(centerX, centerY, colors, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() >> 1;
        float centerY = getHeight() >> 1;
        if (progress != 0) {
            drawArc(canvas, centerX, centerY, paint);
            drawNormalText(canvas, getContext().getString(R.string.open), centerX, centerY, false);
        } else {
            drawNormalText(canvas, getContext().getString(R.string.open), centerX, centerY, true);
        }
    }

    private void drawNormalText(Canvas canvas, String normal_text, float centerX, float centerY, boolean isShowCircle) {
        paint.setShader(null);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        if (isShowCircle) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(dpToPixel(3));
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dpToPixel(14));
        paint.setStrokeWidth(1);
        calculateTextRect(normal_text, centerX, centerY, paint, rectText);
        // drawText's y is the baseline, so adding half the measured text height centres the label
        // vertically. rectNormalText is filled by the calculateTextRect call just before this.
        canvas.drawText(normal_text, centerX, centerY + (rectNormalText.height() >> 1), paint);

    }

    /**
     * Measures the text into rect and copies those raw bounds to rectNormalText. It then grows
     * rect into a box centred on the view, 50dp larger on each side. With 40x14px text, density 2
     * and center (100, 80): left -20, right 220, top -27, bottom 187.
     */
    private void calculateTextRect(String normal_text, float centerX, float centerY, Paint paint, Rect rect) {
        paint.getTextBounds(normal_text, 0, normal_text.length(), rect);
        int tempWidth = rect.width();
        int tempHeight = rect.height();
        rectNormalText.set(rect);
        rect.left = (int) (centerX - (tempWidth >> 1) - dpToPixel(50));
        rect.right = (int) (centerX + (tempWidth >> 1) + dpToPixel(50));
        rect.top = (int) (centerY - (tempHeight >> 1) - dpToPixel(50));
        rect.bottom = (int) (centerY + (tempHeight >> 1) + dpToPixel(50));
    }

    private void drawArc(Canvas canvas, float centerX, float centerY, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        canvas.save();
        paint.setStrokeWidth(dpToPixel(3));
        paint.setShader(shader);
        rect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // progress 0 to 100 maps to 0 to 360 degrees and is capped at 360; progress 25 gives 90
        // degrees. The arc covers 5 to 345 degrees, leaving a gap. Rotating the canvas turns the
        // arc and its gradient together, and restore() undoes the rotation before the label is
        // drawn.
        float degrees = 3.6f * progress;
        degrees = degrees < 360 ? degrees : 360;
        canvas.rotate(degrees, centerX, centerY);
        canvas.drawArc(rect, 5, 340, false, paint);
        canvas.restore();
    }

    public void startLoading() {
        // With no active network, only a toast is shown. The isStarted check keeps repeat taps
        // from restarting the animator or calling the listener again.
        if (NetWorkUtil.hasActiveNet(getContext())) {
            if (animator != null && !animator.isStarted()) {
                animator.start();
                if (mListener != null) {
                    mListener.onClick();
                }
            }
        } else {
            UIUtils.showSingleToast(R.string.neterror, getContext());
        }
    }

    /**
     * Uses the system display metrics, not the view's context.
     */
    private static float dpToPixel(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return dp * metrics.density;
    }


    protected void stopLoading() {
        if (animator != null && animator.isStarted()) {
            animator.end();
        }
    }

    public void showOpenView() {
        // end() leaves the property at its final value of 100, so progress must be reset after it
        // for the idle ring to return.
        stopLoading();
        progress = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every ACTION_UP calls startLoading, wherever it lands. Returning true claims the whole
        // gesture, so the UP is delivered.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            startLoading();
        }
        return true;
    }

    private boolean isClickCenter(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        return eventX >= rectText.left && eventX <= rectText.right && eventY >= rectText.top && eventY <= rectText.bottom;
    }

    public void setOnOpenClickListener(OnOpenClickListener onOpenClickListener) {
        this.mListener = onOpenClickListener;

    }

    /**
     * onClick runs just after the animator starts, once per start.
     */
    public interface OnOpenClickListener {
        void onClick();
    }
}
