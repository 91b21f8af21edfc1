package com.elreto.diplus.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The single-owner lease that ApsMain and SignedLogicHostService take before running P2000Service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HostProbeLeaseTest {
    private File dir;
    private File saved;

    @Before
    public void setUp() throws IOException {
        saved = HostProbe.leaseDir;
        dir = Files.createTempDirectory("lease").toFile();
        HostProbe.leaseDir = dir;
    }

    @After
    public void tearDown() {
        HostProbe.leaseDir = saved;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }

    @Test
    public void aSecondOwnerIsRefusedUntilTheFirstCloses() throws IOException {
        HostProbe first = HostProbe.open("s1", "/data/app/base.apk", 0, () -> { });
        try {
            HostProbe.create("s2", "/data/app/base.apk", 0, () -> { });
            fail("a second owner took the lease");
        } catch (IOException expected) {
            // refused
        }
        assertEquals("s1", HostProbe.currentSession().sessionId);
        first.close();
        assertNull(HostProbe.currentSession());

        HostProbe second = HostProbe.create("s2", "/data/app/base.apk", 0, () -> { });
        second.close();
    }

    @Test
    public void reportedErrorsMarkTheSessionFailed() throws IOException {
        HostProbe probe = HostProbe.open("s1", "/data/app/base.apk", 10, () -> { });
        HostProbe.HostSession session = HostProbe.currentSession();
        assertNotNull(session);
        assertEquals(0, session.statusCode);
        assertEquals(10, session.userId);

        probe.report("CONFIG_ERROR", "bad\nconfig");
        session = HostProbe.currentSession();
        assertEquals(-1, session.statusCode);
        assertEquals("CONFIG_ERROR", session.status);
        probe.close();
    }
}
