/*
 * Runs a list of text commands one at a time, each step recursing into runFrom with the next
 * index, so a chain advances synchronously until it hits a delay or a host wait. Each command may
 * be variable-expanded, then routed in turn to Lua, the host's local handler, a parsed car action,
 * a delay, a named sub-script from the pendingCommands snapshot, or a prefixed host action. Every
 * step re-checks running and compares its captured runGen with generation, so once stop() or
 * start() bumps the counter, old chains stop advancing. start() fills the named-command snapshot
 * from the registry and stop() cancels scheduled delays.
 */
package app.command;

import android.util.ArrayMap;

import com.elreto.diplus.cmd.CarCommand;
import com.elreto.diplus.cmd.ConditionCmdStore;
import com.elreto.diplus.cmd.ActionDispatcher;
import com.elreto.diplus.cmd.StringValueSource;
import com.elreto.diplus.cmd.ConditionContext;
import com.elreto.logic.lua.LuaRuntime;
import lifecycle.Startable;
import concurrency.AppScheduler;
import scheduling.Scheduler.CancellableTask;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.BiFunction;
import java.util.regex.Matcher;

public final class CommandRunner implements Startable {
    public final AppScheduler scheduler;
    public final ConditionCmdStore registry;
    public final CommandListener host;
    public final VariableScanner scanner = new VariableScanner();
    public final boolean strictMode;
    public final BiFunction<String, Boolean, String> variableResolver;
    public LuaRuntime luaRuntime;
    /**
     * Delay tasks from the current run, guarded by this object's monitor and cancelled by stop().
     */
    public final ArrayList<CancellableTask> pendingTasks = new ArrayList<>();
    /**
     * Bumped by both start and stop; chains remember the value they began with and stop advancing
     * once it differs.
     */
    public volatile long generation;
    public volatile boolean running;
    /**
     * Replaced as a whole in start and stop rather than edited, so a reader in runFrom sees one
     * complete map.
     */
    public volatile ArrayMap<String, StringValueSource> pendingCommands = new ArrayMap<>();

    public CommandRunner(final ConditionCmdStore registry, AppScheduler scheduler, CommandListener host, BiFunction<String, Boolean, String> variableResolver) {
        this.registry = registry;
        this.scheduler = scheduler;
        this.host = host;
        strictMode = false;
        this.variableResolver = variableResolver;
    }

    /**
     * Scans the original text, so a substituted value is never rescanned. Each replace swaps every
     * copy of the token, and an unresolved token stays as written. A null or empty text comes back
     * unchanged.
     */
    public final String resolveVariables(String text) {
        if (text != null && !text.isEmpty()) {
            Matcher matcher = VariableScanner.BRACKET_PATTERN.matcher(text);
            while (matcher.find()) {
                String name = matcher.group(2);
                Matcher indexMatcher = VariableScanner.VARIABLE_PATTERN.matcher(name);
                String value;
                // A name that matches VARIABLE_PATTERN is read as a numeric slot index in
                // ConditionContext. Any other name goes to items.formatValue first, and
                // variableResolver is only the fallback when that returns null.
                if (indexMatcher.find()) {
                    double number = ConditionContext.getInstance().getValue(Integer.parseInt(indexMatcher.group(1)));
                    // Grouping is turned off so that 12345.6 prints as "12345.6" and not
                    // "12,345.6".
                    NumberFormat format = NumberFormat.getInstance(Locale.ROOT);
                    format.setGroupingUsed(false);
                    value = format.format(number);
                } else {
                    // The flag is true only when the token opened with "[", and the same flag is
                    // passed on to variableResolver.
                    value = ConditionContext.getInstance().items.formatValue(name, "[".equals(matcher.group(1)));
                    if (value == null) {
                        BiFunction<String, Boolean, String> resolver = variableResolver;
                        if (resolver != null) {
                            value = resolver.apply(name, "[".equals(matcher.group(1)));
                        }
                    }
                }
                if (value != null) {
                    text = text.replace(matcher.group(), value);
                }
            }
        }
        return text;
    }

    /**
     * When the list is used up, or the runner has stopped or changed generation, onDone runs if it
     * is not null. That lets nested runs hand control back to their caller. depth counts
     * named-command nesting and is capped at 32 further down.
     */
    public final void runFrom(final List<String> commands, final int index, final boolean force, final Runnable onDone, final int depth, final long runGen, final int priority) {
        if (running && runGen == generation && index < commands.size()) {
            String command = commands.get(index);
            // A leading "Z" asks for variable expansion of the rest before any routing; a bare "Z"
            // is left alone.
            if (command != null && command.length() > 1 && command.startsWith("Z")) {
                command = resolveVariables(command.substring(1));
            }
            if (command == null) {
                runFrom(commands, index + 1, force, onDone, depth, runGen, priority);
                return;
            }
            if (command.isBlank()) {
                runFrom(commands, index + 1, force, onDone, depth, runGen, priority);
                return;
            }
            // Lua commands never block the chain: the next command runs right away whether the
            // task was queued, rejected or reported as an error. With no runtime the command is
            // skipped silently.
            if (command.regionMatches(true, 0, "lua:", 0, 4)) {
                LuaRuntime runtime = luaRuntime;
                if (runtime != null) {
                    LuaRuntime.Session session = runtime.session;
                    String error;
                    if (command.regionMatches(true, 0, "lua:", 0, 4) && session != null && !session.closed) {
                        if (priority >= 0 && priority < 32 && command.length() <= 87388) {
                            // The count is raised before the test and lowered again on overflow or
                            // rejection, so it tracks only accepted tasks; with 32 pending, a 33rd
                            // reaches 33, fails, and drops back.
                            if (session.pendingCount.incrementAndGet() <= 32) {
                                try {
                                    session.executor.execute(new com.elreto.diplus.activity.DispatchTask(session, command, priority, null, 8));
                                } catch (RejectedExecutionException err) {
                                    session.pendingCount.decrementAndGet();
                                }
                            } else {
                                session.pendingCount.decrementAndGet();
                                error = "Lua 同时执行及等待任务最多 32 个";
                                runtime.reportError(error);
                            }
                        } else {
                            error = "Lua 指令超过大小或递归上限";
                            runtime.reportError(error);
                        }
                    } else {
                        error = "Lua 运行时未启动或指令无效";
                        runtime.reportError(error);
                    }
                }
                runFrom(commands, index + 1, force, onDone, depth, runGen, priority);
                return;
            }
            // A true from the host means it consumed the command, so parsing is skipped.
            if (host.isEnabled(command, force)) {
                runFrom(commands, index + 1, force, onDone, depth, runGen, priority);
                return;
            }
            CarCommand action = CarCommand.parseCommand(command, strictMode, new androidx.media3.common.b(this, 11));
            int actionType = action.commandType;
            // Type -1 means the text did not parse and is skipped; type 0 falls through to the
            // delay, named and prefix checks.
            if (actionType == -1) {
                runFrom(commands, index + 1, force, onDone, depth, runGen, priority);
                return;
            }
            if (actionType != 0) {
                if (force) {
                    host.clear();
                }
                // A false from apply lets the command fall through to the later checks as well.
                if (host.apply(action, force)) {
                    runFrom(commands, index + 1, force, onDone, depth, runGen, priority);
                    return;
                }
            }

            long delayMs = -1L;
            try {
                String lower = command;
                if (lower.startsWith("延迟")) {
                    // The two-character suffix is tested first because it ends with the
                    // one-character seconds suffix. Testing seconds first would slice off one
                    // character, fail to parse, and lose the delay.
                    if (lower.endsWith("毫秒")) {
                        long raw = Long.parseLong(lower.substring(2, lower.length() - 2));
                        delayMs = Math.max(0L, raw);
                    } else if (lower.endsWith("秒")) {
                        long seconds = Long.parseLong(lower.substring(2, lower.length() - 1));
                        // multiplyExact throws on overflow, which the catch turns into -1 so the
                        // text is not treated as a delay. Three seconds becomes 3000 ms, and
                        // negative values clamp to 0.
                        long raw = Math.multiplyExact(seconds, 1000L);
                        delayMs = Math.max(0L, raw);
                    }
                }
            } catch (Throwable err) {
                delayMs = -1L;
            }

            if (delayMs >= 0L) {
                if (delayMs == 0L) {
                    runFrom(commands, index + 1, force, onDone, depth, runGen, priority);
                } else {
                    // The one-slot array lets ChainTask reach its own handle, which exists only
                    // after schedule returns.
                    final CancellableTask[] selfRef = new CancellableTask[1];
                    selfRef[0] = scheduler.schedule(new ChainTask(this, selfRef, commands, index, force, onDone, depth, runGen, priority), delayMs);
                    // stop() may run between the check at the top and this point, so the check is
                    // repeated under the lock. A task scheduled too late is cancelled rather than
                    // left untracked.
                    synchronized (this) {
                        if (running && runGen == generation) {
                            pendingTasks.add(selfRef[0]);
                        } else {
                            selfRef[0].cancel();
                        }
                    }
                }
                return;
            }

            StringValueSource callface = pendingCommands.get(command);
            if (callface != null) {
                String script = callface.getText();
                // A blank script, or nesting at depth 32 or more, is skipped like an unknown
                // command.
                if (script != null && !script.isBlank() && depth < 32) {
                    if (force) {
                        host.clear();
                    }
                    DispatchTask done = new DispatchTask(this, commands, index, force, onDone, depth, runGen, priority);
                    List<String> subCmds = com.elreto.diplus.safe.SpeechQueue.splitToList(script);
                    // The sub-script runs one level deeper with force off, and DispatchTask is its
                    // onDone, carrying the outer list, index and flags so the outer run can go on.
                    runFrom(new ArrayList<>(subCmds), 0, false, done, depth + 1, runGen, priority);
                    return;
                }
                runFrom(commands, index + 1, force, onDone, depth, runGen, priority);
                return;
            }

            // Text after each prefix is expanded and handed to the host; the boolean picks the
            // second voice form or POST over GET. App names are passed without expansion.
            if (command.startsWith("播报") && command.length() > 2) {
                command = command.substring(2);
                command = resolveVariables(command);
                host.setEnabled(command, false);
            } else if (command.startsWith("主驾播报") && command.length() > 4) {
                command = command.substring(4);
                command = resolveVariables(command);
                host.setEnabled(command, true);
            } else if (command.regionMatches(true, 0, "HTTPGET:", 0, 8) && command.length() > 8) {
                command = command.substring(8);
                command = resolveVariables(command);
                host.setFlag(command, false);
            } else if (command.regionMatches(true, 0, "HTTPPOST:", 0, 9) && command.length() > 9) {
                command = command.substring(9);
                command = resolveVariables(command);
                host.setFlag(command, true);
            } else if (command.regionMatches(true, 0, "TOAST:", 0, 6) && command.length() > 6) {
                command = command.substring(6);
                command = resolveVariables(command);
                host.remove(command);
            } else if (command.startsWith("打开应用") && command.length() > 4) {
                command = command.substring(4);
                host.select(command);
            } else if (!force) {
                host.register(command, new NextStepTask(this, commands, index, onDone, depth, runGen, priority));
                return;
            }

            runFrom(commands, index + 1, force, onDone, depth, runGen, priority);
        } else if (onDone != null) {
            onDone.run();
        }
    }

    /**
     * Copies the list so later edits by the caller cannot change a running chain. The run starts
     * at depth 0 under the current generation, and nothing happens while stopped or for a null or
     * empty list.
     */
    public final void runCommands(final List<String> commands, final boolean force, final int priority) {
        if (!running) {
            return;
        }
        if (commands == null || commands.isEmpty()) {
            return;
        }
        runFrom(new ArrayList<>(commands), 0, force, null, 0, generation, priority);
    }

    public final void runScript(final String script, final boolean force, int priority) {
        if (script == null) {
            return;
        }
        // The script is split by SpeechQueue.splitToList, then run as a list.
        List<String> cmds = com.elreto.diplus.safe.SpeechQueue.splitToList(script);
        runCommands(cmds, force, priority);
    }

    @Override
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        generation++;
        registry.refresh();
        ArrayMap<String, StringValueSource> map;
        synchronized (registry.lock) {
            map = new ArrayMap<>();
            registry.cmdsByName.forEach(new ActionDispatcher(map, 0));
        }
        pendingCommands = map;
    }

    @Override
    public synchronized void stop() {
        // Proceeds if either flag or task list still needs clearing. Bumping generation makes
        // queued or waiting chains stop at their next step.
        if (!running && pendingTasks.isEmpty()) {
            return;
        }
        running = false;
        generation++;
        for (CancellableTask t : pendingTasks) {
            t.cancel();
        }
        pendingTasks.clear();
        pendingCommands = new ArrayMap<>();
    }

}
