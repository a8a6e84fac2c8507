/*
 * Extends LinkManager with a public callback field typed by Listener, an interface that declares
 * no methods.
 */
package app.device;

public class CallbackLink extends LinkManager {
    public Listener callback;

    public interface Listener {
    }
}
