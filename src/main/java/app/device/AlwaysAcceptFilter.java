/*
 * Filter whose accept() returns true unconditionally, so it rejects nothing.
 */
package app.device;

public class AlwaysAcceptFilter extends Frame {
    public boolean accept() {
        return true;
    }
}
