/* Stand-in for Flutter's LifecycleChannel: keeps the last app lifecycle state told to Dart. */
package io.flutter.embedding.engine.systemchannels;

public class LifecycleChannel {
    private String state;

    public void appIsInactive() {
        state = "AppLifecycleState.inactive";
    }

    public void appIsResumed() {
        state = "AppLifecycleState.resumed";
    }

    public void appIsPaused() {
        state = "AppLifecycleState.paused";
    }

    public void appIsDetached() {
        state = "AppLifecycleState.detached";
    }

    /** Test-facing: the last state sent, or null. */
    public String getState() {
        return state;
    }
}
