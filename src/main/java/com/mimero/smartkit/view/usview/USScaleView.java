package com.mimero.smartkit.view.usview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class USScaleView extends View {
    public float[] positions;
    public int color;
    public double mmPerPixel = 0.2;//mm/pixel
    public USScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public USScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public USScaleView(Context context) {
        super(context);

    }

    @Override
    public void onDraw(Canvas canvas){
        // The full view width, used for long ticks; short ticks use 60%
        // of it.
        float tickWidth = getWidth();
        float height = getHeight();

        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(5);
        canvas.drawLine(0,0,0,height,p);

        float columnValue = 5;
        // height cancels out, leaving columnValue / mmPerPixel px per tick: at 0.2 mm/px a tick comes
        // every 25 px, which is 5 mm.
        float tickStep=(float)(height / (mmPerPixel * height) * columnValue);
        boolean longGraduation = true;


            // 长短刻度交替绘制
            for(float i=1;i<=height;i+=tickStep){
                if(longGraduation){
                    canvas.drawLine(0,i,tickWidth,i,p);
                        longGraduation = false;
                }else{
                    canvas.drawLine(0,i,tickWidth*0.6f ,i,p);
                    longGraduation = true;
                }
            }



        p.setColor(color);
        // Each position in mm becomes a y pixel through division by mmPerPixel and is marked by a 30 px
        // tall triangle pointing left.
        if(positions!=null){
            for(int i = 0; i<positions.length; i++){
                Path path = new Path();

                path.moveTo( 0,(float)(positions[i]/mmPerPixel));
                path.lineTo(0+20,(float) (positions[i]/mmPerPixel - 15));
                path.lineTo(0+20,(float) (positions[i]/mmPerPixel +15));
                path.close();
                canvas.drawPath(path,p);


            }
        }
    }


    /**
     * mmPerPixel is in mm per pixel; 0 would give an infinite tick step, so nothing past the first tick
     * is drawn.
     */
    public void setScale(float scale) {
        this.mmPerPixel = scale;
        invalidate();
    }
}
