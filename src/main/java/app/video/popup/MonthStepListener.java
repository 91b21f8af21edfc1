/*
 * Click handler for the calendar's month buttons: step 0 calls shiftMonth(-1), and any other value
 * calls shiftMonth(1), so CalendarPopup's range check decides whether the month changes.
 */
package app.video.popup;

import android.view.View;

public final class MonthStepListener implements View.OnClickListener {
    public final CalendarPopup calendar;
    public final int step;

    public MonthStepListener(final CalendarPopup calendar, final int step) {
        this.step = step;
        this.calendar = calendar;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.step) {
            case 0: {
                calendar.shiftMonth(-1);
                return;
            }
            default: {
                calendar.shiftMonth(1);
            }
        }
    }
}
