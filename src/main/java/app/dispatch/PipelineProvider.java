package app.dispatch;

import com.elreto.diplus.camera.fanout.core.CameraBackend;

/** Creates the camera inputs of one backend. */
public interface PipelineProvider {
    CameraBackend backend();

    boolean supports(CameraKey key);

    Pipeline createInput(CameraKey key);
}
