/*
 * Hands the renderer's draw pass the controller to report frames and stalls to.
 */
package app.dispatch;

public final class GraphStallCallback implements BackgroundKeys {
    public final CameraGraphController controller;

    public GraphStallCallback(CameraGraphController controller) {
        this.controller = controller;
    }
}
