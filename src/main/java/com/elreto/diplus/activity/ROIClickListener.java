package com.elreto.diplus.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elreto.diplus.R;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.logic.client.LogicServiceClient;

import app.util.AppUtils;

/**
 * Click handling for {@link ROIActivity}'s preview, save and mode toggle controls,
 * selected by {@code kind}.
 */
public final class ROIClickListener implements View.OnClickListener {
    public final int kind;
    public final ROIActivity activity;

    public ROIClickListener(ROIActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ROIActivity roiActivity = this.activity;
                int i = ROIActivity.initMarker;
                String roiData = roiActivity.buildRoiData(true);
                // Empty ROI data means there is nothing to preview, so the click does nothing.
                if (roiData.length() > 0) {
                    Bitmap save = roiActivity.binding.previewTexture.getBitmap();
                    int w = save.getWidth();
                    int h = save.getHeight();
                    SafeRunner.runQuietly(new ModeTask(roiData, w, h, 0, roiActivity));
                    return;
                }
                return;
            case 1:
                ROIActivity roiActivity2 = this.activity;
                int i2 = ROIActivity.initMarker;
                String roiData2 = roiActivity2.buildRoiData(false);
                boolean saved = false;
                LogicServiceClient client = LogicServiceClient.instance;
                if (client != null) {
                    int roiId = roiActivity2.roiId;
                    DiplusDataService bridge = client.getDataService();
                    if (bridge != null) {
                        Boolean result = Boolean.FALSE;
                        try {
                            // If the remote save throws, the failure is logged only in verbose
                            // mode and treated as not saved. The data service's call 79 (named
                            // checkAccess) is the region store that getLabel (78) reads back.
                            result = bridge.checkAccess(roiId, roiData2);
                        } catch (Throwable e) {
                            if (AppUtils.wirelessAdbEnabled) {
                                Log.i("diplus", "Ret", e);
                            }
                        }
                        // Unboxing here throws if saveRoi returned null.
                        saved = result;
                    }
                }
                // When the remote bridge is missing or did not save, the save is retried through
                // the main service, with false as the fallback result.
                if (!saved && roiActivity2.service != null) {
                    saved = (Boolean) SafeRunner.callOrDefault(new androidx.camera.camera2.interop.e(19, roiActivity2, roiData2), Boolean.FALSE);
                }
                if (saved) {
                    // The stored ROI data is updated only after a confirmed save, and only then
                    // does the activity close.
                    roiActivity2.roiData.value = roiData2;
                    roiActivity2.finish();
                    return;
                } else {
                    Toast.makeText(roiActivity2, R.string.roi_save_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                ROIActivity roiActivity3 = this.activity;
                // This throws NumberFormatException if the text is not a number.
                double pv = Double.parseDouble(roiActivity3.binding.valueText.getText().toString());
                // Switching modes swaps the default value between 80 and 3, but only while the
                // field still holds the other mode's default; a user-entered value is kept.
                if (roiActivity3.binding.modeCheck.isChecked()) {
                    if (pv == 80.0d) {
                        roiActivity3.binding.valueText.setText("3");
                        return;
                    }
                    return;
                } else if (pv == 3.0d) {
                    roiActivity3.binding.valueText.setText("80");
                    return;
                } else {
                    return;
                }
        }
    }
}
