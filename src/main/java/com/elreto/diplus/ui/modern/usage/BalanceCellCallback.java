/*
 * Applies balancing-mode cell readings from a data source to BatteryCellDialogFragment and keeps
 * its list in step. Each callback hands its work to runOnUiThreadIfAttached together with this
 * callback's token. onData ends in applyCellReadings, which stores a page of values in the
 * fragment's balanceData series and stamps balanceTime. Only when the balance-time tab is shown
 * does it also redraw the written cells, the cells holding the old and new lowest and highest
 * marks, and the summary.
 */
package com.elreto.diplus.ui.modern.usage;

import com.elreto.diplus.safe.EventHandler;

public final class BalanceCellCallback extends EventHandler.BaseEventHandler {

    public final BatteryCellDialogFragment fragment;
    public final long token;

    /**
     * startIndex is the zero-based first cell of the page and totalCount is the size the source
     * reports. The guard below drops the page when balancing is off, the view binding is gone,
     * values is null or empty, or startIndex is negative.
     */
    public static void applyCellReadings(BalanceCellCallback callback, int startIndex, int[] values, int totalCount) {
        BatteryCellDialogFragment fragment = callback.fragment;
        if (fragment.balancing && fragment.binding != null && values != null && values.length != 0 && startIndex >= 0) {
            int end = values.length + startIndex;
            // end is one past the last cell written. A page that reaches past cell 768 is dropped
            // whole: startIndex 760 with 16 values gives end 776, so nothing is stored.
            if (end > 0 && end <= 768) {
                // A complete read starting at the first cell replaces the previous readings
                if (startIndex == 0 && totalCount == values.length) {
                    SampleSeries previous = fragment.balanceData;
                    if (previous != null && previous.sampleCount() > 0) {
                        fragment.balanceData.clear();
                    }
                }
                SampleSeries data = fragment.balanceData;
                // Grows the series when the page reaches beyond it; a 96-cell series receiving
                // startIndex 96 with 12 values is resized to 108. The lines below assume
                // setBalanceCount leaves balanceData non-null.
                if (data == null || end > data.length()) {
                    fragment.setBalanceCount(end);
                }
                // The marks are read before the write, so the cells that lose them can still be
                // redrawn afterwards.
                int oldLowest = fragment.balanceData.minCellNumber();
                int oldHighest = fragment.balanceData.maxCellNumber();
                fragment.balanceData.writeForPage(startIndex, values);
                fragment.balanceTime = System.currentTimeMillis();
                if (fragment.mode == BatteryCellDialogFragment.Mode.BALANCE_TIME) {
                    // notifyCellsChanged covers only the written range, and the mark cells may lie
                    // outside it, which is why they get their own redraws below.
                    fragment.notifyCellsChanged(startIndex, values.length);
                    int newLowest = fragment.balanceData.minCellNumber();
                    // Redraw the cells whose lowest/highest marks may have moved, if they are on the shown group
                    if (oldLowest > 0) {
                        SampleSeries shown = fragment.mode == BatteryCellDialogFragment.Mode.VOLTAGE
                                ? fragment.voltageData : fragment.balanceData;
                        int group = shown != null ? shown.pageForCell(oldLowest) : -1;
                        int currentGroup = fragment.selectedTab;
                        if (group == currentGroup) {
                            fragment.adapter.notifyItemChanged(oldLowest - 1 - fragment.getCellOffset(currentGroup));
                        }
                    }
                    // A new mark is redrawn only when it moved, since an unchanged mark was
                    // already redrawn in the old-mark step.
                    if (newLowest != oldLowest && newLowest > 0) {
                        SampleSeries shown = fragment.mode == BatteryCellDialogFragment.Mode.VOLTAGE
                                ? fragment.voltageData : fragment.balanceData;
                        int group = shown != null ? shown.pageForCell(newLowest) : -1;
                        int currentGroup = fragment.selectedTab;
                        if (group == currentGroup) {
                            fragment.adapter.notifyItemChanged(newLowest - 1 - fragment.getCellOffset(currentGroup));
                        }
                    }
                    int newHighest = fragment.balanceData.maxCellNumber();
                    if (oldHighest > 0) {
                        SampleSeries shown = fragment.mode == BatteryCellDialogFragment.Mode.VOLTAGE
                                ? fragment.voltageData : fragment.balanceData;
                        int group = shown != null ? shown.pageForCell(oldHighest) : -1;
                        int currentGroup = fragment.selectedTab;
                        if (group == currentGroup) {
                            fragment.adapter.notifyItemChanged(oldHighest - 1 - fragment.getCellOffset(currentGroup));
                        }
                    }
                    if (newHighest != oldHighest && newHighest > 0) {
                        SampleSeries shown = fragment.mode == BatteryCellDialogFragment.Mode.VOLTAGE
                                ? fragment.voltageData : fragment.balanceData;
                        int group = shown != null ? shown.pageForCell(newHighest) : -1;
                        int currentGroup = fragment.selectedTab;
                        if (group == currentGroup) {
                            fragment.adapter.notifyItemChanged(newHighest - 1 - fragment.getCellOffset(currentGroup));
                        }
                    }
                    fragment.updateSummary();
                }
            }
        }
    }

    public BalanceCellCallback(BatteryCellDialogFragment fragment, long token) {
        this.fragment = fragment;
        this.token = token;
    }

    @Override
    public void onStart(int count) {
        // Passes the announced count along with this callback through the same token-checked path
        // as the other callbacks.
        BatteryCellDialogFragment.runOnUiThreadIfAttached(fragment, token,
                new androidx.core.content.res.a(count, 13, this));
    }

    @Override
    public void onData(int startIndex, int totalCount, int[] values) {
        BatteryCellDialogFragment.runOnUiThreadIfAttached(fragment, token,
                () -> applyCellReadings(this, startIndex, values, totalCount));
    }

    @Override
    public void onError(String errorMessage) {
        BatteryCellDialogFragment.runOnUiThreadIfAttached(fragment, token, new app.handlers.DispatchTask(22, this, errorMessage));
    }

    @Override
    public void onComplete() {
        // Completion runs the fragment's onServiceConnectionRefreshed, again routed with this
        // callback's token.
        BatteryCellDialogFragment.runOnUiThreadIfAttached(fragment, token, fragment::onServiceConnectionRefreshed);
    }
}
