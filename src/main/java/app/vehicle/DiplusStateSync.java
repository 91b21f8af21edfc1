/*
 * Copies a DiplusBYDDataByApi snapshot into the shared state object, reducing each value to a
 * small int or a speed string. Each setter and each inline block writes one field while holding
 * the lock on state. It bumps state.version only when that field's value changes, so an unchanged
 * snapshot leaves version as it was. applyVehicleData runs all of these steps in turn, and the
 * public setters can also be called on their own.
 */
package app.vehicle;

import android.content.Context;
import android.text.TextUtils;

import app.dispatch.FrameTimer;

import app.byd.EventIds;

import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.service.ControlContext;

import java.util.Locale;

public final class DiplusStateSync {

    public final Context context;
    /**
     * Every write in this class locks on this object, and version counts the field changes made.
     */
    public final FrameTimer state = new FrameTimer();

    public DiplusStateSync(ControlContext context) {
        this.context = context;
    }

    public void setLevel(int value) {
        synchronized (state) {
            // Clamps to 0..10, so 12 becomes 10 and -3 becomes 0.
            int next = Math.max(0, Math.min(10, value));
            if (next != state.level) {
                state.level = next;
                state.version++;
            }
        }
    }

    public void setMode(int value) {
        // Values outside 1..4 fall back to 1.
        int clean = value < 1 || value > 4 ? 1 : value;
        synchronized (state) {
            int next = clean < 1 || clean > 4 ? 1 : clean;
            if (next != state.mode) {
                state.mode = next;
                state.version++;
            }
        }
    }

    public void setFlagOne(boolean checked) {
        synchronized (state) {
            int next = checked ? 1 : 0;
            if (next != state.flagOne) {
                state.flagOne = next;
                state.version++;
            }
        }
    }

    public void setFlagTwo(boolean checked) {
        synchronized (state) {
            int next = checked ? 1 : 0;
            if (next != state.flagTwo) {
                state.flagTwo = next;
                state.version++;
            }
        }
    }

    public void setSpeedText(String text) {
        synchronized (state) {
            // Null or empty text is stored as "0km/h", so this method never stores an empty
            // string.
            String next = TextUtils.isEmpty(text) ? "0km/h" : text;
            if (!next.equals(state.speedText)) {
                state.speedText = next;
                state.version++;
            }
        }
    }

    public void applyVehicleData(DiplusBYDDataByApi data) {
        if (data == null) {
            return;
        }
        // Speed (the model keeps it in currentSpeed, as the speed listener sets it) is rounded to whole
        // km/h with US formatting, so 57.6 gives "58km/h" whatever the device locale.
        setSpeedText(String.format(Locale.US, "%.0fkm/h", data.currentSpeed));

        synchronized (state) {
            // Any positive connection state counts as connected, and zero or a negative value
            // counts as disconnected.
            int connected = data.connectionState > 0 ? 1 : 0;
            if (connected != state.connected) {
                state.connected = connected;
                state.version++;
            }
        }

        // Level is the number of thresholds the value reaches (0..10).
        int percent = data.levelPercent;
        int level = 0;
        // The thresholds rise in order and the loop stops at the first one not reached. For 30
        // percent, 1, 16 and 26 are reached but 36 is not, giving level 3. A value of 0 gives 0
        // and 100 gives 10.
        int[] thresholds = new int[]{1, 16, 26, 36, 46, 56, 66, 76, 86, 96};
        for (int i = 0; i < thresholds.length; i++) {
            if (percent >= thresholds[i]) {
                level = i + 1;
            } else {
                break;
            }
        }
        setLevel(level);

        // Mode; values outside 1..4 become 1.
        setMode(data.mode);

        synchronized (state) {
            // Stores 1 only when the event id equals EventIds.eventCodeUpperC and 0 otherwise, so
            // the field follows the latest snapshot.
            int calibrationEvent = data.eventId == EventIds.eventCodeUpperC ? 1 : 0;
            if (calibrationEvent != state.calibrationEvent) {
                state.calibrationEvent = calibrationEvent;
                state.version++;
            }
        }
        setFlagOne(data.flagOne);
        setFlagTwo(data.flagTwo);
        // When flagBits is within 0..6 it overrides the two booleans just applied: bit value 2
        // sets flagOne and bit value 4 sets flagTwo. So 6 sets both, 2 sets only flagOne, and 1
        // clears both. Because each setter can run twice here, version may be bumped twice for the
        // same field in one call.
        int combine = data.flagBits;
        if (combine >= 0 && combine <= 6) {
            setFlagOne((combine & 2) > 0);
            setFlagTwo((combine & 4) > 0);
        }

        // All four indicators are updated under one hold of the lock, so another thread locking on
        // state sees them change together.
        synchronized (state) {
            int indicatorOne = data.indicatorOne ? 1 : 0;
            if (indicatorOne != state.indicatorOne) {
                state.indicatorOne = indicatorOne;
                state.version++;
            }

            int indicatorTwo = data.indicatorTwo ? 1 : 0;
            if (indicatorTwo != state.indicatorTwo) {
                state.indicatorTwo = indicatorTwo;
                state.version++;
            }

            int indicatorThree = data.indicatorThree ? 1 : 0;
            if (indicatorThree != state.indicatorThree) {
                state.indicatorThree = indicatorThree;
                state.version++;
            }

            int indicatorFour = data.indicatorFour ? 1 : 0;
            if (indicatorFour != state.indicatorFour) {
                state.indicatorFour = indicatorFour;
                state.version++;
            }
        }
    }
}
