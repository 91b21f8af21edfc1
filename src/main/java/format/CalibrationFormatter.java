package format;

import android.content.Context;

import com.elreto.diplus.R;

import app.tordedex.LensFitter;

import java.util.Locale;

/** Text shown for a finished lens fit: its angle limit and its errors in pixels. */
public final class CalibrationFormatter {
    private CalibrationFormatter() {
    }

    public static String describe(Context context, LensFitter.FitResult fit) {
        if (fit == null) {
            return null;
        }
        return context.getString(R.string.bird_lens_angle_limit, String.format(Locale.ROOT, "%.1f", fit.fovDegrees))
            + "\n" + context.getString(R.string.bird_lens_rms, String.format(Locale.ROOT, "%.2f", fit.rms),
                String.format(Locale.ROOT, "%.2f", fit.maxError));
    }
}
