// Stand-in for the support library's android.support.v8.renderscript.ScriptC, the base of a project's own scripts.
// There is no compiled script resource here, so the constructor takes only the context.
package android.support.v8.renderscript;

public class ScriptC extends Script {
    protected ScriptC(RenderScript rs) {
        super(rs);
    }
}
