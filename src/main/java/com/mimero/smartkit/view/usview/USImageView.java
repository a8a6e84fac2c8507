/*
 * View that draws the latest bitmap, scaled from the top-left corner, and then a green dot on top
 * of it. setImage stores the bitmap reference as given, builds a fresh scale matrix and requests a
 * redraw. setGreenPoint only moves the dot, which appears at the next redraw.
 */
package com.mimero.smartkit.view.usview;

import app.device.SpectrogramRenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mimero.smartkit.view.SmartFragment;

public class USImageView  extends View {

    public Bitmap bitmap;
    public Matrix matrix;
    public SpectrogramRenderer.Offset greenPoint;
    public USImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public USImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public USImageView(Context context) {
        super(context);

    }

    public void setImage(Bitmap data, float scale){

        if (bitmap != null&& bitmap.isRecycled() ) {
            bitmap.recycle();
            bitmap = null;
            System.gc();  //通知系统回收
        }
        bitmap =data;

        matrix = new Matrix();

        // The same factor scales both axes; a scale of 2 draws the image at twice its pixel size
        // from the top-left corner.
        matrix.setScale(scale, scale);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
        if (bitmap !=null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        int color = Color.parseColor("#009966");
        paint.setColor(color);

        // The dot radius is half of SmartFragment.oneMM, and the dot is drawn only once a point
        // has been set.
        float dotRadius = SmartFragment.oneMM*0.5f;
        if(greenPoint!=null)
            canvas.drawCircle(greenPoint.dx, greenPoint.dy, dotRadius, paint);

    }


    public void setGreenPoint(SpectrogramRenderer.Offset offset) {
        // The passed Offset is kept and changed in place, so the caller's object shifts too: dx
        // 100 becomes 30 and is then clamped to 40, and dy 50 becomes 65.
        greenPoint = offset;
        greenPoint.dx -= 70;
        if(greenPoint.dx < 40)
            greenPoint.dx = 40;
        greenPoint.dy += 15;
    }
}
