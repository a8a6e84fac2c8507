// Stand-in for the support library's android.support.v4.app.FragmentActivity: a plain Activity whose support
// fragment manager is the framework's.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        // A new wrapper each call, unlike the support library's single manager.
        return new FragmentManager(getFragmentManager());
    }
}
