/*
 * Runs a StreamCallbacks task for the owner through SafeRunner.runQuietly: action 0 maps to
 * StreamCallbacks action 0, which stops preview and closes the camera, and any other action maps
 * to action 3, which releases the owner's resources.
 */
package app.camera.encoder;

import com.elreto.diplus.safe.SafeRunner;

/** 按 action 投递对应的 {@link StreamCallbacks} 任务：0 为关闭摄像头，其余为释放资源。 */
public final class CameraTask implements Runnable {
    public final CameraEncoder owner;

    public final int action;

    public CameraTask(CameraEncoder owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                SafeRunner.runQuietly(new StreamCallbacks(owner, 0));
                break;
            default:
                SafeRunner.runQuietly(new StreamCallbacks(owner, 3));
                break;
        }
    }
}
