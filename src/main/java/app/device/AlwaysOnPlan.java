/*
 * Frame state that always reports seeking as supported.
 */
package app.device;

public class AlwaysOnPlan extends FrameState {

    @Override
    public boolean supportsSeek() {
        return true;
    }
}
