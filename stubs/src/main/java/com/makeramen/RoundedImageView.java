package com.makeramen;

/*
 * Stand-in for the app's variant of com.makeramen.RoundedImageView. The served roundedimageview
 * AAR has no setAsyncCacheImage / setImageListener / cancelLoadImage, which the app calls, so this
 * is an AsyncImageView that draws itself with rounded corners (or as an oval) and a border.
 * Attributes: riv_corner_radius, riv_border_width, riv_border_color, riv_oval.
 */

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.zendarel.yiyue.R;

public class RoundedImageView extends AsyncImageView {

    private float mCornerRadius;
    private float mBorderWidth;
    private boolean mOval;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
        mCornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
        mBorderWidth = a.getDimension(R.styleable.RoundedImageView_riv_border_width, 0);
        mBorderPaint.setColor(a.getColor(R.styleable.RoundedImageView_riv_border_color, Color.WHITE));
        mOval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
        a.recycle();
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderWidth(float width) {
        mBorderWidth = width;
        invalidate();
    }

    /** Border width from a dimension resource. */
    public void setBorderWidth(int resId) {
        setBorderWidth(getResources().getDimension(resId));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mBorderWidth / 2;
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        mPath.reset();
        if (mOval) {
            mPath.addOval(mRect, Path.Direction.CW);
        } else {
            mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
        if (mBorderWidth > 0) {
            mBorderPaint.setStrokeWidth(mBorderWidth);
            canvas.drawPath(mPath, mBorderPaint);
        }
    }
}
