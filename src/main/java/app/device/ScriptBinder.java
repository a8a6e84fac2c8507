/*
 * Static holder with a class-wide binding list and attachScript, which accepts a RenderScript
 * context and an ImageEnhanceScript and performs no work.
 */
package app.device;

import android.support.v8.renderscript.RenderScript;

import java.util.ArrayList;

public class ScriptBinder
{
	  private static final boolean assertionsDisabled = !ScriptBinder.class.desiredAssertionStatus();
	  private static final ArrayList bindings = new ArrayList();
	  
	public static void attachScript(RenderScript renderScript,
			ImageEnhanceScript script) {}
}
