package com.elreto.diplus.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.KeyEvent;

import app.byd.EventIds;

import com.elreto.diplus.ui.modern.setting.ModernCommandLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarCommandParseTest {

    static CarCommand parse(String text) {
        return CarCommand.parseCommand(text, false, null);
    }

    @Test
    public void doorLocksAndHudGoToTheCar() {
        CarCommand lock = parse("迪加车门上锁");
        assertEquals(80, lock.commandType);
        assertEquals(1001, lock.subType);
        assertEquals(EventIds.doorLock, lock.argument);
        assertEquals(2, lock.extra);
        CarCommand hud = parse("diplus关闭HUD");
        assertEquals(80, hud.commandType);
        assertEquals(1023, hud.subType);
        assertEquals(2, hud.extra);
    }

    @Test
    public void fisheyeAndPanorama() {
        CarCommand front = parse("迪加打开前鱼眼1");
        assertEquals(60, front.commandType);
        assertEquals(1, front.subType);
        assertEquals(-1, front.argument);
        CarCommand cluster = parse("迪加仪表左鱼眼2r90m");
        assertEquals(60, cluster.commandType);
        assertEquals(1.0, cluster.numericValue, 0);
        assertEquals(7, cluster.subType);
        assertEquals(-90, cluster.argument);
        CarCommand pano = parse("迪加打开合成全景(0.0-1.1)");
        assertEquals(85, pano.commandType);
        assertEquals(new Rect(0, 0, 1, 1), pano.payload);
        assertEquals(6, parse("迪加切全景").commandType);
    }

    @Test
    public void canShellTapAndSwipe() {
        CarCommand can = parse("迪加发送CAN[123#00FF]");
        assertEquals(69, can.commandType);
        assertEquals("123#00FF", can.text);
        CarCommand shell = parse("迪加执行TSHELL[ls /]");
        assertEquals(76, shell.commandType);
        assertEquals(2, shell.subType);
        assertEquals("ls /", shell.text);
        assertEquals(1, parse("迪加执行SHELL[id]").subType);
        CarCommand tap = parse("迪加点击100-200");
        assertEquals(77, tap.commandType);
        assertEquals("100 200", tap.text);
        CarCommand swipe = parse("迪加滑动1-2-3-4-500");
        assertEquals(1, swipe.subType);
        assertEquals("1 2 3 4 500", swipe.text);
    }

    @Test
    public void floatingWindows() {
        CarCommand open = parse("迪加浮窗1-0-0-100-200");
        assertEquals(16, open.commandType);
        assertEquals(10, open.subType);
        assertEquals(1, open.argument);
        assertEquals(new Rect(0, 0, 100, 200), open.payload);
        CarCommand close = parse("迪加关闭浮窗3");
        assertEquals(11, close.subType);
        assertEquals(3, close.argument);
    }

    @Test
    public void socAndScheduledCharging() {
        CarCommand soc = parse("迪加设置soc80");
        assertEquals(12, soc.commandType);
        assertEquals(2, soc.subType);
        assertEquals(80, soc.argument);
        CarCommand charge = parse("迪加预约充电22:30-6");
        assertEquals(12, charge.commandType);
        assertEquals(11, charge.subType);
        assertEquals((22 << 16) + (30 << 8) + 6, charge.argument);
    }

    @Test
    public void parkedScreenAndVariables() {
        CarCommand parked = parse("迪加熄火亮屏-30");
        assertEquals(86, parked.commandType);
        assertEquals(30, ((ParkedScreenCommand) parked.payload).seconds);
        CarCommand var = parse("迪加设置变量2=7");
        assertEquals(21, var.commandType);
        assertEquals(2, var.subType);
        assertEquals(7.0, var.numericValue, 0);
    }

    @Test
    public void malformedInput() {
        // Unknown text after the prefix, and an empty crop, give the "unknown" type 1.
        assertEquals(1, parse("迪加不存在的指令").commandType);
        assertEquals(1, parse("迪加打开前鱼眼1(50-10-0-100)").commandType);
        assertEquals(1, parse("迪加打开合成全景(2.2-1.1)").commandType);
        // Without the prefix nothing is a car command.
        assertEquals(0, parse("车门上锁").commandType);
        // A bad parked-screen form keeps its error text and no payload.
        CarCommand parked = parse("迪加熄火亮屏-abc");
        assertNull(parked.payload);
        assertTrue(parked.text != null && !parked.text.isEmpty());
    }

    /** A number-taking command with no number is unknown (1), not a throw; pause sends the pause key, not the toggle. */
    @Test
    public void numberCommandsWithoutANumberAreUnknownAndPauseSendsPause() {
        assertEquals(1, parse("迪加设置音量abc").commandType);
        assertEquals(1, parse("迪加泊车视角").commandType);
        assertEquals(KeyEvent.KEYCODE_MEDIA_PAUSE, parse("迪加暂停音乐").argument);
    }

    @Test
    public void everyEntryOfTheBuiltInCommandLibraryIsACommand() throws Exception {
        // The automation and key-control pickers run these texts; none may fall to unknown (0, 1).
        ModernCommandLibrary.CommandConfig library = ModernCommandLibrary.loadConfig(RuntimeEnvironment.getApplication());
        assertTrue(library.items.size() > 200);
        for (ModernCommandLibrary.CommandItem item : library.items) {
            int type = parse(item.getCommandText()).commandType;
            assertTrue(item.getCommandText() + " -> " + type, type > 1 || type < 0);
        }
        assertEquals(13, parse(library.items.get(library.items.size() - 3).getCommandText()).commandType);
    }
}
