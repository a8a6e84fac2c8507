package io.dcloud.uniplugin;

/**
 * Holds only the nested event type.
 */
public class TestModule {
    // The event MyListener.onChange receives.
    public static class MyEvent {
    }
}
