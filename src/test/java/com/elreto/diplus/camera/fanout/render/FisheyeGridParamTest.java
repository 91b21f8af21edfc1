package com.elreto.diplus.camera.fanout.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The fisheye dewarp grid as it is stored in settings and drawn. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FisheyeGridParamTest {

    @Test
    public void gridSurvivesEncodingWithinQuantisation() {
        FisheyeGridParam grid = FisheyeGridParam.identity(5, 4);
        // Pull one node outwards as a dewarp would, inside the -0.5..1.5 range that round-trips.
        grid.uv[2 * 6] = -0.3f;
        grid.uv[2 * 6 + 1] = 1.25f;
        FisheyeGridParam back = FisheyeGridParam.decode(grid.encode());
        assertEquals(5, back.cols);
        assertEquals(4, back.rows);
        for (int i = 0; i < grid.uv.length; i++) {
            assertEquals(grid.uv[i], back.uv[i], 2.0f / 65535 + 1e-6f);
        }
    }

    @Test
    public void meshCoversClipSpaceWithTwoTrianglesPerCell() {
        FisheyeGridParam grid = FisheyeGridParam.identity(3, 3);
        float[] vertices = grid.buildVertices(0, false);
        // Row 0 is the top edge: the first node is (-1, 1), the last (1, -1).
        assertEquals(-1f, vertices[0], 1e-6f);
        assertEquals(1f, vertices[1], 1e-6f);
        assertEquals(1f, vertices[vertices.length - 3], 1e-6f);
        assertEquals(-1f, vertices[vertices.length - 2], 1e-6f);
        assertEquals(2 * 2 * 6, grid.buildIndices().length);
        // Mirroring flips x only.
        assertEquals(1f, grid.buildVertices(0, true)[0], 1e-6f);
    }

    /** The fisheye view turned by the screen's rotation: clockwise, a quarter turn puts the top-left node at the top right. */
    @Test
    public void meshTurnsClockwiseByTheViewsRotation() {
        FisheyeGridParam grid = FisheyeGridParam.identity(3, 3);
        float[] quarter = grid.buildVertices(90, false);
        assertEquals(1f, quarter[0], 1e-6f);
        assertEquals(1f, quarter[1], 1e-6f);
        float[] half = grid.buildVertices(180, false);
        assertEquals(1f, half[0], 1e-6f);
        assertEquals(-1f, half[1], 1e-6f);
        float[] back = grid.buildVertices(-90, false);
        assertEquals(-1f, back[0], 1e-6f);
        assertEquals(-1f, back[1], 1e-6f);
        // 45 degrees: the top-left corner goes straight up, sqrt(2) from the centre.
        float[] eighth = grid.buildVertices(45, false);
        assertEquals(0f, eighth[0], 1e-5f);
        assertEquals((float) Math.sqrt(2), eighth[1], 1e-5f);
        // The mirror follows the turn.
        assertEquals(-1f, grid.buildVertices(90, true)[0], 1e-6f);
    }

    @Test
    public void malformedTextGivesNoGrid() {
        assertNull(FisheyeGridParam.decode(null));
        assertNull(FisheyeGridParam.decode(""));
        assertNull(FisheyeGridParam.decode("AQMD"));
        String good = FisheyeGridParam.identity(2, 2).encode();
        assertNull(FisheyeGridParam.decode(good.substring(0, good.length() - 2)));
    }
}
