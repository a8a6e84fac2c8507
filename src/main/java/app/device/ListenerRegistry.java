package app.device;

import java.util.ArrayList;

public class ListenerRegistry {
    /**
     * A single shared registry whose list has no locking of its own.
     */
    public static ListenerRegistry instance = new ListenerRegistry();

    public ArrayList<Frame.FrameData> listeners = new ArrayList<Frame.FrameData>();
}
