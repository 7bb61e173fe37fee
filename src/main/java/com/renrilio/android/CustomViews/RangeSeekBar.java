package com.renrilio.android.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A seek bar with two thumbs that selects a range between an absolute minimum and maximum.
 */
public class RangeSeekBar<T extends Number> extends ImageView {

    /** Thumb width as a fraction of the bar width: the thumbs' centres stay that far inside each end. */
    public static float OFFSETBUTTON;

    public float thumbWidth;

    private final T absoluteMinValue;
    private final double absoluteMin;
    private final double absoluteMax;
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    private boolean minThumbPressed;
    private OnRangeSeekBarChangeListener<T> listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        absoluteMin = absoluteMinValue.doubleValue();
        absoluteMax = absoluteMaxValue.doubleValue();
        thumbWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMaxValue);
    }

    public void setSelectedMinValue(T value) {
        normalizedMinValue = Math.max(0d, Math.min(normalizedMaxValue, toNormalized(value)));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMaxValue = Math.min(1d, Math.max(normalizedMinValue, toNormalized(value)));
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) thumbWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float lineHalfHeight = thumbWidth / 12;
        float minX = toScreen(normalizedMinValue);
        float maxX = toScreen(normalizedMaxValue);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(padding(), centerY - lineHalfHeight, getWidth() - padding(), centerY + lineHalfHeight, paint);
        paint.setColor(0xFFBC0042);
        canvas.drawRect(minX, centerY - lineHalfHeight, maxX, centerY + lineHalfHeight, paint);
        canvas.drawCircle(minX, centerY, thumbWidth / 2, paint);
        canvas.drawCircle(maxX, centerY, thumbWidth / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // the thumb nearer to the finger follows it
                float toMin = Math.abs(x - toScreen(normalizedMinValue));
                float toMax = Math.abs(x - toScreen(normalizedMaxValue));
                minThumbPressed = toMin < toMax || (toMin == toMax && x < toScreen(normalizedMinValue));
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(x);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                moveThumb(x);
                break;
        }
        return true;
    }

    private void moveThumb(float x) {
        double value = Math.max(0d, Math.min(1d, (x - padding()) / (getWidth() - 2 * padding())));
        if (minThumbPressed)
            normalizedMinValue = Math.min(value, normalizedMaxValue);
        else
            normalizedMaxValue = Math.max(value, normalizedMinValue);
        invalidate();
        if (listener != null)
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
    }

    private float padding() {
        return OFFSETBUTTON * getWidth();
    }

    private float toScreen(double normalized) {
        return (float) (padding() + normalized * (getWidth() - 2 * padding()));
    }

    private double toNormalized(T value) {
        return absoluteMax == absoluteMin ? 0d : (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double value = absoluteMin + normalized * (absoluteMax - absoluteMin);
        // the value in the bounds' own type
        if (absoluteMinValue instanceof Double)
            return (T) Double.valueOf(value);
        if (absoluteMinValue instanceof Float)
            return (T) Float.valueOf((float) value);
        if (absoluteMinValue instanceof Long)
            return (T) Long.valueOf(Math.round(value));
        return (T) Integer.valueOf((int) Math.round(value));
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
