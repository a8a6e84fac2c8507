/*
 * Subclass of FrameState that adds no fields or methods of its own.
 */
package app.device;

public class UnsignedFrame extends FrameState
{
}
