/*
 * Draws an ImageView's bitmap clipped to a circle. onMeasure caches the measured width, height and
 * a radius of half the shorter side. onDraw then builds a BitmapShader through createShader,
 * scaled from those cached sizes, and paints a circle centred in the view with it. A null
 * drawable, or one that is not a BitmapDrawable, is drawn by ImageView as usual.
 */
package com.rallevia.android.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
    /**
     * Set in onMeasure and read by createShader and onDraw, so they stay 0 until the first measure
     * pass has run.
     */
    public float measuredWidth;
    public float measuredHeight;
    public float radius;
    public Paint paint;
    public Matrix shaderMatrix;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        shaderMatrix = new Matrix();
    }

    /**
     * Scales both axes by the larger ratio so the bitmap covers the view. For example, a 100x100
     * bitmap in a 200x100 view gets max(2, 1) = 2 and becomes 200x200, so its lower half falls
     * outside the circle. No translation is set, so the bitmap's top-left corner stays at the
     * view's top-left.
     */
    public final BitmapShader createShader(BitmapDrawable drawable){
        Bitmap bitmap = drawable.getBitmap();
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // scale so the bitmap covers the whole view
        float scale = Math.max(measuredWidth / (float) bitmap.getWidth(),
                measuredHeight / (float) bitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        bitmapShader.setLocalMatrix(shaderMatrix);
        return bitmapShader;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null){
            super.onDraw(canvas);
        }else if (drawable instanceof BitmapDrawable){
            // The shader is rebuilt on every draw from the current bitmap and cached size, reusing
            // the one shaderMatrix.
            paint.setShader(createShader((BitmapDrawable) drawable));
            canvas.drawCircle(measuredWidth / 2, measuredHeight / 2, radius, paint);
        }else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.measuredWidth = getMeasuredWidth();
        this.measuredHeight = getMeasuredHeight();
        // Half the shorter side keeps the circle inside both dimensions; a 200x100 view gets
        // radius 50, centred at (100, 50).
        this.radius = Math.min(measuredWidth, measuredHeight) / 2;
    }
}
