// Stand-in for the support library's android.support.v8.renderscript.RenderScript (not served by any registry):
// the context every allocation and script is made with. Here scripts are plain Java, so it holds nothing.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    RenderScript() {
    }

    public static RenderScript create(Context ctx) {
        // Makes no native context, unlike the library.
        return new RenderScript();
    }
}
