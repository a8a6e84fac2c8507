package app.device;

import java.util.ArrayList;

public class FrameHistory {
    /**
     * A single shared registry whose list has no locking of its own.
     */
    public static FrameHistory instance = new FrameHistory();

    /**
     * Threads sharing entries must synchronize on their own.
     */
    public ArrayList<Frame.FrameData> entries = new ArrayList<Frame.FrameData>();
}
