package app.dispatch;

/** An output the camera graph draws into once it is bound to its camera keys (FanoutManager.bindOutput). */
public interface FrameAvailableListener extends CameraKeyHolder {
}
