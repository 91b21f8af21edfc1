/*
 * Checks the callbacks ToggleHost sends for each ACC change, using a Callback2 that logs every
 * call and can be made to throw on one named step. An ACC-on change is expected to send begin,
 * resume, hold and end, and an ACC-off change a single pause. Both happen only while the host is
 * started and only when the state differs from the last one seen. When a step throws, the error
 * should reach onError and the later steps should still run.
 */
package app.guidance;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The ACC controller: which callbacks an ACC change sends, and when it sends none. */
public class ToggleHostTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * Names the step that throws; null lets every step succeed.
     */
    private String failOn;

    private final ToggleHost.Callback2 callback = new ToggleHost.Callback2() {
        // Logs the name before throwing, so a failing step still appears in the list, followed by
        // the "error:" entry.
        private void record(String name) {
            calls.add(name);
            if (name.equals(failOn)) {
                throw new IllegalStateException(name);
            }
        }

        @Override public void onPause() { record("pause"); }
        @Override public void onBegin() { record("begin"); }
        @Override public void onResume() { record("resume"); }
        @Override public void onEnd() { record("end"); }
        @Override public void onHold() { record("hold"); }
        // Bypasses record, so onError itself never throws; the message it logs is the name of the
        // failing step.
        @Override public void onError(RuntimeException ex) { calls.add("error:" + ex.getMessage()); }
    };

    @Test
    public void accOnSendsFourStepsInOrderAndAccOffSendsPause() {
        ToggleHost host = new ToggleHost(callback);
        host.start();
        host.applyState(true);
        host.applyState(false);
        assertEquals(Arrays.asList("begin", "resume", "hold", "end", "pause"), calls);
    }

    @Test
    public void repeatedStateAndStoppedHostSendNothing() {
        ToggleHost host = new ToggleHost(callback);
        // The host is not started yet, so this change is dropped.
        host.applyState(true);
        assertEquals(0, calls.size());
        host.start();
        host.applyState(false);
        host.applyState(false);
        assertEquals(Arrays.asList("pause"), calls);
        // a restart forgets the last state, so the same value is sent again
        host.stop();
        host.start();
        host.applyState(false);
        assertEquals(Arrays.asList("pause", "pause"), calls);
    }

    @Test
    public void failingStepGoesToOnErrorAndTheRestStillRun() {
        failOn = "resume";
        ToggleHost host = new ToggleHost(callback);
        host.start();
        host.applyState(true);
        assertEquals(Arrays.asList("begin", "resume", "error:resume", "hold", "end"), calls);
        // the state was recorded before the failure, so it is not sent again
        host.applyState(true);
        assertEquals(5, calls.size());
    }
}
