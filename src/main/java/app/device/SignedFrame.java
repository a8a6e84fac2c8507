/*
 * Declares a FrameState subtype that adds no members of its own.
 */
package app.device;

public class SignedFrame extends FrameState {
}
