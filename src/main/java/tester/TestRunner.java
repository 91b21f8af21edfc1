package tester;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Runs named self tests one after another (BackgroundTask kind 9 writes the JSON report). A test
 * passes when its check returns without throwing; the text it returns, or the error's message,
 * is the result message.
 */
public final class TestRunner {
    /** The checks by name. */
    public static final Map<String, Callable<String>> registry = new ConcurrentHashMap<>();

    public final Supplier<Collection<String>> tests;
    /** The JSON report of the last finished run; null before one finishes. */
    public volatile String report;
    /** The thread of the run in progress; null when none runs. */
    public Thread runningThread;

    public TestRunner(Supplier<Collection<String>> tests) {
        this.tests = tests;
    }

    public static final class Result {
        public final boolean passed;
        public final String message;

        public Result(boolean passed, String message) {
            this.passed = passed;
            this.message = message;
        }
    }

    public static Result runTest(String name) {
        Callable<String> check = registry.get(name);
        if (check == null) {
            return new Result(false, "unknown test: " + name);
        }
        try {
            String message = check.call();
            return new Result(true, message == null ? "" : message);
        } catch (Throwable th) {
            return new Result(false, String.valueOf(th.getMessage()));
        }
    }

    /** Escapes text for a JSON string literal. */
    public static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }
}
