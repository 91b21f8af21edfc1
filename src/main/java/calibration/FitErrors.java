/*
 * Picks the string resource for a lens fit error by looking for fixed substrings in its message,
 * checked in order so the first match wins; a null exception, a null message or a message matching
 * none of them gives the generic fit-failed text.
 */
package calibration;

import com.elreto.diplus.R;

/** Maps the errors {@link app.tordedex.LensFitter} throws to the message shown for them. */
public final class FitErrors {
    private FitErrors() {
    }

    public static int messageRes(IllegalArgumentException ex) {
        String message = ex == null ? null : ex.getMessage();
        if (message == null) {
            return R.string.bird_lens_fit_failed;
        }
        if (message.contains("视场过小") || message.contains("无法拟合")) {
            return R.string.bird_lens_fov_too_small;
        }
        if (message.contains("折叠")) {
            return R.string.bird_lens_fold;
        }
        if (message.contains("退化")) {
            return R.string.bird_lens_degenerate;
        }
        if (message.contains("没有可评估")) {
            return R.string.bird_lens_no_region;
        }
        return R.string.bird_lens_fit_failed;
    }
}
