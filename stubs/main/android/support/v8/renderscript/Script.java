// Stand-in for the support library's android.support.v8.renderscript.Script and Script.FieldBase. A real script's
// globals live in the native runtime; here the scripts are Java classes that override setVar/bindAllocation to keep
// the values they read, so the base class passes them nowhere.
package android.support.v8.renderscript;

public class Script {
    final RenderScript renderScript;

    Script(RenderScript rs) {
        this.renderScript = rs;
    }

    public void setVar(int index, int v) {
    }

    public void setVar(int index, float v) {
    }

    public void setVar(int index, double v) {
    }

    public void bindAllocation(Allocation va, int slot) {
    }

    public static class FieldBase {
        protected Element mElement;
        protected Allocation mAllocation;

        protected FieldBase() {
        }

        public Allocation getAllocation() {
            return mAllocation;
        }
    }
}
