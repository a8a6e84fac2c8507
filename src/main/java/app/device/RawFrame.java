/*
 * Declares a frame type that adds no members to FrameState.
 */
package app.device;

public class RawFrame extends FrameState {
}
