/*
 * Holds one fixed-length row of per-cell readings of one of three kinds, marks empty slots with a
 * kind-specific value, and keeps the minimum, maximum, their indexes and a sample count in step
 * with the array. Pages of values are written through writeForPage, which drops out-of-range
 * readings and then rescans the array, and resize changes the length while keeping the leading
 * values. The page helpers map 1-based cell numbers to pages of 126, and extremeKind and levelAt
 * classify single slots from the stored statistics, so direct changes to the public fields leave
 * them stale until recomputeStats runs.
 */
package com.elreto.diplus.ui.modern.usage;

import java.util.Arrays;

public final class SampleSeries {
    public int[] values;
    /**
     * These start at the opposite extremes so the first scanned sample replaces both; while there
     * are no samples they stay at these sentinels, with both indexes at -1.
     */
    public int minValue = Integer.MAX_VALUE;
    public int maxValue = Integer.MIN_VALUE;
    public int minIndex = -1;
    public int maxIndex = -1;
    /**
     * For kind 1 this is raised in writeForPage and recounted in resize; for the other kinds it is
     * recounted by recomputeStats, and clear zeroes it for all kinds.
     */
    public int sampleCount;
    // 0: raw values (-1 is empty), 1: cell voltages in mV (0 is empty), other: temperatures (MIN_VALUE is empty)
    public final int kind;

    /**
     * Every kind rejects a length of zero or less; kinds other than 1 and 2 take the last branch,
     * where clear fills the slots with the marker emptyValue returns for that kind.
     */
    public SampleSeries(int length, int kind) {
        this.kind = kind;
        if (kind == 1) {
            if (length <= 0) {
                throw new IllegalArgumentException("\u7535\u82af\u6570\u91cf\u65e0\u6548");
            }
            // A new int array is all zeros, which is already the voltage empty marker, so no fill
            // is needed.
            values = new int[length];
            resetStats();
        } else if (kind == 2) {
            if (length <= 0) {
                throw new IllegalArgumentException("\u6e29\u5ea6\u63a2\u9488\u6570\u91cf\u65e0\u6548");
            }
            values = new int[length];
            // Temperature slots start at Integer.MIN_VALUE because 0 is a valid reading.
            Arrays.fill(values, Integer.MIN_VALUE);
            resetStats();
        } else {
            if (length <= 0) {
                throw new IllegalArgumentException("\u7535\u82af\u6570\u91cf\u65e0\u6548");
            }
            values = new int[length];
            clear();
        }
    }

    public int length() {
        return values.length;
    }

    public int sampleCount() {
        return sampleCount;
    }

    // marker stored in slots that hold no sample
    private int emptyValue() {
        if (kind == 0) {
            return -1;
        }
        if (kind == 1) {
            return 0;
        }
        return Integer.MIN_VALUE;
    }

    public void clear() {
        Arrays.fill(values, emptyValue());
        sampleCount = 0;
        resetStats();
    }

    public void writeForPage(int offset, int[] pageValues) {
        // The whole page is ignored, with no change to the statistics, when it is null or would
        // not fit; for example, offset 126 with 80 values needs a length of at least 206.
        if (pageValues == null || offset < 0 || pageValues.length + offset > values.length) {
            return;
        }
        for (int i = 0; i < pageValues.length; i++) {
            int value = pageValues[i];
            if (kind == 0) {
                // A rejected reading is skipped, so its slot keeps whatever it held before.
                if (value < 0 || value > 65535) {
                    continue;
                }
                values[offset + i] = value;
            } else if (kind == 1) {
                if (value < 1000 || value > 5000) {
                    continue;
                }
                // Only a slot going from empty to filled adds a sample, so rewriting the same cell
                // does not count it twice.
                if (values[offset + i] == 0) {
                    sampleCount++;
                }
                values[offset + i] = value;
            } else {
                // Both bounds are exclusive: -40 and 200 are rejected, while -39 and 199 are kept.
                if (value <= -40 || value >= 200) {
                    continue;
                }
                values[offset + i] = value;
            }
        }
        // Rescanning after every page keeps min and max correct even when a page overwrites the
        // previous extreme.
        recomputeStats();
    }

    public void resize(int length) {
        if (kind == 0) {
            if (length <= 0) {
                throw new IllegalArgumentException("\u7535\u82af\u6570\u91cf\u65e0\u6548");
            }
            if (length != values.length) {
                int oldLength = values.length;
                // Arrays.copyOf pads with zeros, which is a valid raw reading, so the new tail is
                // refilled with the -1 marker.
                values = Arrays.copyOf(values, length);
                if (length > oldLength) {
                    Arrays.fill(values, oldLength, length, -1);
                }
                recomputeStats();
            }
        } else if (kind == 1) {
            if (length <= 0) {
                throw new IllegalArgumentException("\u7535\u82af\u6570\u91cf\u65e0\u6548");
            }
            if (length != values.length) {
                // Here the zero padding is the voltage empty marker, and the count is rebuilt
                // because shrinking may drop filled slots.
                values = Arrays.copyOf(values, length);
                sampleCount = 0;
                for (int value : values) {
                    if (value != 0) {
                        sampleCount++;
                    }
                }
                recomputeStats();
            }
        } else {
            if (length <= 0) {
                throw new IllegalArgumentException("\u6e29\u5ea6\u63a2\u9488\u6570\u91cf\u65e0\u6548");
            }
            if (length != values.length) {
                // Copying into an array prefilled with Integer.MIN_VALUE makes any added slots
                // read as empty.
                int[] resized = new int[length];
                Arrays.fill(resized, Integer.MIN_VALUE);
                System.arraycopy(values, 0, resized, 0, Math.min(values.length, length));
                values = resized;
                recomputeStats();
            }
        }
    }

    public int pageCount() {
        // Ceiling division by the page size of 126: 200 cells give (200 + 125) / 126 = 2 pages.
        return (values.length + 126 - 1) / 126;
    }

    public int pageForCell(int cellNumber) {
        // Cell numbers are 1-based: cell 127 maps to page (127 - 1) / 126 = 1, and numbers outside
        // 1..length give -1.
        if (cellNumber < 1 || cellNumber > values.length) {
            return -1;
        }
        return (cellNumber - 1) / 126;
    }

    public int pageStartCell(int page) {
        // An out-of-range page is clamped to the first or last page rather than rejected.
        int safePage = Math.max(0, Math.min(page, pageCount() - 1));
        return safePage * 126;
    }

    public int cellsInPage(int page) {
        // The last page may be short: with 200 cells, page 1 starts at 126 and holds min(126, 74)
        // = 74 cells.
        return Math.min(126, values.length - pageStartCell(page));
    }

    public int maxCellNumber() {
        // Yields 0 while no maximum has been found, since maxIndex is then -1.
        return maxIndex + 1;
    }

    public int minCellNumber() {
        return minIndex + 1;
    }

    public boolean hasSamples() {
        return sampleCount > 0;
    }

    // -1 empty, 0 ordinary, 1 minimum, 2 maximum, 3 both minimum and maximum
    public int extremeKind(int index) {
        int value = values[index];
        if (value == emptyValue()) {
            return -1;
        }
        boolean isMin = value == minValue;
        boolean isMax = value == maxValue;
        if (isMin && isMax) {
            // A lone sample equals both extremes but is reported as ordinary; several equal
            // samples report 3.
            return sampleCount <= 1 ? 0 : 3;
        }
        if (isMin) {
            return 1;
        }
        if (isMax) {
            return 2;
        }
        return 0;
    }

    // -1 empty, 0 normal, 1 warning, 2 critical
    public int levelAt(int index) {
        int value = values[index];
        if (kind == 1) {
            if (value == 0) {
                return -1;
            }
            int level;
            // Voltage bands: above 2500 and below 4200 mV is normal, 2000 to 2500 or 4200 to 4250
            // is a warning, and anything outside 2000 to 4250 is critical.
            if (value >= 2000 && value <= 4250) {
                level = value > 2500 && value < 4200 ? 0 : 1;
            } else {
                level = 2;
            }
            int extreme = extremeKind(index);
            // Only the minimum and maximum cells are raised by the spread between them; for
            // example, min 3300 and max 3560 give a spread of 260 mV, over 200, so both become
            // critical.
            if (extreme == 1 || extreme == 2 || extreme == 3) {
                int spread = hasSamples() ? maxValue - minValue : 0;
                int spreadLevel = 0;
                if (spread > 200) {
                    spreadLevel = 2;
                } else if (spread > 50) {
                    spreadLevel = 1;
                }
                level = Math.max(level, spreadLevel);
            }
            return level;
        }
        if (value == emptyValue()) {
            return -1;
        }
        // For the other kinds the thresholds 55 and 60 apply to the stored value as is.
        if (value >= 60) {
            return 2;
        }
        if (value >= 55) {
            return 1;
        }
        return 0;
    }

    public void recomputeStats() {
        // Kind 0 keeps no running count, so it is rebuilt from zero here; resetStats zeroes it for
        // kind 2, and kind 1 keeps the count it already has.
        if (kind == 0) {
            sampleCount = 0;
        }
        resetStats();
        int empty = emptyValue();
        for (int i = 0; i < values.length; i++) {
            int value = values[i];
            if (value == empty) {
                continue;
            }
            // voltage samples are counted as they are written
            if (kind != 1) {
                sampleCount++;
            }
            if (value < minValue) {
                minValue = value;
                minIndex = i;
            }
            if (value > maxValue) {
                maxValue = value;
                maxIndex = i;
            }
        }
    }

    public void resetStats() {
        // Only kind 2 clears the count here; clear and the kind 0 path of recomputeStats zero it
        // themselves.
        if (kind == 2) {
            sampleCount = 0;
        }
        minValue = Integer.MAX_VALUE;
        maxValue = Integer.MIN_VALUE;
        minIndex = -1;
        maxIndex = -1;
    }
}
