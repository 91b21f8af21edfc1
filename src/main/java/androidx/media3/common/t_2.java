package androidx.media3.common;

import agent.CarLinkManager;
import app.calverel.CameraLoader;
import signal.Optional;
import signal.ViewInfo;

import com.elreto.diplus.safe.SafeRunner;

/**
 * One task object for several small jobs; kind says what target is. Kinds whose job is not
 * written here (5) throw, so a caller using one is seen at once. Kind 9 is a result task: the
 * value of signal `value` that the car link holds.
 */
public final class t_2 implements SafeRunner.VoidTask, SafeRunner.ResultTask<Optional> {
    public final int value;
    public final int kind;
    public final Object target;

    public t_2(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3: {
                // The default preview size of camera `value` into {width, height}; left as it was
                // when the camera information has none.
                int[] size = CameraLoader.getPreviewSize(value);
                if (size != null) {
                    int[] out = (int[]) target;
                    out[0] = size[0];
                    out[1] = size[1];
                }
                return;
            }
            case 5:
                // Automatic recording: the car's sentry feature set on (1) at start, off (0) at teardown.
                ((app.calverel.SentryManager) target).setSentryFeature(value);
                return;
            case 6:
                // One step of a chain of runnables.
                ((Runnable[]) target)[value].run();
                return;
            default:
                throw new IllegalStateException("no job for kind " + kind);
        }
    }

    /**
     * Kind 9: the car link's value of signal id `value` (ids as ConditionContext names them), or
     * absent for an id the link does not hold.
     */
    @Override
    public Optional call() {
        if (kind != 9) {
            throw new IllegalStateException("no result for kind " + kind);
        }
        CarLinkManager link = (CarLinkManager) target;
        switch (value) {
            case 1005: {
                String location = link.locationText;
                return location == null ? Optional.EMPTY : Optional.of(location);
            }
            case 1001:
                // The car's auto video is on (AutoVideoReceiver keeps it).
                return Optional.of(app.util.AppUtils.debugFlag ? 1 : 0);
            case 1002:
                // The UI version (UI4 when the base_ui4 switch, setting type 5, is on; MainService keeps it).
                return Optional.of(helper.AppHelper.voiceFeedback ? 1 : 0);
            case 1009:
                return Optional.of(link.connector.rssi);
            case 1010:
                return Optional.of(link.lastValue1010);
            case 1011:
                return Optional.of(link.lastValue1011);
            case 1016:
                return Optional.of(link.displayMonitor.width);
            case 1017:
                return Optional.of(link.displayMonitor.height);
            default:
                break;
        }
        ViewInfo info = link.stateSnapshot;
        synchronized (info) {
            switch (value) {
                case 1007:
                    // Wi-Fi connected while an SSID is known.
                    return Optional.of(info.name.isEmpty() ? 0 : 1);
                case 1008:
                    return Optional.of(info.enabled ? 1 : 0);
                case 1012:
                    return Optional.of(info.description);
                case 1013:
                    return Optional.of(info.tag);
                case 1014:
                    return Optional.of(info.label);
                case 1015:
                    return Optional.of(info.name);
                case 1103:
                    return info.width < 0 ? Optional.EMPTY : Optional.of(info.width);
                case 1104:
                    return info.height < 0 ? Optional.EMPTY : Optional.of(info.height);
                default:
                    return Optional.EMPTY;
            }
        }
    }
}
