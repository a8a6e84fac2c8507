package app.device;

/**
 * This adds nothing to FrameState.
 */
public class DefaultSession extends FrameState
{
}
