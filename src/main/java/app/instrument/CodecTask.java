package app.instrument;

/**
 * Work posted to the encoder's thread; kind 0 asks for a key frame.
 */
public final class CodecTask implements Runnable {
    public final H264Encoder encoder;
    public final int kind;

    public CodecTask(H264Encoder encoder, int kind) {
        this.encoder = encoder;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) encoder.requestKeyFrame();
    }
}
