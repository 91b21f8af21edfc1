/*
 * Applies a picked date to a PlayerFragment.DateChangeListener, formats the listener's date as the
 * year followed by a two-digit month and a two-digit day, and posts a TaskRunnable to the
 * activity's background thread. That task gets the date, the fragment's current filter index and a
 * fresh request id.
 */
package video.listeners;

import com.elreto.diplus.activity.TaskRunnable;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.video.PlayerFragment;

import java.util.Locale;

public final class DateChangeTask implements SafeRunner.VoidTask {
    public final PlayerFragment.DateChangeListener listener;
    public final int year;
    public final int month;
    public final int day;

    public DateChangeTask(PlayerFragment.DateChangeListener dateListener, int year, int month, int day) {
        this.listener = dateListener;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public final void run() {
        PlayerFragment.DateChangeListener dateListener = this.listener;
        int validYear = this.year;
        // a non-positive year keeps the previously selected date
        if (validYear > 0) {
            dateListener.year = validYear;
            dateListener.month = this.month;
            dateListener.day = this.day;
        }
        // The stored month gets +1 before formatting, so month 0 and day 5 give the suffix 0105.
        // Locale.ROOT keeps the digits ASCII whatever the device locale.
        String date = dateListener.year + String.format(Locale.ROOT, "%02d", dateListener.month + 1) + String.format(Locale.ROOT, "%02d", dateListener.day);
        PlayerFragment playerFragment = dateListener.outer;
        // Pre-increment, so every posted task carries a new id, one larger than the one before.
        int currentRequestId = ++playerFragment.requestId;
        int currentFilterIndex = playerFragment.filterIndex;
        playerFragment.activity.backgroundThread.post2(new TaskRunnable(playerFragment, date, currentFilterIndex, currentRequestId, 9));
    }
}
