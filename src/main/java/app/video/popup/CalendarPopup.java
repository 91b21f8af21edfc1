/*
 * Shows a Monday-first month calendar in a popup where only days from a set of yyyyMMdd keys can
 * be picked. The constructor builds a 7-column grid once: a weekday header row plus 42 reusable
 * day cells. refreshDays then restyles those cells for whichever month calendarState holds.
 * Callers fill markedDates, selectedDate, accentColor, dateListener and the month bounds, put
 * calendarState on day 1 of a month, and call refreshDays before showing popupWindow.
 */
package app.video.popup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.elreto.diplus.R;
import com.elreto.diplus.databinding.ModernVideoCalendarPopupBinding;
import app.theme.ModernStyles;
import app.theme.TypographyScaler;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.function.Consumer;

public final class CalendarPopup {
    public final ModernVideoCalendarPopupBinding binding;
    public final Context context;
    /**
     * Month on display. refreshDays reads the weekday of its current date as the month's first
     * column, so it must sit on day 1.
     */
    public final Calendar calendarState = Calendar.getInstance();
    /**
     * Six weeks of cells: a 31-day month starting on Sunday needs 6 + 31 = 37 of them.
     */
    public final TextView[] dayViews = new TextView[42];
    /**
     * yyyyMMdd keys. Only these days are enabled, bold and clickable.
     */
    public final HashSet markedDates = new HashSet<>();
    public final PopupWindow popupWindow;
    public int accentColor;
    public Consumer<String> dateListener;
    /**
     * Inclusive bounds on year*12 + zero-based month. For example, March 2024 is 2024*12 + 2 =
     * 24290.
     */
    public int maxMonth;
    public int minMonth;
    public String selectedDate;

    public CalendarPopup(final Context context) {
        this.context = context;
        final View inflate = LayoutInflater.from(context).inflate(R.layout.modern_video_calendar_popup, null, false);
        // n tracks the ID being looked up, so the exception at the end names the first view that
        // is missing.
        int n = R.id.btnNextMonth;
        final MaterialButton materialButton = (MaterialButton)ViewBindings.findChildViewById(inflate, R.id.btnNextMonth);
        if (materialButton != null) {
            n = R.id.btnPreviousMonth;
            final MaterialButton materialButton2 = (MaterialButton)ViewBindings.findChildViewById(inflate, R.id.btnPreviousMonth);
            if (materialButton2 != null) {
                n = R.id.calendarGrid;
                final GridLayout gridLayout = (GridLayout)ViewBindings.findChildViewById(inflate, R.id.calendarGrid);
                if (gridLayout != null) {
                    n = R.id.txtMonth;
                    final TextView textView = (TextView)ViewBindings.findChildViewById(inflate, R.id.txtMonth);
                    if (textView != null) {
                        this.binding = new ModernVideoCalendarPopupBinding((LinearLayout)inflate, materialButton, materialButton2, gridLayout, textView);
                        final String[] shortWeekdays = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
                        // header row, starting on Monday
                        for (int i = 0; i < 7; ++i) {
                            final int n2 = i + 1;
                            // Maps column i to a Calendar weekday index n3 + 1. i = 0 gives 2
                            // (Monday), i = 5 gives 7 (Saturday) and i = 6 gives 1 (Sunday).
                            final int n3 = n2 % 7;
                            final TextView textView2 = new TextView(context);
                            textView2.setGravity(17);
                            textView2.setText( shortWeekdays[n3 + 1]);
                            textView2.setTextColor(ContextCompat.getColor(context, R.color.modern_text_secondary));
                            textView2.setTextSize(10.0f);
                            this.binding.calendarGrid.addView((View) textView2, this.dayLayoutParams(0, i, 28));
                        }
                        for (int j = 0; j < 42; ++j) {
                            final TextView textView3 = new TextView(context);
                            textView3.setGravity(17);
                            textView3.setTextSize(12.0f);
                            textView3.setMaxLines(1);
                            this.dayViews[j] = textView3;
                            // Day cell j goes to row j/7 + 1, below the header, and column j%7.
                            // For example, j = 15 lands in row 3, column 1.
                            this.binding.calendarGrid.addView((View) textView3, this.dayLayoutParams(j / 7 + 1, j % 7, 36));
                        }
                        TypographyScaler.installTypographyHook(this.binding.getRoot());
                        (this.popupWindow = new PopupWindow(this.binding.getRoot(), TypographyScaler.scaledDp(330, context), -2, true)).setBackgroundDrawable(new ColorDrawable(0));
                        this.popupWindow.setOutsideTouchable(true);
                        this.popupWindow.setElevation((float)this.dp(12));
                        this.binding.btnPreviousMonth.setOnClickListener(new MonthStepListener(this, 0));
                        this.binding.btnNextMonth.setOnClickListener(new MonthStepListener(this, 1));
                        return;
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(n)));
    }

    /**
     * Returns the parsed day for an exact 8-character yyyyMMdd string, and null for null, any
     * other length or a rejected string. Strict parsing makes an impossible date such as 20240230
     * return null instead of rolling over into March.
     */
    public static Calendar parseDate(final String input) {
        if (input != null) {
            if (input.length() != 8) {
                return null;
            }
            try {
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
                simpleDateFormat.setLenient(false);
                final Date parse = simpleDateFormat.parse(input);
                final Calendar instance = Calendar.getInstance();
                instance.setTime(parse);
                return instance;
            }
            catch (Throwable t) {}
        }
        return null;
    }

    /**
     * Grid params for the cell at row n and column n2: 42 dp wide, n3 dp high, with 1 dp margins.
     * So header rows (28) and day rows (36) differ only in height.
     */
    public final GridLayout.LayoutParams dayLayoutParams(final int n, final int n2, final int n3) {
        final GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(GridLayout.spec(n), GridLayout.spec(n2));
        layoutParams.width = this.dp(42);
        layoutParams.height = this.dp(n3);
        layoutParams.setMargins(this.dp(1), this.dp(1), this.dp(1), this.dp(1));
        return layoutParams;
    }

    /**
     * Converts dp to rounded pixels. At density 2.75, dp(12) gives 33.
     */
    public final int dp(final int n) {
        return Math.round((float)n * context.getResources().getDisplayMetrics().density);
    }

    public final void refreshDays() {
        final ModernVideoCalendarPopupBinding binding = this.binding;
        binding.txtMonth.setText( new SimpleDateFormat("yyyy MMMM", Locale.getDefault()).format(this.calendarState.getTime()));
        final int n = this.calendarState.get(1) * 12 + this.calendarState.get(2);
        // Previous is enabled only while the shown month is after minMonth, and next only while it
        // is before maxMonth. A disabled button drops to 0.32 alpha.
        final boolean b = n > this.minMonth;
        final int accentColor = this.accentColor;
        final MaterialButton previousButton = binding.btnPreviousMonth;
        ModernStyles.styleTextTab((TextView)previousButton, accentColor, false);
        previousButton.setEnabled(b);
        previousButton.setAlpha(b ? 1.0f : 0.32f);
        final boolean b2 = n < this.maxMonth;
        final int accentColor2 = this.accentColor;
        final MaterialButton nextButton = binding.btnNextMonth;
        ModernStyles.styleTextTab((TextView)nextButton, accentColor2, false);
        nextButton.setEnabled(b2);
        nextButton.setAlpha(b2 ? 1.0f : 0.32f);
        // offset of the first day of the month in a Monday-first week
        final int n2 = (this.calendarState.get(7) - 2 + 7) % 7;
        final int actualMaximum = this.calendarState.getActualMaximum(5);
        for (int i = 0; i < 42; ++i) {
            // Cell i shows day i - n2 + 1. For a month starting on Wednesday, n2 = (4 - 2 + 7) % 7
            // = 2, so cells 0 and 1 stay blank and cell 2 shows day 1.
            final int n3 = i - n2 + 1;
            if (n3 >= 1 && n3 <= actualMaximum) {
                final TextView textView = this.dayViews[i];
                // Calendar months are zero-based, so 1 is added to match the keys held in
                // markedDates and selectedDate.
                final String format = String.format(Locale.ROOT, "%04d%02d%02d", this.calendarState.get(1), this.calendarState.get(2) + 1, n3);
                final boolean b3 = this.markedDates.contains(format);
                final boolean equals = format.equals(this.selectedDate);
                textView.setText(String.valueOf(n3));
                textView.setEnabled(b3);
                textView.setClickable(b3);
                textView.setAlpha(b3 ? 1.0f : 0.32f);
                textView.setTypeface(Typeface.DEFAULT, b3 ? 1 : 0);
                // The selected day gets white text on the accent-tinted active chip. Other marked
                // days use the accent color, and unmarked days use the subtle color.
                textView.setTextColor(equals ? -1 : (b3 ? this.accentColor : ContextCompat.getColor(context, R.color.modern_text_subtle)));
                if (b3) {
                    textView.setBackgroundResource(equals ? R.drawable.modern_video_chip_active : R.drawable.modern_video_chip_normal);
                    textView.setBackgroundTintList(equals ? ColorStateList.valueOf(this.accentColor) : null);
                    textView.setOnClickListener(new com.google.android.material.snackbar.a(16, this, format));
                }
                else {
                    // Cells are reused across months, so an unmarked day must drop any chip or
                    // listener left over from an earlier month.
                    textView.setBackground(null);
                    textView.setOnClickListener((View.OnClickListener)null);
                }
            }
            else {
                // Cells outside the month are blanked and made fully transparent but keep their
                // grid slot, so the layout does not shift.
                final TextView textView4 = this.dayViews[i];
                textView4.setText((CharSequence)"");
                textView4.setEnabled(false);
                textView4.setClickable(false);
                textView4.setAlpha(0.0f);
                textView4.setBackground(null);
                textView4.setOnClickListener((View.OnClickListener)null);
            }
        }
        // update() re-lays out a popup that is already showing after its content changed.
        if (this.popupWindow.isShowing()) {
            this.popupWindow.update();
        }
    }

    /**
     * Moves by amount months only if the result stays within minMonth..maxMonth. The step is tried
     * on a clone, so a rejected step leaves calendarState untouched. For example, stepping back
     * from January 2024 (24288) gives 24287, which is rejected when minMonth is 24288.
     */
    public final void shiftMonth(final int amount) {
        final Calendar calendar = (Calendar)this.calendarState.clone();
        calendar.add(2, amount);
        final int n = calendar.get(1) * 12 + calendar.get(2);
        if (n >= this.minMonth && n <= this.maxMonth) {
            final int value = calendar.get(1);
            final int value2 = calendar.get(2);
            // clear() and set(year, month, 1) pin the state to day 1 at zero time, which the
            // weekday offset in refreshDays depends on.
            this.calendarState.clear();
            this.calendarState.set(value, value2, 1);
            this.refreshDays();
        }
    }
}
