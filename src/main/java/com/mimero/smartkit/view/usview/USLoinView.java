/*
 * Overlay view that draws measurement lines and labels from loinData. Dashed horizontal lines mark
 * basePos, startPos and endPos as y coordinates. Text labels show back fat from offset(), depth
 * from length(), and an area estimated by sampling the region inside areaPath. When loinData.ready
 * is true, lines are 200 px long and centred and text is white; otherwise lines span the full
 * width, text is yellow, and a vertical centre guide may be drawn. loinData must be assigned
 * before the first draw, because onDraw reads it without a check.
 */
package com.mimero.smartkit.view.usview;

import app.scan.viewer.Measurement;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.mimero.smartkit.R;

import java.text.DecimalFormat;

public class USLoinView extends View {

    public Measurement loinData;
    public USLoinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public USLoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public USLoinView(Context context) {
        super(context);

    }

    /**
     * Never returns null; offset() is shown after the localized label with an mm suffix.
     */
    private String getBackFat(){
        String front = getResources().getString(R.string.BackFact);

        return front+"："+loinData.offset()+ "mm";
    }

    private String getLoinDepth(){
        // A non-positive endPos means there is no depth yet, so null tells the caller to skip the
        // label.
        if(loinData.endPos <= 0)
            return null;

        String front = getResources().getString(R.string.LoinDepth);

        return front+"："+loinData.length() + "mm";
    }
    /**
     * Estimates the area by counting 10 px grid points inside the path's region, and returns an
     * empty string when there is no path or no grid point falls inside. Each hit stands for 100
     * px², multiplied by scale squared and divided by 100. With 50 hits and scale 0.2 that is 5000
     * × 0.04 / 100 = 2.0, shown as "2.0cm²".
     */
    private String getLoinArea(){
        if(loinData.areaPath.toPath() == null) {
            return "";
        }
        int k = 0;
        double ratio = loinData.scale;
        RectF box = new RectF();
        loinData.areaPath.toPath().computeBounds(box,true);
        Region reqRegion = new Region();
        // The path's bounds, truncated to ints, clip the region, so only the path's interior
        // within that box counts.
        Region globalRegion = new Region((int)box.left,(int)box.top,(int)box.right,(int)box.bottom);
        reqRegion.setPath(loinData.areaPath.toPath(),globalRegion);

        // 每隔10像素采样，统计落在区域内的点数
        for(int x = 0; x < getWidth()/10; x++)
            for(int y = 0;y < getHeight()/10; y++){
                if(reqRegion.contains(x*10,y*10)){
                    k++;
                }
            }
        if(k == 0) {
            return "";
        }else{
            double area = 100*k;
            area = area * ratio * ratio;
            area /= 100;
            // One decimal place with at least one integer digit, for example 0.5 or 123.4.
            DecimalFormat df = new DecimalFormat("##0.0");

            String front = getResources().getString(R.string.LoinArea);
            return front+"："+df.format((float)area) + "cm\u00B2";
        }
    }
    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        int color = Color.parseColor("#66aaff");
        paint.setColor(color);

        // A 0.7 dp stroke converted to pixels with a floor of 1.5 px: density 2 gives 1.4, which
        // is raised to 1.5, while density 3 gives 2.1, which is kept. The negated test also
        // replaces NaN.
        float dimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.7f, getResources().getDisplayMetrics());
        if(!(dimension > 1.5f))
            dimension = 1.5f;
        paint.setStrokeWidth(dimension);

        float[] param = {10,10,10,10};
        // Dashes of 10 px on and 10 px off, starting 1 px into the pattern.
        PathEffect pathEffect =new DashPathEffect(param,1);
        paint.setPathEffect(pathEffect);

        Paint textPaint = new Paint();


        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(2);
        dimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        textPaint.setTextSize(dimension);

        // Ready state: lines run 100 px either side of the horizontal centre, and labels sit 40 px
        // from the left at mid-height, +50 px and +100 px.
        if(loinData.ready){
            textPaint.setColor(Color.WHITE);
            // With endPos set, all three lines and both the back-fat and depth labels are drawn;
            // with only startPos set, the end line and the depth label are left out.
            if(loinData.endPos > 0) {
                paint.setColor(Color.parseColor("#66aaff"));
                //base
                if(loinData.basePos > 0){
                    Path p = new Path();
                    p.moveTo(getWidth()/2 -100,loinData.basePos);
                    p.lineTo(getWidth()/2 +100, loinData.basePos);
                    canvas.drawPath(p,paint);
                }
                if (loinData.startPos > 0) {
                    Path p = new Path();
                    p.moveTo(getWidth()/2 -100,loinData.startPos);
                    p.lineTo(getWidth()/2 +100, loinData.startPos);
                    canvas.drawPath(p,paint);

                }
                if (loinData.endPos > 0) {
                    Path p = new Path();
                    p.moveTo(getWidth()/2 -100,loinData.endPos);
                    p.lineTo(getWidth()/2 +100, loinData.endPos);
                    canvas.drawPath(p,paint);

                }
                //背膘厚
                if (getBackFat() != null) {
                    canvas.drawText(getBackFat(), 40, getHeight()/2,textPaint);
                }

                if (getLoinDepth() != null) {
                    canvas.drawText(getLoinDepth(), 40, getHeight()/2+50,textPaint);
                }

            }else if (loinData.startPos > 0) {
                paint.setColor(Color.parseColor("#66aaff"));
                //base
                if(loinData.basePos>0){
                    Path p = new Path();
                    p.moveTo(getWidth()/2 -100,loinData.basePos);
                    p.lineTo(getWidth()/2 +100, loinData.basePos);
                    canvas.drawPath(p,paint);

                }
                if (loinData.startPos > 0) {
                    Path p = new Path();
                    p.moveTo(getWidth()/2 -100,loinData.startPos);
                    p.lineTo(getWidth()/2 +100, loinData.startPos);
                    canvas.drawPath(p,paint);

                }
                if (getBackFat() != null) {
                    canvas.drawText(getBackFat(), 40, getHeight()/2,textPaint);
                }

            }
            // In the ready state the area outline and its label are drawn whenever the path
            // exists, whatever lines were drawn above.
            if(loinData.areaPath.toPath() != null) {
                paint.setColor(Color.WHITE);
                canvas.drawPath(loinData.areaPath.toPath(), paint);
                canvas.drawText(getLoinArea(), 40, getHeight()/2+100, textPaint);
            }
        } else {
            textPaint.setColor(Color.YELLOW);

            // For any measureMode except 5, a vertical centre guide line is drawn; at 5 the lines
            // turn white and no guide is drawn.
            if (loinData.measureMode != 5) {

                paint.setColor(Color.parseColor("#6699ff"));
                Path p = new Path();
                p.moveTo(getWidth() / 2, 0);
                p.lineTo(getWidth() / 2, getHeight());
                canvas.drawPath(p, paint);
            }else{
                paint.setColor(Color.WHITE);
            }

            // Not ready: the same choice of lines and labels as the ready state, but across the
            // full width.
            if(loinData.endPos > 0) {
                //base
                if (loinData.basePos > 0) {
                    Path p = new Path();
                    p.moveTo(0, loinData.basePos);
                    p.lineTo(getWidth(), loinData.basePos);
                    canvas.drawPath(p, paint);

                }
                if (loinData.startPos > 0) {
                    Path p = new Path();
                    p.moveTo(0, loinData.startPos);
                    p.lineTo(getWidth(), loinData.startPos);
                    canvas.drawPath(p, paint);

                }
                if (loinData.endPos > 0) {
                    Path p = new Path();
                    p.moveTo(0, loinData.endPos);
                    p.lineTo(getWidth(), loinData.endPos);
                    canvas.drawPath(p, paint);

                }
                //背膘厚
                if (getBackFat() != null) {
                    canvas.drawText(getBackFat(), 40, getHeight() / 2, textPaint);
                }

                if (getLoinDepth() != null) {
                    canvas.drawText(getLoinDepth(), 40, getHeight()/2+50, textPaint);
                }

             } else if (loinData.startPos > 0) {
                //base
                if (loinData.basePos > 0) {
                    Path p = new Path();
                    p.moveTo(0, loinData.basePos);
                    p.lineTo(getWidth(), loinData.basePos);
                    canvas.drawPath(p, paint);
                }
                if (loinData.startPos > 0) {
                    Path p = new Path();
                    p.moveTo(0, loinData.startPos);
                    p.lineTo(getWidth(), loinData.startPos);
                    canvas.drawPath(p, paint);

                }
                if (getBackFat() != null) {
                    canvas.drawText(getBackFat(), 40, getHeight() / 2, textPaint);
                }

            } else {

                // With neither endPos nor startPos positive, only the area outline is drawn. Its
                // label is drawn even without a path, and is then empty.
                if (loinData.areaPath.toPath() != null) {
                    canvas.drawPath(loinData.areaPath.toPath(), paint);
                }
                canvas.drawText(getLoinArea(), 40, getHeight()/2+100, textPaint);
            }
        }

    }
}
