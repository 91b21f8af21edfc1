package app.dispatch;

/** Where the renderer reports input events (new frames, stalls); see GraphStallCallback. */
public interface BackgroundKeys {
}
