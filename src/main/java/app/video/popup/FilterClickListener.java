/*
 * Handles two kinds of click on the video fragment: kind 0 toggles the date calendar popup, and
 * any other kind reloads the current page's thumbnails. For kind 0, the popup's marked dates,
 * selection and month bounds are rebuilt from the day group at the fragment's current position.
 * The calendar then moves to the selected month and is shown under the date button.
 */
package app.video.popup;

import android.view.View;

import app.audio.CallbackDispatcher;
import com.google.android.material.button.MaterialButton;
import com.elreto.diplus.ui.modern.video.ModernVideoFragment;
import com.elreto.diplus.ui.modern.video.ModernVideoPageFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

public final class FilterClickListener implements View.OnClickListener {
    public final ModernVideoFragment fragment;
    public final int kind;

    public FilterClickListener(final ModernVideoFragment fragment, final int n) {
        this.kind = n;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            case 0: {
                final CalendarPopup loadingDialog = this.fragment.loadingDialog;
                if (loadingDialog == null) {
                    break;
                }
                // A click while the popup is open only closes it, so the button acts as a toggle.
                if (loadingDialog.popupWindow.isShowing()) {
                    this.fragment.loadingDialog.popupWindow.dismiss();
                    break;
                }
                final ModernVideoFragment.VideoDayGroup videoDayGroup = this.fragment.dayGroups[this.fragment.currentPosition];
                if (videoDayGroup.data.isEmpty()) {
                    break;
                }
                final CalendarPopup loadingDialog2 = this.fragment.loadingDialog;
                final MaterialButton filterButton = this.fragment.binding.dateButton;
                final ArrayList<String> items = videoDayGroup.data;
                final String dateKey = videoDayGroup.keys;
                final int accentColor = this.fragment.accentColor;
                final CallbackDispatcher dateListener = new CallbackDispatcher(this.fragment, 23);
                if (items == null || items.isEmpty()) {
                    break;
                }
                final HashSet<String> markedDates = loadingDialog2.markedDates;
                markedDates.clear();
                // Only strings that parse as real yyyyMMdd dates are marked.
                for (final String s : items) {
                    if (CalendarPopup.parseDate(s) != null) {
                        markedDates.add(s);
                    }
                }
                if (markedDates.isEmpty()) {
                    break;
                }
                if (!markedDates.contains(dateKey)) {
                    // If the current key is not marked, the latest date is chosen. String order
                    // equals date order for fixed-width yyyyMMdd keys, for example 20240311 >
                    // 20240229.
                    loadingDialog2.selectedDate = markedDates.stream().max(java.util.Comparator.naturalOrder()).orElse(null);
                }
                else {
                    loadingDialog2.selectedDate = dateKey;
                }
                loadingDialog2.accentColor = accentColor;
                loadingDialog2.dateListener = dateListener;
                // These sentinels let the first date set both bounds. With dates in February and
                // March 2024, they end at 24289 and 24290.
                loadingDialog2.minMonth = Integer.MAX_VALUE;
                loadingDialog2.maxMonth = Integer.MIN_VALUE;
                for (final String s2 : markedDates) {
                    final Calendar date = CalendarPopup.parseDate(s2);
                    if (date == null) {
                        continue;
                    }
                    final int monthIndex = date.get(1) * 12 + date.get(2);
                    loadingDialog2.minMonth = Math.min(loadingDialog2.minMonth, monthIndex);
                    loadingDialog2.maxMonth = Math.max(loadingDialog2.maxMonth, monthIndex);
                }
                final Calendar date2 = CalendarPopup.parseDate(loadingDialog2.selectedDate);
                if (date2 == null) {
                    break;
                }
                final int value = date2.get(1);
                final int value2 = date2.get(2);
                loadingDialog2.calendarState.clear();
                // refreshDays needs day 1 for its weekday offset, and refreshing before show sizes
                // the popup to its final content.
                loadingDialog2.calendarState.set(value, value2, 1);
                loadingDialog2.refreshDays();
                // Drops the popup 4 dp below the date button.
                loadingDialog2.popupWindow.showAsDropDown((View)filterButton, 0, loadingDialog2.dp(4));
                break;
            }
            default: {
                final int page = ModernVideoFragment.defaultPage;
                final ModernVideoPageFragment currentPageFragment = this.fragment.findCurrentPage();
                if (currentPageFragment != null) {
                    if (currentPageFragment.binding == null) {
                        return;
                    }
                    // No reload happens without a view binding or in selection mode. Otherwise the
                    // selected day is saved before the thumbnails load.
                    if (currentPageFragment.selectionMode) {
                        return;
                    }
                    currentPageFragment.savedDay = currentPageFragment.selectedDay;
                    currentPageFragment.loadThumbnails();
                }
            }
        }
    }
}
