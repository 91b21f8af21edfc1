package app.dispatch;

/** GL state the effects share on the render threads. */
public final class GlConstants {
    /** The program an output bound before its effect draws (set by FanoutRenderer). */
    public static volatile int currentProgram;

    private GlConstants() {
    }
}
