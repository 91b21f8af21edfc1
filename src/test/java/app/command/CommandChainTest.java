package app.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.elreto.diplus.cmd.CarCommand;
import com.elreto.diplus.cmd.Condition;
import com.elreto.diplus.cmd.ConditionCmd;
import com.elreto.diplus.cmd.ConditionCmdStore;
import com.elreto.diplus.cmd.ConditionContext;
import com.elreto.logic.lua.LuaRuntime;
import com.sun.net.httpserver.HttpServer;

import config.ConfigHolder;
import network.HttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CommandChainTest {
    final List<String> steps = new ArrayList<>();
    final List<NextStepTask> waiting = new ArrayList<>();
    final HttpClient http = new HttpClient();
    HttpServer server;
    final CountDownLatch hit = new CountDownLatch(1);
    volatile String hitPath;

    /** Records what the chain asks of the host; HTTP steps go out through the app's client. */
    final CommandListener host = new CommandListener() {
        @Override public boolean apply(CarCommand c, boolean flag) { steps.add("car:" + c.commandType); return true; }
        @Override public void clear() { steps.add("clear"); }
        @Override public boolean isEnabled(String key, boolean force) { return false; }
        @Override public void register(String key, NextStepTask next) { steps.add("wait:" + key); waiting.add(next); }
        @Override public void remove(String key) { steps.add("toast:" + key); }
        @Override public void select(String key) { steps.add("open:" + key); }
        @Override public void setEnabled(String key, boolean driver) { steps.add((driver ? "speakDriver:" : "speak:") + key); }
        @Override public void setFlag(String url, boolean post) { steps.add((post ? "post:" : "get:") + url); http.request(url, post); }
    };

    ConditionCmdStore store;
    CommandRunner runner;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            hitPath = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            hit.countDown();
        });
        server.start();
        store = new ConditionCmdStore();
        store.cmdsByName.put("回家", new ConditionCmd(null, "播报到家了", null));
        runner = new CommandRunner(store, new ConfigHolder(new Handler(Looper.getMainLooper())), host, null);
        runner.start();
    }

    @After
    public void tearDown() {
        runner.stop();
        server.stop(0);
    }

    @Test
    public void chainRunsStepsDelaysNamedScriptsAndHttp() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hook?a=1";
        runner.runScript("打开应用地图,延迟2秒,回家,TOAST:好,HTTPGET:" + url, false, 0);
        assertEquals(List.of("open:地图"), steps);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(1, steps.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("open:地图", "speak:到家了", "toast:好", "get:" + url), steps);
        assertTrue(hit.await(10, TimeUnit.SECONDS));
        assertEquals("GET /hook?a=1", hitPath);
    }

    @Test
    public void unknownStepWaitsForTheHostAndCarCommandsGoToIt() {
        runner.runScript("迪加车门上锁,听不懂的话,主驾播报完成", false, 0);
        assertEquals(List.of("car:80", "wait:听不懂的话"), steps);
        waiting.get(0).run();
        assertEquals(List.of("car:80", "wait:听不懂的话", "speakDriver:完成"), steps);
        // Forced, an unknown step is skipped instead of waited on.
        steps.clear();
        runner.runScript("听不懂的话,TOAST:x", true, 0);
        assertEquals(List.of("toast:x"), steps);
    }

    @Test
    public void luaStepsRunInOneSessionAndErrorsAreReported() throws Exception {
        LuaRuntime lua = new LuaRuntime(() -> null);
        lua.start();
        runner.luaRuntime = lua;
        runner.runScript("lua:x = 6 * 7,lua:y = x + 1,lua:error('boom'),TOAST:after", false, 0);
        // The chain does not wait for Lua.
        assertEquals(List.of("toast:after"), steps);
        LuaRuntime.Session session = lua.session;
        long end = System.currentTimeMillis() + 10_000;
        while (session.pendingCount.get() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(43, session.globals.get("y").toint());
        assertTrue(lua.lastError.contains("boom"));
        lua.stop();
    }

    /** HTTPPOST:<url> posts to the URL (a webhook). */
    @Test
    public void httpPostStepPostsToTheUrl() throws Exception {
        runner.runScript("HTTPPOST:http://127.0.0.1:" + server.getAddress().getPort() + "/hook", false, 0);
        assertTrue(hit.await(10, TimeUnit.SECONDS));
        assertEquals("POST /hook", hitPath);
    }

    /** 延迟<n>毫秒 waits n ms; a shown text gets its [变量n] filled in with the variable's value. */
    @Test
    public void millisecondDelayAndVariableInText() {
        try {
            ConditionContext.getInstance().values[1] = 7;
            runner.runScript("延迟500毫秒,TOAST:车速[变量2]", false, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
            assertTrue(steps.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(List.of("toast:车速7"), steps);
        } finally {
            ConditionContext.instance = null;
        }
    }

    @Test
    public void stopCancelsAPendingDelay() {
        runner.runScript("延迟1秒,TOAST:晚了", false, 0);
        runner.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(steps.isEmpty());
        // A bad delay is not a delay: it waits for the host like any unknown step.
        runner.start();
        runner.runScript("延迟x秒", false, 0);
        assertEquals(List.of("wait:延迟x秒"), steps);
    }

    /** A leading Z fills in the variables first, so 延迟[变量2]秒 becomes a real delay. */
    @Test
    public void zPrefixResolvesVariablesBeforeTheStepIsRead() {
        try {
            ConditionContext.getInstance().values[1] = 3;
            runner.runScript("Z延迟[变量2]秒,TOAST:到", false, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
            assertTrue(steps.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(List.of("toast:到"), steps);
        } finally {
            ConditionContext.instance = null;
        }
    }

    /** A variable filled into a command is written with a point on a device set to a comma locale, so 设置SOC reads it. */
    @Test
    public void filledInVariableKeepsItsPointInACommaLocale() {
        java.util.Locale device = java.util.Locale.getDefault();
        try {
            java.util.Locale.setDefault(java.util.Locale.GERMANY);
            ConditionContext.getInstance().values[1] = 80.5;
            runner.runScript("Z迪加设置SOC[变量2]", false, 0);
            assertEquals(List.of("car:12"), steps);
        } finally {
            java.util.Locale.setDefault(device);
            ConditionContext.instance = null;
        }
    }

    /** A named command calling itself expands 32 deep, then is skipped and the chain goes on. */
    @Test
    public void selfCallingNamedCommandStopsAtTheDepthCap() {
        store.cmdsByName.put("自己", new ConditionCmd(null, "TOAST:a,自己", null));
        runner.stop();
        runner.start();
        runner.runScript("自己,TOAST:end", false, 0);
        assertEquals(33, steps.size());
        assertEquals(32, steps.stream().filter("toast:a"::equals).count());
        assertEquals("toast:end", steps.get(32));
    }

    /** A forced chain clears the host's pending work before each car command; an unforced one does not. */
    @Test
    public void forcedChainClearsTheHostBeforeACarCommand() {
        runner.runScript("迪加车门上锁", true, 0);
        assertEquals(List.of("clear", "car:80"), steps);
        steps.clear();
        runner.runScript("迪加车门上锁", false, 0);
        assertEquals(List.of("car:80"), steps);
    }

    /** A named command's condition (>, >=, <= or != on a variable) runs its script while it holds, its else script otherwise. */
    @Test
    public void namedCommandConditionsChooseTheScriptOrTheElseScript() {
        try {
            store.cmdsByName.put("大于", new ConditionCmd(new Condition(List.of(
                    new Condition.Item(-2, Condition.Operator.GREATER_THAN, 5))), "TOAST:大", "TOAST:小"));
            store.cmdsByName.put("大于等于", new ConditionCmd(new Condition(List.of(
                    new Condition.Item(-2, Condition.Operator.GREATER_THAN_OR_EQUAL, 5))), "TOAST:ge", "TOAST:lt"));
            store.cmdsByName.put("小于等于", new ConditionCmd(new Condition(List.of(
                    new Condition.Item(-2, Condition.Operator.LESS_THAN_OR_EQUAL, 5))), "TOAST:le", "TOAST:gt"));
            store.cmdsByName.put("不等于", new ConditionCmd(new Condition(List.of(
                    new Condition.Item(-2, Condition.Operator.NOT_EQUAL, 5))), "TOAST:ne", "TOAST:eq"));
            runner.stop();
            runner.start();
            ConditionContext.getInstance().values[1] = 5;
            runner.runScript("大于,大于等于,小于等于,不等于", false, 0);
            ConditionContext.getInstance().values[1] = 4;
            runner.runScript("大于等于,小于等于,不等于", false, 0);
            ConditionContext.getInstance().values[1] = 6;
            runner.runScript("小于等于,大于", false, 0);
            assertEquals(List.of("toast:小", "toast:ge", "toast:le", "toast:eq", "toast:lt", "toast:le", "toast:ne", "toast:gt", "toast:大"), steps);
        } finally {
            ConditionContext.instance = null;
        }
    }
}
