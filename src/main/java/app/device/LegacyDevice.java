package app.device;

/**
 * Adds no members to FrameState.
 */
public class LegacyDevice extends FrameState {
}
