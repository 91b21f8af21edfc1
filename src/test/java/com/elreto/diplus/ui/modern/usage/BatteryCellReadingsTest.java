/*
 * Exercises SampleSeries with cell voltages and probe temperatures. It splits cells into pages and
 * accepts a page write only when its length matches that page. It drops out-of-range readings,
 * tracks the 1-based numbers of the lowest and highest cells, and rates each reading with a level.
 */
package com.elreto.diplus.ui.modern.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.Test;

/** The rules the battery cell and temperature pages apply to the readings they get in pages. */
public class BatteryCellReadingsTest {

    @Test
    public void voltagePagesMarkTheLowestAndHighestCellAndRateThem() {
        SampleSeries cells = new SampleSeries(130, 1);
        // 130 cells split into a first page of 126 and a second page of 4; cell 131 lies past the
        // end, so it has no page.
        assertEquals(2, cells.pageCount());
        assertEquals(126, cells.cellsInPage(0));
        assertEquals(4, cells.cellsInPage(1));
        assertEquals(1, cells.pageForCell(127));
        assertEquals(-1, cells.pageForCell(131));

        int[] page = new int[126];
        Arrays.fill(page, 3300);
        page[9] = 3240;
        page[40] = 3460;
        page[41] = 900;
        // Index 9 (3240 mV) is the lowest valid value and index 40 (3460 mV) the highest. Index 41
        // (900 mV) is dropped, leaving 125 samples. Cell numbers are the index plus one, hence 10
        // and 41.
        cells.writeForPage(cells.pageStartCell(0), page);
        assertEquals(125, cells.sampleCount());
        assertEquals(10, cells.minCellNumber());
        assertEquals(41, cells.maxCellNumber());
        assertEquals(1, cells.extremeKind(9));
        assertEquals(2, cells.extremeKind(40));
        assertEquals(-1, cells.extremeKind(41));
        // a 220 mV spread makes the extreme cells critical while the others stay normal
        assertEquals(2, cells.levelAt(9));
        assertEquals(0, cells.levelAt(0));

        // Page 1 holds four cells, so five values are refused and so is one value. Only the
        // four-value write counts, raising the total to 129.
        cells.writeForPage(126, new int[]{3300, 3300, 3300, 3300, 3300});
        assertEquals(125, cells.sampleCount());
        cells.writeForPage(126, new int[]{3300, 3300, 3300, 3300});
        assertEquals(129, cells.sampleCount());
        cells.writeForPage(126, new int[]{3300});
        assertEquals(129, cells.sampleCount());

        // Clearing also resets the highest cell number to 0.
        cells.clear();
        assertEquals(0, cells.sampleCount());
        assertEquals(0, cells.maxCellNumber());
        assertThrows(IllegalArgumentException.class, () -> new SampleSeries(0, 1));
    }

    @Test
    public void temperaturesOutsideTheSensorRangeAreDroppedAndHeatIsRated() {
        SampleSeries probes = new SampleSeries(4, 2);
        // -40 is dropped, while 25, 56 and 61 are rated 0, 1 and 2; the lowest reading sits at
        // cell 1 and the highest at cell 4.
        probes.writeForPage(0, new int[]{25, 56, -40, 61});
        assertEquals(3, probes.sampleCount());
        assertEquals(-1, probes.levelAt(2));
        assertEquals(0, probes.levelAt(0));
        assertEquals(1, probes.levelAt(1));
        assertEquals(2, probes.levelAt(3));
        assertEquals(1, probes.minCellNumber());
        assertEquals(4, probes.maxCellNumber());

        // Shrinking to two probes keeps 25 and 56, so the highest cell becomes 2.
        probes.resize(2);
        assertEquals(2, probes.sampleCount());
        assertEquals(2, probes.maxCellNumber());
    }
}
