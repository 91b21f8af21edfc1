package com.elreto.diplus.service;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elreto.diplus.ProgramJoin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The floating ball: built with the floating windows, its tap opens the panel whose command buttons run their command. */
@RunWith(RobolectricTestRunner.class)
public class FloatingBallTest {

    static Button find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void panelCommandButtonRunsItsCommand() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            program.main.getRemote().setOption(0, "{\"问候\":{\"cmd\":\"TOAST:hi\"}}", false);
            FloatingWindowManager floating = program.main.floatingManager;
            ProgramJoin.waitFor(() -> floating.sphereWindow != null && floating.sphereWindow.sphereView != null);
            FloatingWindowManager.SphereWindow sphere = floating.sphereWindow;
            sphere.show();
            find(sphere.dialog.getWindow().getDecorView(), "问候").performClick();
            ProgramJoin.waitFor(() -> "hi".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("hi", ShadowToast.getTextOfLatestToast());
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }
}
