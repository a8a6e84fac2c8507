// Stand-in for the host app's entry Activity (io.dcloud.PandoraEntry), which the host supplies: the screens start it
// with the upload's answer in an extra. Here it is a plain Activity.
package io.dcloud;

import android.app.Activity;

public class PandoraEntry extends Activity {
}
