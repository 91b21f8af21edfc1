package app.dispatch;

/** Something the renderer draws into an output with GL: a copy, a dewarp, a composite. */
public interface Effect {
    String getName();

    /** Builds the GL objects once on the current context; draw calls it when needed. */
    void prepare(ProgramState state);

    void draw(ProgramState state);

    /** Frees the GL objects; a later prepare builds them again. */
    void release();

    /** A fresh instance with the same settings and no GL objects, for another context. */
    Effect copy();

    /** Whether the effect samples the camera's external (OES) texture itself. */
    default boolean isOes() {
        return false;
    }
}
