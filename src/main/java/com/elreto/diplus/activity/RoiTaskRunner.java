/*
 * Runs background work for a region-of-interest screen, with the branch chosen by a numeric kind.
 * Through SafeRunner it loads and refreshes the region's label, restores saved settings and drawn
 * polygons into the views, hands a pending surface to the service, and releases the processor and
 * loop thread. It also measures one preview frame against the region. Surface hand-off and
 * teardown both lock on the activity's roiProcessor, so they cannot run at the same time.
 */
package com.elreto.diplus.activity;

import android.graphics.Path;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.logic.client.LogicServiceClient;
import com.elreto.diplus.ui.common.SmudgeView;

import app.render.FrameRenderer;
import app.storage.DirectBufferHolder;
import app.util.AppUtils;
import app.util.TaskLoopThread;

import java.util.ArrayList;
import java.util.Base64;
import java.util.StringTokenizer;

public final class RoiTaskRunner implements SafeRunner.VoidTask, SafeRunner.ResultTask {
    /**
     * Selects the branch of run(): 0 loads the label, 1 restores settings, 2 hands over the
     * surface, and any other value tears down; kind 3 is built only to be used through call().
     */
    public final int kind;
    public final ROIActivity activity;

    public RoiTaskRunner(ROIActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object call() throws RemoteException {
        ROIActivity activity = this.activity;
        // Reached as the kind 3 runner from case 0; it asks the activity's own service for the
        // name stored under roiId.
        return activity.service.lookupName(activity.roiId);
    }

    @Override
    public final void run() throws RemoteException {
        int i = this.kind;
        ROIActivity activity = this.activity;
        switch (i) {
            case 0:
                LogicServiceClient logicServiceClient = LogicServiceClient.instance;
                String label;
                if (logicServiceClient == null) {
                    label = null;
                } else {
                    int roiId = activity.roiId;
                    DiplusDataService dataService = logicServiceClient.getDataService();
                    if (dataService != null) {
                        try {
                            // Any Throwable from the remote call becomes a null label, so the
                            // fallback below still gets a chance.
                            label = dataService.getLabel(roiId);
                        } catch (Throwable th) {
                            if (AppUtils.wirelessAdbEnabled) {
                                Log.i("diplus", "Ret", th);
                            }
                            label = null;
                        }
                    } else {
                        label = null;
                    }
                }
                if (label == null) {
                    // Fall back to the activity's own service connection
                    if (activity.service != null) {
                        // callOrDefault returns null if call() fails, which leaves the label
                        // unset.
                        label = (String) SafeRunner.callOrDefault(new RoiTaskRunner(activity, 3), null);
                    }
                }
                if (label != null) {
                    boolean blank = false;
                    int length = label.length();
                    int offset = 0;
                    // Steps over the label one code point at a time; blank becomes true only when
                    // the label is empty or all whitespace, and such labels never replace the
                    // current text.
                    while (true) {
                        if (offset < length) {
                            int codePoint = label.codePointAt(offset);
                            if (Character.isWhitespace(codePoint)) {
                                offset += Character.charCount(codePoint);
                            } else {
                                break;
                            }
                        } else {
                            blank = true;
                            break;
                        }
                    }
                    // Skipping equal text avoids a redundant UI refresh; the runnable is posted to
                    // the UI thread only after roiData.text has been set.
                    if (!blank && !label.equals(activity.roiData.text)) {
                        activity.roiData.text = label;
                        activity.runOnUiThread(new ROIActivityTaskRunnable(activity, 2));
                    }
                }
                break;
            case 1:
                // The stored text must be Base64 holding exactly eight fields separated by ';';
                // any other count leaves every view unchanged.
                String decoded = new String(Base64.getDecoder().decode(activity.roiData.text));
                StringTokenizer stringTokenizer = new StringTokenizer(decoded, ";");
                if (stringTokenizer.countTokens() == 8) {
                    stringTokenizer.nextToken();
                    // Fractions are shown as percentages, so a field of 0.25 becomes 25.0 in the
                    // input.
                    double firstPercent = Double.parseDouble(stringTokenizer.nextToken()) * 100.0d;
                    activity.binding.firstPercentInput.setText(String.valueOf(firstPercent));
                    double secondPercent = Double.parseDouble(stringTokenizer.nextToken()) * 100.0d;
                    activity.binding.secondPercentInput.setText(String.valueOf(secondPercent));
                    Integer.parseInt(stringTokenizer.nextToken());
                    String strNextToken = stringTokenizer.nextToken();
                    int width = Integer.parseInt(stringTokenizer.nextToken());
                    int height = Integer.parseInt(stringTokenizer.nextToken());
                    boolean enabled = "1".equals(stringTokenizer.nextToken());
                    activity.binding.enabledToggle.setChecked(enabled);
                    SmudgeView smudgeView = activity.binding.smudgeView;
                    ArrayList<Path> arrayList = smudgeView.strokes;
                    // Old strokes are removed before parsing, so a parse error thrown below leaves
                    // only the polygons already read.
                    arrayList.clear();
                    smudgeView.originalWidth = width;
                    smudgeView.originalHeight = height;
                    // Polygons are written as [[[x,y],[x,y]],[[x,y],...]]
                    String strTrim = strNextToken.trim();
                    if (strTrim.startsWith("[[[") && strTrim.endsWith("]]]")) {
                        // For "[[[1,2],[3,4]],[[5,6],[7,8]]]", dropping three characters from each
                        // end gives "1,2],[3,4]],[[5,6],[7,8"; this split then yields "1,2],[3,4"
                        // and "5,6],[7,8".
                        for (String polygon : strTrim.substring(3, strTrim.length() - 3).split("\\]\\]\\s*,\\s*\\[\\[")) {
                            // Splitting "1,2],[3,4" on "],[" gives the points "1,2" and "3,4".
                            String[] points = polygon.split("\\]\\s*,\\s*\\[");
                            Path path = new Path();
                            boolean first = true;
                            for (String point : points) {
                                String[] coords = point.split("\\s*,\\s*");
                                if (coords.length != 2) {
                                    throw new IllegalArgumentException("Invalid coordinate format");
                                }
                                try {
                                    int x = Integer.parseInt(coords[0]);
                                    int y = Integer.parseInt(coords[1]);
                                    // The first point starts the path and each later point adds a
                                    // line to it; close() then joins the last point back to the
                                    // first.
                                    if (first) {
                                        path.moveTo(x, y);
                                        first = false;
                                    } else {
                                        path.lineTo(x, y);
                                    }
                                } catch (NumberFormatException e) {
                                    throw new IllegalArgumentException("Invalid number format", e);
                                }
                            }
                            path.close();
                            arrayList.add(path);
                        }
                    } else {
                        throw new IllegalArgumentException("Invalid input format");
                    }
                }
                break;
            case 2:
                synchronized (activity.roiProcessor) {
                    int surfaceId = activity.surfaceId;
                    // A surfaceId of -1 means no surface is waiting. Both fields are cleared
                    // before the service call, so the same surface is passed on only once, even if
                    // that call throws.
                    if (surfaceId != -1) {
                        Surface surface = activity.surface;
                        activity.surface = null;
                        activity.surfaceId = -1;
                        activity.service.updateSurface(surfaceId, surface);
                    }
                }
                break;
            default:
                synchronized (activity.roiProcessor) {
                    activity.roiProcessor.release();
                    TaskLoopThread taskLoopThread = activity.loopThread;
                    if (taskLoopThread != null) {
                        // The field is nulled before shutdown, so a repeated teardown does not
                        // shut the same thread down twice.
                        activity.loopThread = null;
                        taskLoopThread.shutdown();
                    }
                }
                break;
        }
    }

    /** One step of the measuring loop: false when no frame was ready. */
    public final boolean measureFrame() throws InterruptedException {
        ROIActivity activity = this.activity;
        // Measuring needs a surface still waiting for hand-off; once case 2 sets surfaceId to -1,
        // every call returns false.
        if (activity.surfaceId != -1) {
            FrameRenderer frameReader = activity.binding.previewView.getFrameReader();
            if (frameReader == null) {
                return false;
            }
            DirectBufferHolder directBufferHolderTakeFrame = frameReader.takeFrame();
            if (directBufferHolderTakeFrame == null) {
                return false;
            }
            // The difference is scaled by 100 before display, so a result of 0.07 is posted as
            // 7.0.
            double dB = activity.roiProcessor.computeDiff(directBufferHolderTakeFrame.buffer, 1) * 100.0d;
            activity.runOnUiThread(new ValueUpdateRunnable(activity, dB, 0));
            return true;
        }
        return false;
    }
}
