package app.render;

/**
 * A FrameRenderer with another layout of the camera texture. Layout 0 shows the strip's two halves
 * stacked, the left half on top (the panorama of camera platform 3, as tordedex.FrameBuffer layout
 * 1); layout 1 shows the whole texture as one quad.
 */
public final class RenderTarget extends FrameRenderer {
    public final int layout;

    public RenderTarget(int frameWidth, int frameHeight, int layout) {
        super(frameWidth, frameHeight);
        this.layout = layout;
        if (layout == 0) {
            vertexArr = new float[]{
                -1.0f, 0.0f, 0.0f,
                1.0f, 0.0f, 0.0f,
                -1.0f, 1.0f, 0.0f,
                1.0f, 1.0f, 0.0f,
                -1.0f, -1.0f, 0.0f,
                1.0f, -1.0f, 0.0f,
                -1.0f, 0.0f, 0.0f,
                1.0f, 0.0f, 0.0f};
            // As in FrameRenderer, t runs from 1 at the bottom of each quad to 0 at its top.
            texCoordArr = new float[]{
                0.0f, 1.0f, 0.5f, 1.0f, 0.0f, 0.0f, 0.5f, 0.0f,
                0.5f, 1.0f, 1.0f, 1.0f, 0.5f, 0.0f, 1.0f, 0.0f};
            indexArr = new short[]{0, 1, 2, 1, 2, 3, 4, 5, 6, 5, 6, 7};
        } else {
            vertexArr = new float[]{
                -1.0f, -1.0f, 0.0f,
                1.0f, -1.0f, 0.0f,
                -1.0f, 1.0f, 0.0f,
                1.0f, 1.0f, 0.0f};
            texCoordArr = new float[]{0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};
            indexArr = new short[]{0, 1, 2, 1, 2, 3};
        }
        allocateBuffers();
    }
}
