package jt808.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.os.Looper;

import app.dvr.config.DvrSettings;
import app.jt808.message.MessageHeader;
import com.elreto.jt808.JTEncryptType;
import app.util.DeviceFeatures;

import com.elreto.diplus.service.SignedLogicHostService;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The logic host, started with the platform switch on, registers with the platform its settings name,
 * keeps the auth code the platform gives in its settings and authenticates with it after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformStartTest {

    @Test(timeout = 60000)
    public void hostRegistersKeepsTheAuthCodeAndAuthenticatesWithItAfterRestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        com.elreto.diplus.ProgramJoin.power(1);
        SignedLogicHostService host = Robolectric.buildService(SignedLogicHostService.class).create().get();
        try (ServerSocket platform = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            platform.setSoTimeout(20000);
            // The platform settings point at this machine; the host restarts its logic with them.
            DvrSettings settings = host.hostService.settings;
            settings.server = "127.0.0.1";
            settings.port = platform.getLocalPort();
            settings.setCDeviceId("DEV0001");
            host.hostService.restart();
            // The client spaces its connection attempts 10 s apart, from when it was made.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            try (Socket terminal = platform.accept()) {
                terminal.setSoTimeout(20000);
                byte[] register = Jt808RegisterTest.readFrame(terminal.getInputStream());
                MessageHeader header = new MessageHeader(register);
                assertEquals(0x0100, header.messageId);
                assertEquals(settings.sim, header.terminalPhone);
                assertEquals(settings.makerId, DeviceFeatures.readString(12 + 4, 5, register).trim());
                assertEquals("DEV0001", DeviceFeatures.readString(12 + 29, 7, register).trim());
                MessageHeader reply = new MessageHeader();
                reply.messageId = 0x8100;
                reply.encryptType = JTEncryptType.None;
                reply.terminalPhone = settings.sim;
                byte[] body = {(byte) (header.serialNo >> 8), (byte) header.serialNo, 0, 'c', 'o', 'd', 'e'};
                terminal.getOutputStream().write(Jt808Session.frame(reply, body));
                assertEquals(0x0102, new MessageHeader(Jt808RegisterTest.readFrame(terminal.getInputStream())).messageId);
                assertEquals("code", settings.authorityId);
                assertEquals("code", DvrSettings.loadProperties(settings.mConfigFile).getProperty("AuthorityID"));
            }
            // Restarted, the host authenticates with the saved code instead of registering again.
            host.hostService.restart();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            try (Socket terminal = platform.accept()) {
                terminal.setSoTimeout(20000);
                byte[] auth = Jt808RegisterTest.readFrame(terminal.getInputStream());
                assertEquals(0x0102, new MessageHeader(auth).messageId);
                assertArrayEquals(new byte[] {'c', 'o', 'd', 'e'}, java.util.Arrays.copyOfRange(auth, 12, auth.length));
            }
        } finally {
            host.hostService.close();
        }
    }
}
