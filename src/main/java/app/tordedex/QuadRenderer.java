/*
 * Supplies a full-screen quad as GPU geometry for an Effect. The constructor packs positions,
 * texture coordinates and triangle indices into native-order direct buffers. prepare uploads them
 * once into a VAO with two VBOs and an element buffer, wired to the program's attribute locations.
 * release deletes those objects and clears the upload flag, so the next prepare uploads again;
 * both need a current GL context on the calling thread.
 */
package app.tordedex;

import static android.opengl.GLES20.*;
import static android.opengl.GLES30.*;

import app.dispatch.Effect;
import app.dispatch.ProgramState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public abstract class QuadRenderer implements Effect {
    /**
     * Single-element arrays because glGen and glDelete read and write object names through an int
     * array; 0 means no object is held, which release checks.
     */
    public final int[] vaoId = {0};
    public final int[] vboIds = {0, 0};
    public final int[] eboId = {0};
    /**
     * Set once prepare has uploaded, so later prepare calls return at once instead of generating
     * new objects.
     */
    public boolean uploaded;
    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;
    public ShortBuffer indexBuffer;
    /**
     * Clip-space corners in the order bottom-left, bottom-right, top-left, top-right, three floats
     * each.
     */
    public float[] vertexCoords = {
            -1f, -1f, 0f,
            1f, -1f, 0f,
            -1f, 1f, 0f,
            1f, 1f, 0f
    };
    /**
     * The v axis is flipped against position y: bottom-left samples (0,1) and top-left samples
     * (0,0), so texture row 0 lands at the top.
     */
    public float[] texCoords = {
            0f, 1f,
            1f, 1f,
            0f, 0f,
            1f, 0f
    };
    /**
     * Triangles (0,1,2) and (1,3,2) are both counter-clockwise in clip space and share four
     * vertices to cover the quad.
     */
    public short[] indices = {
            0, 1, 2,
            1, 3, 2
    };

    public QuadRenderer() {
        // The array fields are assigned before this body runs, so initBuffers sees them filled.
        initBuffers();
    }

    @Override
    public void prepare(ProgramState p) {
        if (uploaded) return;

        // VAO
        glGenVertexArrays(1, vaoId, 0);
        glGenBuffers(2, vboIds, 0);
        glGenBuffers(1, eboId, 0);

        glBindVertexArray(vaoId[0]);

        // 位置
        vertexBuffer.position(0);
        glBindBuffer(GL_ARRAY_BUFFER, vboIds[0]);
        glBufferData(GL_ARRAY_BUFFER, vertexCoords.length * 4,
                vertexBuffer, GL_STATIC_DRAW);
        // Stride 0 means tightly packed, and offset 0 is into the bound VBO; the VAO records this
        // attribute setup.
        glVertexAttribPointer(p.positionAttr, 3, GL_FLOAT, false, 0, 0);
        glEnableVertexAttribArray(p.positionAttr);

        // 纹理
        texCoordBuffer.position(0);
        glBindBuffer(GL_ARRAY_BUFFER, vboIds[1]);
        glBufferData(GL_ARRAY_BUFFER, texCoords.length * 4,
                texCoordBuffer, GL_STATIC_DRAW);
        glVertexAttribPointer(p.texCoordAttr, 2, GL_FLOAT, false, 0, 0);
        glEnableVertexAttribArray(p.texCoordAttr);

        // 索引
        indexBuffer.position(0);
        // The element-buffer binding is stored in the VAO, so it must be bound while the VAO still
        // is.
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, eboId[0]);
        glBufferData(GL_ELEMENT_ARRAY_BUFFER, indices.length * 2,
                indexBuffer, GL_STATIC_DRAW);

        // Unbinding the VAO first keeps the following element-buffer unbind from clearing the
        // VAO's index binding.
        glBindVertexArray(0);
        glBindBuffer(GL_ARRAY_BUFFER, 0);
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);

        uploaded = true;
    }

    @Override
    public final boolean isOes() {
        // Fixed to false and final, so no subclass can report otherwise.
        return false;
    }

    public final void initBuffers() {
        vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(vertexCoords).position(0);

        texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texCoordBuffer.put(texCoords).position(0);

        indexBuffer = ByteBuffer.allocateDirect(indices.length * 2)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer();
        indexBuffer.put(indices).position(0);
    }

    @Override
    public final void release() {
        if (vaoId[0] != 0) {
            glDeleteVertexArrays(1, vaoId, 0);
            vaoId[0] = 0;
        }
        // Both buffer names are deleted in one call; GL ignores a name of 0, so one zero entry
        // does no harm.
        if (vboIds[0] != 0 || vboIds[1] != 0) {
            glDeleteBuffers(2, vboIds, 0);
            vboIds[0] = 0;
            vboIds[1] = 0;
        }
        if (eboId[0] != 0) {
            glDeleteBuffers(1, eboId, 0);
            eboId[0] = 0;
        }
        uploaded = false;
    }
}
