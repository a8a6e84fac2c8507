/*
 * Renders scan records into an image view with a depth scale, a gray-level indicator and time,
 * gain and zoom labels, and lets the user measure on an overlay view. update picks the portrait or
 * landscape renderer, renders the record, places the origin marker and builds a cached indicator
 * bitmap. Along the way it calls applyScale, which subclasses may replace. showTrace binds a
 * Measurement to the overlay and installs a touch handler that either drags three horizontal lines
 * or draws a freehand polygon, whose area computeArea estimates by grid sampling. The polygon
 * snapshot is static and so shared by every viewer instance. Flings on the main view page through
 * records or change zoom, using the handler and the device connection.
 */
package app.scan.viewer;

import app.device.DeviceManager;
import app.device.SonarParams;
import app.device.ProfileBase;
import app.device.ScriptPipeline;
import app.device.SpectrogramRenderer;
import app.device.StoredRecord;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimero.smartkit.R;
import com.mimero.smartkit.externalinterface.SmartSetting;
import com.mimero.smartkit.view.SmartFragment;
import com.mimero.smartkit.view.usview.USImageView;
import com.mimero.smartkit.view.usview.USLoinView;
import com.mimero.smartkit.view.usview.USScaleView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import static java.lang.Math.abs;

public class GeneralViewer extends BaseViewer implements View.OnClickListener {


    public static GeneralViewer instance;
    public TextView timeLabel;
    public TextView gainLabel;
    public TextView zoomLabel;
    public USLoinView loinView;
    public GestureDetector gestureDetector;
    public SonarParams probe;
    public SpectrogramRenderer imageRenderer;
    /**
     * Target for the paging messages sent by both the overlay swipe and the fling listener.
     */
    public Handler handler;

    /**
     * Static scratch copy of the last drawn outline and its points. It is filled on finger up
     * after a drag and consumed when a double tap finishes the polygon.
     */
    public static TracePath traceBuffer = new TracePath();   //临时
    public static ArrayList<TracePath.Point> tracePoints=new ArrayList<>();

    /**
     * Touch-down position, used as the anchor for move distances, for swipe direction and as the
     * polygon's closing point.
     */
    public float downX;
    public float downY;
    /**
     * moved turns true once a drag exceeds 100 pixels on either axis. committed is set by a
     * double-tap reopen, so the finger up that follows adds no closing segment and computes no
     * area.
     */
    public boolean moved=false;
    public boolean committed=false;


    /**
     * Tests a grid of points, every 10 pixels across the overlay's width and height, against a
     * Region built from the path. It then multiplies the hit count by 10x10 pixels and by the
     * squared millimetres per pixel, and divides by 100 to get square centimetres. Example: 50
     * hits give 5000 square pixels; at 0.2 mm per pixel that is 200 square mm, shown as 2.0 cm².
     * Returns null for a null path and "0" when no grid point falls inside.
     */
    public static String computeArea(GeneralViewer view, Path closePath)
    {

        if(closePath==null)return null;

        // Uses the same orientation test as update to choose the renderer, so the area follows the
        // scale of the image on screen.
        double mmPerPixel = SpectrogramRenderer.getInstance(SmartFragment.mainOrientationIndex == 10001 ? "GENERAL_VIEW_DSCOR_PHONE_PORTRAIT" : "GENERAL_VIEW_DSCOR_PHONE_LANDSCAPE").getScale();


        RectF rectF=new RectF();
        closePath.computeBounds(rectF,true);

        Region region=new Region();
        // Region.setPath needs a clip region. The path's own bounds, truncated to ints, are used
        // so that the shape is kept whole.
        region.setPath(closePath,new Region((int) rectF.left,(int) rectF.top, (int) rectF.right, (int) rectF.bottom));

        // 每隔 skip 像素取样一次
        int skip=10;
        int sum=0;
        for (int i = 0; i <view.loinView.getWidth()/skip; i++) {
            for (int j = 0; j <view.loinView.getHeight()/skip ; j++) {
                if(region.contains(i*skip,j*skip))
                {
                    sum++;
                }
            }
        }

        String ret;
        if(sum==0)
            ret="0";
        else{
            sum*=skip*skip;
            ret=new DecimalFormat("##0.0").format((float) (sum*mmPerPixel*mmPerPixel/100.0))+"cm"+"\u00b2";
        }


        return ret;
    }

    /**
     * A null or unmeasured trace hides the overlay. Only a null trace returns before the listener
     * is installed, so an unmeasured trace still gets a fresh listener. Each call replaces the
     * previous listener with one bound to this trace.
     */
    public void showTrace(Measurement trace) {

        if (trace ==null)
        {
            loinView.setVisibility(View.INVISIBLE);
            return;

        }else
            if (trace. measured)
            {
                loinView.setVisibility(View.VISIBLE);
                loinView.loinData=trace;
                loinView.invalidate();
                loinView.setClickable(true);
            }else
            {
                loinView.setVisibility(View.INVISIBLE);
            }


        // Final copy so that the anonymous listener can capture this trace.
        final Measurement thisMeasurement=trace;


        loinView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {


                switch (event.getAction())
                {
                    case MotionEvent. ACTION_DOWN:
                        downX =event.getX();
                        downY =event.getY();


                        // A down within 200 ms of the previous finger up, as stamped in
                        // lastTapTime, counts as a double tap. Every other down starts a new
                        // selection or a new stroke.
                        long currentTime=System.currentTimeMillis();

                        if(currentTime- lastTapTime<200) //双击
                        {
                            // Double tap on a finished measurement reopens it. For measureMode 5,
                            // the polygon shape, buffer and points are cleared.
                            if(thisMeasurement.ready)
                            {
                                // 双击取消
                                thisMeasurement.ready=false;
                                thisMeasurement.selectedLine =-1;
                                if(thisMeasurement.measureMode==5) //删除多边形
                                {
                                    thisMeasurement.areaPath.reset();
                                    traceBuffer.reset();
                                    tracePoints.clear();
                                }
                                loinView.loinData= thisMeasurement;
                                loinView.invalidate();
                                committed=true;
                            }else
                            {
                                // 双击完成

                                if(thisMeasurement.measureMode==5) //多边形的
                                {
                                    // Finishing a polygon rebuilds areaPath from the saved points.
                                    // The reset also clears the path added just before, so only
                                    // the stored points matter for the area.
                                    thisMeasurement.areaPath.addPath(traceBuffer);
                                    thisMeasurement.areaPath.reset();
                                    thisMeasurement.areaPath.points.addAll(tracePoints);

                                    traceBuffer.reset();
                                    tracePoints.clear();
                                    // The area is taken from the polygon rebuilt from the stored
                                    // points. With no points, toPath returns null, and so does
                                    // computeArea, leaving the text null.
                                    thisMeasurement.displayText=computeArea(GeneralViewer.this,thisMeasurement.areaPath.toPath());

                                }
                                // Once ready, lines and polygon no longer react to drags, and
                                // horizontal swipes on the overlay page through records instead.
                                thisMeasurement.ready = true;
                                thisMeasurement.selectedLine = -1;
                                loinView.loinData= thisMeasurement;
                                loinView.invalidate();
                            }
                        }else {


                            // measureMode 5 is the freehand polygon mode; other values edit three
                            // horizontal lines.
                            if(thisMeasurement.measureMode==5)
                            {
                                // A new down on an unfinished polygon restarts it. moveTo also
                                // clears the point list, so the earlier stroke is dropped.
                                if(!thisMeasurement.ready)
                                {
                                    //开始绘制
                                    thisMeasurement.areaPath.reset();
                                    thisMeasurement.areaPath.moveTo(downX, downY);
                                }
                            }else{


                                // Takes the first line within 30 pixels of the touch, checking
                                // start, then end, then base. Example: startPos 200, endPos 220
                                // and downY 215 select the start line (15 away) even though the
                                // end line is nearer (5 away).
                                if (abs(thisMeasurement.startPos - downY) < 30) {
                                    thisMeasurement.selectedLine = 1;
                                } else if (abs(thisMeasurement.endPos - downY) < 30){
                                    thisMeasurement.selectedLine = 2;
                                } else if (abs(thisMeasurement.basePos - downY) < 30){
                                    thisMeasurement.selectedLine = 0;
                                }else {
                                    thisMeasurement.selectedLine = -1;
                                }
                            }
                            // Each new single-tap down clears both flags for the gesture that
                            // follows.
                            moved=false;
                            committed=false;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // 移动距离
                        if(abs(event.getX()-downX)>100 | abs(event.getY()-downY)>100)
                        {
                            // Once set, moved stays true until the next single-tap down.
                            moved=true;
                        }

                        if(thisMeasurement.measureMode==5)
                        {
                            if(!thisMeasurement.ready)
                            {
                                // Each move point goes through TracePath.lineTo, which also
                                // records it in points for the area calculation.
                                thisMeasurement.areaPath.lineTo(event.getX(),event.getY());
                            }
                        }else {

                            // On an unfinished line measurement, a horizontal drag of more than
                            // 100 pixels that stays within 20 pixels vertically discards it. All
                            // three lines go to 0, the path is replaced, and the overlay is hidden
                            // and stops taking clicks.
                            if ((abs(event.getX() - downX) > 100)&& !thisMeasurement.ready)
                            if (abs(event.getY() - downY) < 20)
                            {
                                //开始 & 结束的设置模式取消
                                loinView.setClickable(false);
                                loinView.setVisibility(View.INVISIBLE);

                                thisMeasurement.basePos = 0;
                                thisMeasurement.startPos = 0;
                                thisMeasurement.endPos = 0;
                                thisMeasurement.areaPath = new TracePath();
                                thisMeasurement.measured = false;
                                thisMeasurement.selectedLine = -1;


                                    // Returns before the redraw below, since the overlay is
                                    // already hidden.
                                    return false;
                            }


                            // Line drags keep the order base, start, end from top to bottom, with
                            // more than 20 pixels between neighbours. A move that would break this
                            // order is ignored rather than clamped.
                            if (!thisMeasurement.ready) {


                                if (thisMeasurement.selectedLine == -1) {
                                    return false;
                                } else if (thisMeasurement.selectedLine == 1) {
                                    //设置开始
                                    if (thisMeasurement.endPos > 0)
                                    {
                                        // With an end line set, the start stays strictly between
                                        // base+20 and end-20. Example: base 100 and end 300 accept
                                        // y only between 120 and 280.
                                        if (event.getY() < thisMeasurement.endPos - 20 && event.getY() > thisMeasurement.basePos + 20) {
                                            thisMeasurement.startPos = event.getY();
                                        }
                                    } else {
                                        // While the end is unset (0), only the base and a 40-pixel
                                        // margin above the view's bottom bound the start.
                                        if (event.getY() > thisMeasurement.basePos + 20 && event.getY() < GeneralViewer.this.view.getHeight() - 40) {
                                            thisMeasurement.startPos = event.getY();
                                        }
                                    }
                                } else if (thisMeasurement.selectedLine == 2) {
                                    //设置结束
                                    if (event.getY() > thisMeasurement.startPos + 20 && event.getY() < GeneralViewer.this.view.getHeight() - 40) {
                                        thisMeasurement.endPos = event.getY();
                                    }
                                } else if (thisMeasurement.selectedLine == 0) {
                                    //设置基准
                                    if (event.getY() < thisMeasurement.startPos - 20 && event.getY() > 10) {
                                        // The base must also stay more than 10 pixels below the
                                        // top of the view.
                                        thisMeasurement.basePos = event.getY();
                                    }
                                }
                            }
                        }

                        // Redraws on every move so the overlay follows the finger, both while
                        // drawing and while dragging.
                        loinView.loinData= thisMeasurement;
                        loinView.invalidate();
                        break;

                    case MotionEvent.ACTION_UP:
                        // Stamped on every finger up so the next down can be tested for a double
                        // tap.
                        lastTapTime=System.currentTimeMillis();

                        if(thisMeasurement.measureMode==5)
                        {
                            if(!thisMeasurement.ready)
                            {
                                //绘制时有做清空处理，这里要做一次闭合处理

                                if(!committed&&moved) {
                                    // Joins the last drawn point back to the touch-down point,
                                    // where moveTo began the stroke, so the outline is closed
                                    // before its area is measured.
                                    thisMeasurement.areaPath.lineTo(downX,downY);

                                    thisMeasurement.displayText=computeArea(GeneralViewer.this,thisMeasurement.areaPath.toPath());
                                }
                                // close comes from Path and adds nothing to points.
                                thisMeasurement.areaPath.close();
                                loinView.loinData= thisMeasurement;
                                loinView.invalidate();

                                if(moved)
                                {
                                    // Only a real drag snapshots the outline into the shared
                                    // buffer and point list. A short tap leaves the earlier
                                    // snapshot for a later double tap to finish.
                                    traceBuffer.reset();
                                    traceBuffer.addPath(thisMeasurement.areaPath);

                                    tracePoints.clear();
                                    tracePoints.addAll(thisMeasurement.areaPath.points);
                                }
                            }

                        }


                        // When finished, a horizontal swipe of more than 100 pixels sends 8193 if
                        // leftward and 8194 if rightward, the same codes the fling listener sends.
                        // Shorter moves return without a message.
                        if (thisMeasurement.ready) {

                            Message message;

                            if(event.getX()-downX<-100)
                            {
                                message = new Message();
                                message.what = 8193;

                            }else  if(event.getX()-downX>100)
                            {
                                message = new Message();
                                message.what = 8194;
                            }else
                            {
                                return false;
                            }
                            handler.sendMessage(message);
                        }
                    break;
                }

                return false;
            }
        });
    }
    /**
     * Starts at 0, so the first tap can never count as a double tap.
     */
    public long lastTapTime;

    /**
     * Binds the general layout's views into the inherited fields and shows the kit version.
     * setupGestures comes last because it needs both the inflated view and the activity.
     */
    public void initViews(Activity activity) {
        this.activity = activity;
        LayoutInflater li = activity.getLayoutInflater();
        this.view = li.inflate(R.layout.general_viewer, null);
        this.scaleView = ((USScaleView) this.view.findViewById(R.id.general_scale));
        this.imageView = ((USImageView) this.view.findViewById(R.id.general_image));
        this.indicator = ((ImageView) this.view.findViewById(R.id.general_grayBars));
        this.timeLabel = ((TextView) this.view.findViewById(R.id.general_timelabel));
        this.gainLabel = ((TextView) this.view.findViewById(R.id.general_gainlabel));
        this.zoomLabel = ((TextView) this.view.findViewById(R.id.general_zoomlabel));
        this.patientView = ((LinearLayout) this.view.findViewById(R.id.general_patient_view));

        this.statusLabel = ((TextView) this.view.findViewById(R.id.general_live_label));
        this.countLabel = ((TextView) this.view.findViewById(R.id.general_count_label));


        TextView version = ((TextView) this.view.findViewById(R.id.kit_version_name));

        version.setText("V " + SmartSetting.getVersion());

        this.loinView = ((USLoinView) this.view.findViewById(R.id.general_loin));

        setupGestures();

    }


    /**
     * Synchronized lazy creation of the shared general viewer.
     */
    static public synchronized GeneralViewer getInstance() {
        if (instance == null) {
            instance = new GeneralViewer();
        }
        return instance;
    }


    /**
     * In landscape, the frame is skipped while the view is still taller than it is wide, so
     * nothing is drawn until the view's shape matches the chosen renderer.
     */
    @Override
    public void update(StoredRecord s) {

        if (SmartFragment.mainOrientationIndex == 10001) {
            this.imageRenderer = SpectrogramRenderer.getInstance("GENERAL_VIEW_DSCOR_PHONE_PORTRAIT");
        } else {
            this.imageRenderer = SpectrogramRenderer.getInstance("GENERAL_VIEW_DSCOR_PHONE_LANDSCAPE");
            if (this.view.getWidth() < this.view.getHeight()) {
                return;
            }
        }


        Log.e("TTTT", "putImage: 0000000000");
        // Rendering only proceeds when setSourceSize returns true for the current view size. A
        // null record returns only after the size has been applied.
        if (this.imageRenderer.setSourceSize(this.view.getWidth(), this.view.getHeight())) {
            if (s == null) {
                return;
            }

            this.imageRenderer.render(s);
            this.probe = s.state;

            // applyScale is dispatched on the runtime class, so EnhanceViewer's tick-based
            // override runs here for that viewer.
            applyScale(s, this.imageRenderer);
            this.imageView.setImage(this.imageRenderer.render(s), this.imageRenderer.scale);

            // 计算绿点在视图中的位置
            {
                SpectrogramRenderer spectrogramRenderer = this.imageRenderer;
                ScriptPipeline scriptPipeline = spectrogramRenderer.currentState;

                // Maps scan line 0 at sample depth 0 into view coordinates: radius from the scale
                // terms, angle from fanAngle spread across the lines, then the origin offset and
                // renderer scale.
                double position = 0;
                double centerX = scriptPipeline.probeRadius;
                double radius = (scriptPipeline.scaleY * position + centerX) / scriptPipeline.scaleX;
                if (centerX < 0) {
                    radius = -radius;
                }
                double lastLine = scriptPipeline.lineCount - 1;
                // With position 0, the angle reduces to -fanAngle/2, the edge of the fan. Example:
                // fanAngle 1.2 and 128 lines give 1.2/127 × (0 − 63.5) = -0.6.
                double angle = scriptPipeline.fanAngle / lastLine * (position - lastLine / 2.0);
                double dx = Math.sin(angle) * radius;
                double dy = radius * Math.cos(angle);

                ScriptPipeline.Offset origin = scriptPipeline.origin;
                double viewX = dx + origin.offsetX;
                double originY = origin.offsetY;
                // A negative probeRadius flips the radius sign and also subtracts dy from the
                // origin instead of adding it.
                double viewY = scriptPipeline.probeRadius < 0 ? -dy + originY : dy + originY;

                SpectrogramRenderer.Offset greenPoint = new SpectrogramRenderer.Offset();
                double scale = spectrogramRenderer.scale;
                // Scales from image coordinates to view pixels with the same renderer scale passed
                // to setImage.
                greenPoint.dx = (float) (viewX * scale);
                greenPoint.dy = (float) (viewY * scale);
                this.imageView.setGreenPoint(greenPoint);
            }
            {
                Bitmap bitmap = null;
                // Indicator bitmaps are cached in the renderer per probe code, with a fixed key
                // when no probe is known, so each ramp is built once.
                String type = this.probe != null ? this.probe.code : "UNKOWN_PROBE";
                bitmap = this.imageRenderer.bitmaps.get(type);
                if (bitmap == null) {
                    // Builds a 1x256 column in which each pixel repeats one gray value in its red,
                    // green and blue channels. Index 255-i puts the brightest value at the top.
                    // With a probe, the gray is its table entry divided by 256; for example, 32768
                    // gives 128.
                    int[] pixels = new int[256];
                    if (this.probe == null) {
                        for (int i = 0; i < 256; i++) {
                            pixels[255 - i] = (-16777216 | (i << 16) | (i << 8) | i);
                        }
                    } else {
                        for (int i2 = 0; i2 < 256; i2++) {
                            int temp = this.probe.params.table[i2] / 256;
                            pixels[255 - i2] = (temp << 16) - 16777216 + (temp << 8) + temp;
                        }
                    }
                    bitmap = Bitmap.createBitmap(pixels, 1, 256, Bitmap.Config.ARGB_8888);
                    this.imageRenderer.bitmaps.put(type, bitmap);
                }
                float w = bitmap.getWidth();
                float h = bitmap.getHeight();
                float width = this.indicator.getWidth();
                float height = this.indicator.getHeight();
                // Scaling waits until the indicator has been laid out. Before then its size is 0,
                // and it keeps whatever image it had.
                if (height > 0.0f && width > 0.0f) {
                    float factorW = width / w;
                    float factorH = height / h;
                    Matrix matrix = new Matrix();
                    matrix.setScale(factorW, factorH);
                    // Makes a scaled copy on every frame, while the unscaled bitmap stays cached
                    // in the map.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    this.indicator.setImageBitmap(bitmap);
                }
            }
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The zoom shown is the probe's limits entry indexed by the record's mode.
                this.timeLabel.setText(format.format(s.timestamp));
                this.gainLabel.setText(this.activity.getString(R.string.smartvus_gain) + s.level + "dB");
                this.zoomLabel.setText(this.activity.getString(R.string.smartvus_zoom) + s.state.params.limits[s.mode] +  "mm");
        }
        }

    @Override
    public void setLiveState(int status) {
        super.setLiveState(status);
    }




    /**
     * Default scale, which only passes the renderer's millimetres per pixel to the scale view.
     * EnhanceViewer overrides it with tick positions.
     */
    public void applyScale(StoredRecord s, SpectrogramRenderer renderer) {

        scaleView.setScale(renderer.getScale());
    }

    public void setupGestures() {
        // The listener returns true and so claims every touch on the main view. It feeds each
        // event to the fling detector and requests focus.
        this.gestureDetector = new GestureDetector(this.activity, new FlingListener());
        this.view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                GeneralViewer.this.gestureDetector.onTouchEvent(event);
                GeneralViewer.this.view.setFocusable(true);
                GeneralViewer.this.view.setFocusableInTouchMode(true);
                GeneralViewer.this.view.requestFocus();
                return true;
            }
        });
        this.view.setClickable(true);
        this.view.setLongClickable(true);
    }

    @Override
    public void onClick(View v) {
    }
    public class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Message message;
            // Start minus end, so a positive x means the finger moved left and a positive y means
            // it moved up. The connection is looked up at fling time, and nothing happens without
            // one.
            float x = e1.getX() - e2.getX();
            float y = e1.getY() - e2.getY();
            float absX = Math.abs(x);
            float absY = Math.abs(y);
            ProfileBase conn = DeviceManager.getInstance(GeneralViewer.this.activity).connection;
            // A horizontal fling only pages (8193 left, 8194 right) while the probe is not
            // live. A vertical fling while it is live steps the zoom up on up and down on down.
            if (absX > absY) {
                if (conn != null && !conn.isLive() && GeneralViewer.this.handler != null) {
                    if (x > 0.0f) {
                        message = new Message();
                        message.what = 8193;
                    } else {
                        message = new Message();
                        message.what = 8194;
                    }
                    GeneralViewer.this.handler.sendMessage(message);
                }
            } else if (conn != null && conn.isLive()) {
                if (y > 0.0f) {
                    conn.increaseZoom();
                } else {
                    conn.decreaseZoom();
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
