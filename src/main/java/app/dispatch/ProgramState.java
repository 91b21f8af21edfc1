package app.dispatch;

/**
 * What an effect draws from: the texture target and layout of its inputs, each input's texture
 * and texture matrix by slot, and the attribute locations of the bound program.
 */
public final class ProgramState {
    public final String[] keys;
    public final int textureTarget;
    /** 0: each input is one camera frame; 1: the inputs are 2x2 split atlases. */
    public final int layout;
    public final int[] textureIds;
    public final float[][] texMatrices;
    public int positionAttr;
    public int texCoordAttr;
    /** uTexMatrix of the bound program, or -1. */
    public int texMatrixLoc = -1;

    public ProgramState(String[] keys, int textureTarget, int layout) {
        this.keys = keys;
        this.textureTarget = textureTarget;
        this.layout = layout;
        this.textureIds = new int[keys.length];
        this.texMatrices = new float[keys.length][];
        for (int i = 0; i < keys.length; i++) {
            float[] identity = new float[16];
            android.opengl.Matrix.setIdentityM(identity, 0);
            texMatrices[i] = identity;
        }
    }

    /** The slot of an input, or -1 when the program has no such input. */
    public int indexOf(String key) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(key)) return i;
        }
        return -1;
    }
}
