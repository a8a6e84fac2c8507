/*
 * Marks this frame state as busy at all times: isBusy always returns true.
 */
package app.device;

public class DefaultMode extends FrameState {

	@Override
	public boolean isBusy() {
		return true;
	}
}
