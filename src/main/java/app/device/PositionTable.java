package app.device;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.Type;

/**
 * The scan converter's per-pixel table (outW x outH): for each output pixel the frame position it shows, as the
 * pair {line, sample}, or {-1, -1} outside the image. Filled by ImageScript.transform, read by ImageScript.render.
 */
public class PositionTable extends Script.FieldBase {

    public PositionTable(RenderScript rs, int dimX, int dimY) {
        mElement = Element.F32_2(rs);
        mAllocation = Allocation.createTyped(rs, Type.createXY(rs, mElement, dimX, dimY));
    }

    public static PositionTable createAllocation(RenderScript rs, int dimX, int dimY) {
        return new PositionTable(rs, dimX, dimY);
    }
}
