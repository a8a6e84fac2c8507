package app.device;

import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * The script handed to ScriptBinder.attachScript when DeviceManager starts; nothing runs a kernel of it.
 */
public class ImageEnhanceScript extends ScriptC {

    /**
     * Only wraps the RenderScript context; it declares no kernels.
     */
    public ImageEnhanceScript(RenderScript rs) {
        super(rs);
    }
}
