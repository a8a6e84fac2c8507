// Stand-in for the support library's android.support.v8.renderscript.RSIllegalArgumentException.
package android.support.v8.renderscript;

/**
 * Extends RuntimeException, not the library's RSRuntimeException.
 */
public class RSIllegalArgumentException extends RuntimeException {
    public RSIllegalArgumentException(String message) {
        super(message);
    }
}
