/*
 * Forwards a stored error code and throwable to the selector activity's onError. The kinds differ
 * only in the boolean third argument: kind 0 passes true, and every other kind passes false.
 */
package com.elreto.diplus.activity;

/**
 * Reports a fisheye view selector failure on {@link FisheyeViewSelectorActivity}.
 */
public final class FisheyeViewSelectorErrorRunnable implements Runnable {
    public final int kind;
    public final FisheyeViewSelectorActivity activity;
    public final int code;
    public final Throwable error;

    /**
     * Kind selects only which boolean reaches onError; the code and error are passed through
     * unchanged.
     */
    public FisheyeViewSelectorErrorRunnable(FisheyeViewSelectorActivity activity, int code, Throwable error, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.code = code;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                FisheyeViewSelectorActivity selectorActivity = this.activity;
                int errorCode = this.code;
                Throwable failure = this.error;
                int[] cameraIds = FisheyeViewSelectorActivity.cameraIds;
                selectorActivity.onError(errorCode, failure, true);
                return;
            default:
                FisheyeViewSelectorActivity selectorActivity2 = this.activity;
                int errorCode2 = this.code;
                Throwable failure2 = this.error;
                int[] cameraIds2 = FisheyeViewSelectorActivity.cameraIds;
                selectorActivity2.onError(errorCode2, failure2, false);
                return;
        }
    }
}
