package app.http.server;

import static org.junit.Assert.assertEquals;

import com.elreto.diplus.ProgramJoin;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local API's day list of a record type (port 8988: run under the test lock). */
@RunWith(RobolectricTestRunner.class)
public class VideoDirsRouteTest {

    @Test(timeout = 120000)
    public void alarmDaysAreTheDayFoldersNotTheOtherTypesFolders() throws Exception {
        com.elreto.diplus.service.P2000Service service = ProgramJoin.startHost();
        try {
            ProgramJoin.serving(service);
            HostApi host = service.persistentHost.webServer.host;
            // An alarm clip (type 0, AlarmVideo/A) and a dashcam clip (type 1, AlarmVideo/R) on other days.
            File alarm = new File(new File(host.getDirectories(0).get(1), "20261218"), "1766000000000_1766000060000.mp4");
            File normal = new File(new File(host.getDirectories(1).get(0), "20261219"), "1766100000000_1766100060000.mp4");
            for (File clip : new File[] {alarm, normal}) {
                clip.getParentFile().mkdirs();
                Files.write(clip.toPath(), new byte[] {1});
            }
            // The alarm folders include the AlarmVideo root, which holds the other types' folders:
            // the video page opens at the newest listed day, so only day folders may be listed.
            assertEquals("200 [\"20261218\"]", ProgramJoin.get("/api/videoDirs?type=0&startTime=0&endTime=1"));
        } finally {
            service.close();
        }
    }
}
