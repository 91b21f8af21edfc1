package audio;

import android.os.RemoteException;

import app.util.LogcatReader;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.ICarExternalAudioCallback;

/** Audio jobs the main service runs off its binder threads; kind picks the job. */
public final class AudioTask implements SafeRunner.VoidTask {
    public final Object target;
    public final int kind;

    public AudioTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() throws RemoteException {
        switch (kind) {
            case 0:
                // An external session is still running: the new one is refused and reset.
                ((ICarExternalAudioCallback) target).resetAudio();
                return;
            case 3:
                ((SoundPlayer) target).close();
                return;
            case 4:
                ((LogcatReader) target).stop();
                return;
            default:
                return;
        }
    }
}
