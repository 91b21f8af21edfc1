package api.live;

/**
 * The controller of the /live camera routes (camera.flv, camera.mp4); its handlers read the
 * camera host from the installed HTTP runtime, so it carries no state of its own.
 */
public final class LiveStreamController {
}
