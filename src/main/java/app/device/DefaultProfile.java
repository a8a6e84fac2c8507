package app.device;

/**
 * Adds nothing to FrameState.
 */
public class DefaultProfile extends FrameState {
}
