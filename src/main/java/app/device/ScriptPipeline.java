/*
 * Holds the RenderScript allocations, bitmaps and geometry for one image pipeline, plus three
 * background tasks that drive an ImageScript on them through the outer instance's fields.
 * ProcessTask loads the transform parameters and transforms baseAllocation in place, and ShiftTask
 * shifts the four directional allocations in place. RenderTask renders baseAllocation into
 * outputAllocation and copies the result into outputBitmap. The constructor only zeroes the
 * numbers and creates origin, so script, the allocations and outputBitmap must be assigned before
 * any task runs.
 */
package app.device;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

public class ScriptPipeline {
    /**
     * True when assertions are disabled for this class.
     */
    public static final boolean $assertionsOff = !ScriptPipeline.class.desiredAssertionStatus();

    /**
     * Shifts each directional allocation in place: left by -7, right by 7, far left by -12 and far right by
     * 12. Each setShift must stay directly before the runShift that uses it.
     */
    public class ShiftTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        public Integer doInBackground(Integer... params) {
            ScriptPipeline.this.script.setShift(-7);
            ScriptPipeline.this.script.runShift(ScriptPipeline.this.leftAllocation.getAllocation(), ScriptPipeline.this.leftAllocation.getAllocation());
            ScriptPipeline.this.script.setShift(7);
            ScriptPipeline.this.script.runShift(ScriptPipeline.this.rightAllocation.getAllocation(), ScriptPipeline.this.rightAllocation.getAllocation());
            ScriptPipeline.this.script.setShift(-12);
            ScriptPipeline.this.script.runShift(ScriptPipeline.this.farLeftAllocation.getAllocation(), ScriptPipeline.this.farLeftAllocation.getAllocation());
            ScriptPipeline.this.script.setShift(12);
            ScriptPipeline.this.script.runShift(ScriptPipeline.this.farRightAllocation.getAllocation(), ScriptPipeline.this.farRightAllocation.getAllocation());
            return 0;
        }
    }

    /**
     * copyTo must follow render so that outputBitmap receives this frame's pixels. Both steps run
     * in doInBackground, off the UI thread.
     */
    public class RenderTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        public Integer doInBackground(Integer... params) {
            ScriptPipeline.this.script.render(ScriptPipeline.this.baseAllocation.getAllocation(), ScriptPipeline.this.outputAllocation);
            ScriptPipeline.this.outputAllocation.copyTo(ScriptPipeline.this.outputBitmap);
            return 0;
        }
    }

    /**
     * Origin shift handed to setTransform as two floats.
     */
    public static class Offset {
        public double offsetX;
        public double offsetY;
    }

    public class ProcessTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        public Integer doInBackground(Integer... params) {
            // Doubles are narrowed to float here to fit the script signature.
            ScriptPipeline.this.script.setTransform(ScriptPipeline.this.lineCount, ScriptPipeline.this.sampleCount, ((float) ScriptPipeline.this.probeRadius), ((float) ScriptPipeline.this.fanAngle), ((float) ScriptPipeline.this.scaleX), ((float) ScriptPipeline.this.scaleY), ((float) ScriptPipeline.this.origin.offsetX), ((float) ScriptPipeline.this.origin.offsetY));
            // Input and output are the same allocation, so the data is replaced in place.
            // RenderTask reads that allocation, so running it after this task renders the
            // transformed data.
            ScriptPipeline.this.script.transform(ScriptPipeline.this.baseAllocation.getAllocation(), ScriptPipeline.this.baseAllocation.getAllocation());
            return 0;
        }
    }

    public PositionTable baseAllocation;
    public Allocation grayTableAllocation;
    public double samplingRate;
    public double probeRadius;
    public double fanAngle;
    /**
     * Starts null, because the constructor creates no task.
     */
    public ProcessTask currentTask;
    public PositionTable farRightAllocation;
    public int sampleCount;
    public PositionTable leftAllocation;
    public int outputHeight;
    public Bitmap outputBitmap;
    public Allocation outputAllocation;
    public Bitmap previewBitmap;
    public PositionTable rightAllocation;
    public RenderScript renderScript;
    public int outputWidth;
    public ImageScript script;
    public double scaleX;
    public double scaleY;
    public Offset origin;
    public PositionTable farLeftAllocation;
    public int lineCount;
    public int windowLength;
    public Allocation frameAllocation;

    public ScriptPipeline() {
        super();
        this.currentTask = null;
        this.probeRadius = 0.0;
        this.fanAngle = 0.0;
        this.samplingRate = 0.0;
        this.lineCount = 0;
        this.sampleCount = 0;
        this.outputWidth = 0;
        this.outputHeight = 0;
        this.windowLength = 0;
        // origin is created here so ProcessTask can read its offsets, which start at 0.0, without
        // a null check.
        this.origin = new Offset();
    }


}
