/*
 * Resizes a camera preview whenever its container's layout changes, with behaviour chosen by kind.
 * Kind 0 fits a centred 750:1446 box into the new bounds; any other kind passes the new width and
 * height to the activity.
 */
package com.elreto.diplus.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * View.OnLayoutChangeListener 的共用实现：kind 0 用于 TordeDexCalibrationActivity，
 * 其余用于 FisheyeViewSelectorActivity。
 */
public final class ViewLayoutListener implements View.OnLayoutChangeListener {
    private final int kind;
    private final BindActivity target;

    public ViewLayoutListener(BindActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(
            View v,
            int left,
            int top,
            int right,
            int bottom,
            int oldLeft,
            int oldTop,
            int oldRight,
            int oldBottom) {
        switch (kind) {
            case 0: {
                TordeDexCalibrationActivity self = (TordeDexCalibrationActivity) target;
                final int width = right - left;
                final int height = bottom - top;
                // 在可用区域内保持 750:1446 的宽高比并居中
                final int finalWidth = Math.min(width, Math.round(height * 750.0f / 1446.0f));
                final int finalHeight = Math.min(height, Math.round(finalWidth * 1446.0f / 750.0f));
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(finalWidth, finalHeight, Gravity.CENTER);
                self.binding.previewView.setLayoutParams(layoutParams);
                break;
            }
            default: {
                FisheyeViewSelectorActivity self = (FisheyeViewSelectorActivity) target;
                // Old bounds are ignored; only the new size is passed on.
                int w = right - left;
                int h = bottom - top;
                self.updatePreviewSize(w, h);
                break;
            }
        }
    }
}
