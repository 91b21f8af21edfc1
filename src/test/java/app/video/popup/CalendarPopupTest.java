package app.video.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import com.elreto.diplus.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarPopupTest {

    @Test
    public void aMarkedDayTappedInTheCalendarOpensThatDay() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CalendarPopup popup = new CalendarPopup(new ContextThemeWrapper(activity, R.style.Theme_DiPlus));
        ArrayList<String> picked = new ArrayList<>();
        // As the date button's click (FilterClickListener 0) opens it: the days with videos, the
        // current one selected, its month shown.
        popup.markedDates.add("20261216");
        popup.markedDates.add("20261218");
        popup.selectedDate = "20261218";
        popup.dateListener = picked::add;
        popup.calendarState.clear();
        popup.calendarState.set(2026, 11, 1);
        popup.refreshDays();
        FrameLayout anchor = new FrameLayout(activity);
        activity.setContentView(anchor);
        popup.popupWindow.showAsDropDown(anchor);
        View day16 = null;
        for (View v : popup.dayViews) {
            if (v.isClickable() && "16".contentEquals(((android.widget.TextView) v).getText())) day16 = v;
        }
        day16.performClick();
        assertEquals(1, picked.size());
        assertEquals("20261216", picked.get(0));
        assertFalse(popup.popupWindow.isShowing());
    }
}
