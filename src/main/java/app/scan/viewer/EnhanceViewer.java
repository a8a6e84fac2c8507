/*
 * Shows an enhanced-mode frame by reusing the general viewer's rendering, gestures and measurement
 * overlay, with its own layout and three extra labels. initViews wires the enhance layout's views
 * into the inherited fields and then sets up gestures. update lets the parent render first and
 * then fills the ENH, DR and F labels from the record. The parent's update calls applyScale on
 * this object, so the override here replaces the plain scale with per-row tick positions picked by
 * the frame's valid flag.
 */
package app.scan.viewer;

import app.device.FrameState;
import app.device.SpectrogramRenderer;
import app.device.StoredRecord;
import app.device.CalibrationTable;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimero.smartkit.R;
import com.mimero.smartkit.view.usview.USImageView;
import com.mimero.smartkit.view.usview.USLoinView;
import com.mimero.smartkit.view.usview.USScaleView;

public class EnhanceViewer extends GeneralViewer {


    /**
     * Separate from the parent's static instance field, so getInstance2 and
     * GeneralViewer.getInstance hand out two distinct viewers.
     */
    public static EnhanceViewer instance2;

    public FrameState enhanceFrame;
    public CalibrationTable frameData;
    public TextView enhLabel;
    public TextView drLabel;
    public TextView freqLabel;

    /**
     * Synchronized so that two concurrent first calls cannot each create a viewer.
     */
    public synchronized static EnhanceViewer getInstance2() {
        if (instance2 == null) {
            instance2 = new EnhanceViewer();
        }
        return instance2;
    }

    @Override
    public void initViews(Activity activity) {

        this.activity = activity;
        LayoutInflater li = activity.getLayoutInflater();
        this.view = li.inflate(R.layout.enhance_viewer, null);
        this.imageView = ((USImageView) this.view.findViewById(R.id.enhance_image));
        this.scaleView = ((USScaleView) this.view.findViewById(R.id.enhance_scale));
        this.indicator = ((ImageView) this.view.findViewById(R.id.enhance_grayBars));
        this.timeLabel = ((TextView) this.view.findViewById(R.id.enhance_timelabel));
        this.gainLabel = ((TextView) this.view.findViewById(R.id.enhance_gainlabel));
        this.zoomLabel = ((TextView) this.view.findViewById(R.id.enhance_zoomlabel));
        this.patientView = ((LinearLayout) this.view.findViewById(R.id.enhance_patient_view));

        this.enhLabel = ((TextView) this.view.findViewById(R.id.enhance_enh));
        this.drLabel = ((TextView) this.view.findViewById(R.id.enhance_dr));
        this.freqLabel = ((TextView) this.view.findViewById(R.id.enhance_f));

        statusLabel = ((TextView) this.view.findViewById(R.id.enhance_live_label));
        countLabel = ((TextView) this.view.findViewById(R.id.enhance_count_label));

        this.loinView = ((USLoinView) this.view.findViewById(R.id.enhance_loin));


        // Called last because it attaches a listener to the inflated view and builds a detector
        // from the activity set above.
        super.setupGestures();
    }


    @Override
    public void applyScale(StoredRecord s, SpectrogramRenderer renderer) {
        this.scaleView.mmPerPixel = renderer.getScale();
        USScaleView scaleView = this.scaleView;
        FrameState frame = (FrameState) s;
        CalibrationTable thresholds = (CalibrationTable) frame.state;
        boolean valid = frame.valid;
        int row = frame.frameHeight;
        int i;
        float[] values;

        if (!valid) {
            values = new float[thresholds.calibration.fundamentalCount];
            for (i = 0; i < values.length; i ++) {
                values[i] = thresholds.calibration.fundamentalTicks[row][i];
            }
        } else {
            values = new float[thresholds.calibration.harmonicCount];
            for (i = 0; i < values.length; i ++) {
                values[i] = thresholds.calibration.harmonicTicks[row][i];
            }
        }

        scaleView.positions = values;
        scaleView.color = Color.WHITE;
        scaleView.invalidate();
    }


    @Override
    public void setupGestures() {
        super.setupGestures();
    }

    @Override
    public void showTrace(Measurement trace) {
        super.showTrace(trace);
    }

    @Override
    public void update(StoredRecord s) {
        // The parent is called even with a null record; this method then returns before touching
        // the labels.
        super.update(s);
        if (s == null) {
            return;
        }
        this.enhanceFrame = ((FrameState) s);
        this.frameData = ((CalibrationTable) s.state);
        this.enhLabel.setText("ENH: " + this.enhanceFrame.frameCount);
        this.drLabel.setText("DR: " + this.enhanceFrame.frameWidth);
        // A valid frame shows the harmonic frequency with an H prefix; any other frame shows the
        // fundamental one. Both come from the same calibration table.
        if (this.enhanceFrame.valid)
            this.freqLabel.setText("F: H" + this.frameData.calibration.harmonicFrequency + " MHz");
        else
            this.freqLabel.setText("F: " + this.frameData.calibration.fundamentalFrequency + " MHz");
    }

}
