package app.tordedex;

import static android.opengl.GLES20.*;
import static android.opengl.GLES30.*;

import app.dispatch.ProgramState;

/**
 * A QuadRenderer that draws rectangles of one input (given by texture coordinates) into
 * rectangles of the output, with the program the output bound.
 */
public abstract class RegionRenderer extends QuadRenderer {
    public final String inputKey;

    public RegionRenderer(String inputKey) {
        this.inputKey = inputKey;
    }

    /**
     * Sets the quads: each output rectangle (clip space left, bottom, right, top) shows the input
     * rectangle (u0, v0, u1, v1) turned by quarterTurns * 90 degrees.
     */
    public final void setQuads(float[][] outputRects, float[][] inputRects, int quarterTurns) {
        int n = outputRects.length;
        vertexCoords = new float[n * 12];
        texCoords = new float[n * 8];
        indices = new short[n * 6];
        for (int q = 0; q < n; q++) {
            float[] o = outputRects[q];
            float[] t = inputRects[q];
            // bottom-left, bottom-right, top-left, top-right, as QuadRenderer orders them
            float[] pos = {o[0], o[1], 0f, o[2], o[1], 0f, o[0], o[3], 0f, o[2], o[3], 0f};
            System.arraycopy(pos, 0, vertexCoords, q * 12, 12);
            // image row 0 at the top of the output
            float[][] corners = {{t[0], t[3]}, {t[2], t[3]}, {t[0], t[1]}, {t[2], t[1]}};
            // turning the picture moves each corner's texture coordinate one corner on
            int[] order = {0, 1, 3, 2};
            for (int c = 0; c < 4; c++) {
                int ring = indexIn(order, c);
                float[] src = corners[order[(ring + quarterTurns) & 3]];
                texCoords[q * 8 + c * 2] = src[0];
                texCoords[q * 8 + c * 2 + 1] = src[1];
            }
            short base = (short) (q * 4);
            short[] idx = {base, (short) (base + 1), (short) (base + 2), (short) (base + 1), (short) (base + 3), (short) (base + 2)};
            System.arraycopy(idx, 0, indices, q * 6, 6);
        }
        initBuffers();
    }

    private static int indexIn(int[] order, int value) {
        for (int i = 0; i < order.length; i++) {
            if (order[i] == value) return i;
        }
        return 0;
    }

    @Override
    public void draw(ProgramState state) {
        prepare(state);
        int slot = state.indexOf(inputKey);
        if (slot < 0) {
            slot = 0;
        }
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(state.textureTarget, state.textureIds[slot]);
        if (state.texMatrixLoc >= 0) {
            glUniformMatrix4fv(state.texMatrixLoc, 1, false, state.texMatrices[slot], 0);
        }
        glBindVertexArray(vaoId[0]);
        glDrawElements(GL_TRIANGLES, indices.length, GL_UNSIGNED_SHORT, 0);
        glBindVertexArray(0);
        glBindTexture(state.textureTarget, 0);
    }
}
