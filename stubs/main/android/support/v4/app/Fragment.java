// Stand-in for the support library's android.support.v4.app.Fragment (not served by any registry in a version
// with nested fragments): the framework's own fragment under the support name.
package android.support.v4.app;

/**
 * Unlike the support library's Fragment, this one is a framework fragment.
 */
public class Fragment extends android.app.Fragment {
}
