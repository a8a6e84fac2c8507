package app.device;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Runs RenderScript kernels on the allocations over AsyncTasks. The shared fields are read without
 * locking, so they must not change while a task is running.
 */
public class ScriptPipeline {
    public static final boolean $assertionsOff = !ScriptPipeline.class.desiredAssertionStatus();

    /**
     * Shifts each directional allocation in place: left by -7, right by 7, up by -12 and down by
     * 12. Each setShift must stay directly before the runShift that uses it.
     */
    public class ConvolveTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        public Integer doInBackground(Integer... params) {
            ScriptPipeline.this.script.setShift(-7);
            ScriptPipeline.this.script.runShift(ScriptPipeline.this.leftAllocation.getAllocation(), ScriptPipeline.this.leftAllocation.getAllocation());
            ScriptPipeline.this.script.setShift(7);
            ScriptPipeline.this.script.runShift(ScriptPipeline.this.rightAllocation.getAllocation(), ScriptPipeline.this.rightAllocation.getAllocation());
            ScriptPipeline.this.script.setShift(-12);
            ScriptPipeline.this.script.runShift(ScriptPipeline.this.upAllocation.getAllocation(), ScriptPipeline.this.upAllocation.getAllocation());
            ScriptPipeline.this.script.setShift(12);
            ScriptPipeline.this.script.runShift(ScriptPipeline.this.downAllocation.getAllocation(), ScriptPipeline.this.downAllocation.getAllocation());
            return 0;
        }
    }

    public class RenderTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        public Integer doInBackground(Integer... params) {
            // The render must finish before copyTo, or the bitmap gets stale data.
            ScriptPipeline.this.script.render(ScriptPipeline.this.baseAllocation.getAllocation(), ScriptPipeline.this.outputAllocation);
            ScriptPipeline.this.outputAllocation.copyTo(ScriptPipeline.this.outputBitmap);
            return 0;
        }
    }

    public static class Offset {
        public double offsetX;
        public double offsetY;
    }

    public class ProcessTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        public Integer doInBackground(Integer... params) {
            // Doubles are narrowed to float here and the integer sizes are widened to long to fit
            // the script signature.
            ScriptPipeline.this.script.setTransform(((long) ScriptPipeline.this.width), ((long) ScriptPipeline.this.height), ((float) ScriptPipeline.this.centerX), ((float) ScriptPipeline.this.centerY), ((float) ScriptPipeline.this.scaleX), ((float) ScriptPipeline.this.scaleY), ((float) ScriptPipeline.this.origin.offsetX), ((float) ScriptPipeline.this.origin.offsetY));
            ScriptPipeline.this.script.transform(ScriptPipeline.this.baseAllocation.getAllocation(), ScriptPipeline.this.baseAllocation.getAllocation());
            return 0;
        }
    }

    public AllocationHelper baseAllocation;
    public Allocation scratchAllocation;
    public double angle;
    public double centerX;
    public double centerY;
    public ProcessTask currentTask;
    public AllocationHelper downAllocation;
    public int height;
    public AllocationHelper leftAllocation;
    public int mode;
    public Bitmap outputBitmap;
    public Allocation outputAllocation;
    public Bitmap previewBitmap;
    public AllocationHelper rightAllocation;
    public RenderScript renderScript;
    public int phase;
    public ImageScript script;
    public double scaleX;
    public double scaleY;
    public Offset origin;
    public AllocationHelper upAllocation;
    public int width;
    public int index;
    public Allocation tempAllocation;

    public ScriptPipeline() {
        super();
        this.currentTask = null;
        // The results are thrown away; these calls change no field.
        Math.sin(0.0);
        Math.cos(0.0);
        Math.sin(0.0);
        Math.cos(0.0);
        Math.tan(0.0);
        this.centerX = 0.0;
        this.centerY = 0.0;
        this.angle = 0.0;
        this.width = 0;
        this.height = 0;
        this.phase = 0;
        this.mode = 0;
        this.index = 0;
        this.origin = new Offset();
    }


}
