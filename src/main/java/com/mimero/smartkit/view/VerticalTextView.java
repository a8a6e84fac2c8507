/*
 * Custom view that draws one string on a canvas rotated by rotateAngle degrees about the view's
 * centre, starting at coordinateX with its baseline 10 px below mid-height. Only setText
 * invalidates, so angle, colour, size and x changes show at the next redraw. Only the one-argument
 * constructor sets the paint's style and stroke width; the XML constructors keep the field's
 * default Paint.
 */
package com.mimero.smartkit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VerticalTextView extends View {
    public String text = new String("");
    public Paint textPaint = new Paint();
    public int rotateAngle = 0;
    public float coordinateX = 0 ;

    public VerticalTextView(Context context) {
        super(context);
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(2);
    }

    public VerticalTextView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

    }
    public VerticalTextView(Context context, AttributeSet attrs ){
        super(context, attrs);

    }
    @Override
    public void onDraw(Canvas canvas) {
        // Rotating before drawing turns the whole text; at 90 it runs top to bottom around the
        // centre.
        canvas.rotate(rotateAngle, getWidth() / 2, getHeight() / 2);
        if(text!= null && !text.isEmpty()){
            canvas.drawText(text, coordinateX, this.getHeight() / 2+10, textPaint);
        }
        super.onDraw(canvas);
    }

    public void setRotateAngle(int angle){

        rotateAngle = angle;
    }

    public void setText(String text){
        this.text = text;
        invalidate();
    }

    public void setTextColor(String color){
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
        // strings it cannot parse.
        int c= Color.parseColor(color);
        textPaint.setColor(c);
    }

    public void setTextSize(float textSize){
        textPaint.setTextSize(textSize);
    }

    public void setCoordinateX(float coordinateX) {
        this.coordinateX = coordinateX;
    }

    public void setCoordinateY(float coordinateY) {
    }
}
