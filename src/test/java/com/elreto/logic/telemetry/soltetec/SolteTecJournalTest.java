/*
 * Writes two journal blocks with overlapping sequence numbers through SolteTecJournal and reads
 * them back, both whole and in pages. It then appends stray bytes and checks that recover cuts the
 * file back to its last whole block. Helper methods build points one minute apart with falling
 * voltage, and sessions with a fixed start.
 */
package com.elreto.logic.telemetry.soltetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elreto.diplus.db.telemetry.SolteTecSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SolteTecJournalTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static List<SolteTecPoint> points(long fromSequence, int count) {
        ArrayList<SolteTecPoint> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            SolteTecPoint p = new SolteTecPoint();
            p.sequence = fromSequence + i;
            // Wall time follows the sequence at one minute per step, so a repeated sequence also
            // repeats its time.
            p.wallMs = 1_700_000_000_000L + p.sequence * 60_000L;
            p.voltageMv = 12_600 - i;
            p.soc = 80.0;
            list.add(p);
        }
        return list;
    }

    private static SolteTecSession session(long id, long endWallMs) {
        SolteTecSession s = new SolteTecSession();
        s.id = id;
        s.startWallMs = 1_700_000_000_000L;
        s.endWallMs = endWallMs;
        return s;
    }

    /** The parked drain journal: blocks append, read back in order, and a torn tail is cut off. */
    @Test
    public void appendReadAndRecoverATornTail() throws Exception {
        File file = new File(folder.getRoot(), "soltetec/1.journal");
        SolteTecJournal.append(file, session(1L, 100L), points(1L, 3));
        // The second block repeats sequence 3, so reading yields five points, not six.
        SolteTecJournal.append(file, session(1L, 200L), points(3L, 3)); // repeats sequence 3
        long goodLength = file.length();

        SolteTecJournal.ReadResult all = SolteTecJournal.readBlocks(file, 0L, 100);
        assertEquals(5, all.points.size());
        // nextSequence is the last sequence returned: 5 here, and 4 for the page below.
        assertEquals(5L, all.nextSequence);
        // The later block's session summary wins, so endWallMs is 200.
        assertEquals(200L, all.summary.endWallMs);
        assertFalse(all.partial);

        // A start of 2 yields sequences 3 and 4, so the start is exclusive; with 5 still unread,
        // hasMore is set.
        SolteTecJournal.ReadResult page = SolteTecJournal.readBlocks(file, 2L, 2);
        assertEquals(2, page.points.size());
        assertEquals(4L, page.nextSequence);
        assertTrue(page.hasMore);

        try (FileOutputStream out = new FileOutputStream(file, true)) {
            // Ten extra bytes that do not complete a block form the torn tail.
            out.write(new byte[]{0x4F, 0x46, 0x50, 0x31, 0, 0, 0, 40, 1, 2});
        }
        SolteTecJournal.ReadResult recovered = SolteTecJournal.recover(file);
        assertTrue(recovered.partial);
        // validBytes and the file length both fall back to the size the file had after the two
        // appends.
        assertEquals(goodLength, recovered.validBytes);
        assertEquals(goodLength, file.length());
        // After recovery, a full read no longer reports a partial tail.
        assertFalse(SolteTecJournal.readBlocks(file, 0L, 10).partial);
    }
}
