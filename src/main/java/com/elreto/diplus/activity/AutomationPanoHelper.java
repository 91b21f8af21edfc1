/*
 * Prepares the items of a fisheye automation config in place, with hasPendingItems gating the
 * work. First, each item flagged defaultPositionPending gets a window crop from the real screen
 * metrics. Then, when a service is given and items are still pending, the preview size is fetched
 * and each item with lensSource 0 is calibrated from the pano cache directory. lensSource goes
 * from 0 (not tried) to 1 (tried or failed) to 2 (lens command and mesh in place), so each item is
 * tried at most once.
 */
package com.elreto.diplus.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import app.tordedex.FisheyeCommand;
import app.calverel.CameraLoader;
import app.util.AppUtils;
import com.elreto.diplus.common.AdbHelper;
import com.elreto.diplus.so.FisheyeMeshBuilder;
import com.elreto.diplus.service.IMainService;
import com.elreto.logic.automation.FisheyeAutomationConfig;

import java.io.File;
import java.util.Arrays;

public final class AutomationPanoHelper {
   /**
    * The first pending item returns true, and an empty items array gives false.
    */
   public static boolean hasPendingItems(FisheyeAutomationConfig config) {
      FisheyeAutomationConfig.Item[] items = config.items;
      int length = items.length;

      FisheyeAutomationConfig.Item item;
      for(int i = 0; i < length; ++i) {
         item = items[i];
         if (item.defaultPositionPending) {
            return true;
         }

         if (item.lensSource == 0) {
            return true;
         }
      }

      return false;
   }

   /**
    * The crop is a third of the width, at least 50 px and never wider than the screen, with a 16:9
    * height, centred vertically and flush to one side. For 1920x1080 this gives 640x360 at top
    * 360: Rect(0,360,640,720), or Rect(1280,360,1920,720) when aligned right. Zero or negative
    * sizes give null.
    */
   public static Rect computeDefaultCrop(int width, int height, boolean alignRight) {
      if (width > 0 && height > 0) {
         int cropWidth = Math.min(width, Math.max(50, width / 3));
         int cropHeight = Math.min(height, Math.max(50, cropWidth * 9 / 16));
         int left;
         if (alignRight) {
            left = width - cropWidth;
         } else {
            left = 0;
         }

         int top = (height - cropHeight) / 2;
         return new Rect(left, top, cropWidth + left, cropHeight + top);
      } else {
         return null;
      }
   }

   public static void prepareLensCorrection(Activity activity, IMainService service, FisheyeAutomationConfig config) {
      if (hasPendingItems(config)) {
         DisplayMetrics metrics = AppUtils.getRealMetrics2(activity);

         for(int index = 0; index < config.items.length; ++index) {
            FisheyeAutomationConfig.Item item = config.items[index];
            if (item.defaultPositionPending) {
               FisheyeCommand.ParsedCommand command = FisheyeCommand.parseCommand(item.openCommand);
               int width = metrics.widthPixels;
               int height = metrics.heightPixels;
               boolean alignRight;
               // Only the item at index 3 is placed on the right edge, and every other item sits
               // on the left.
               if (index == 3) {
                  alignRight = true;
               } else {
                  alignRight = false;
               }

               Rect bounds = computeDefaultCrop(width, height, alignRight);
               // Null bounds leave the item pending, so it is tried again on a later call.
               if (bounds != null) {
                  command.windowBounds = bounds;
                  item.openCommand = FisheyeAutomationConfig.command(command);
                  item.defaultPositionPending = false;
               }
            }
         }

         if (service != null) {
            // This is checked again because the crop pass may have cleared every pending flag.
            if (hasPendingItems(config)) {
               int[] previewSize;
               try {
                  FisheyeErrorMessages.checkCalibrationResponse(service);
                  CameraLoader.getCameraInfo(activity);
                  previewSize = service.getIndexes(CameraLoader.cameraId);
                  // The preview size needs a positive width at 0 and a positive height at 1.
                  // Anything else becomes an exception and shares the failure path below.
                  if (previewSize == null) {
                     throw new IllegalStateException("invalid preview size");
                  }

                  if (previewSize.length < 2) {
                     throw new IllegalStateException("invalid preview size");
                  }

                  if (previewSize[0] <= 0) {
                     throw new IllegalStateException("invalid preview size");
                  }

                  if (previewSize[1] <= 0) {
                     throw new IllegalStateException("invalid preview size");
                  }
               } catch (Exception | LinkageError e) {
                  // On any failure, items waiting for a lens are set to 1, so they stop counting
                  // as pending through lensSource.
                  FisheyeAutomationConfig.Item[] items = config.items;
                  int length = items.length;

                  for(int i = 0; i < length; ++i) {
                     FisheyeAutomationConfig.Item item = items[i];
                     if (item.lensSource == 0) {
                        item.lensSource = 1;
                     }
                  }

                  e.toString();
                  AdbHelper appCache = AppUtils.appCache;
                  return;
               }

               String cachePath = (new File(AppUtils.rootPath, "vandiplus/cache/pano")).getAbsolutePath();

               for(int index = 0; index < config.items.length; ++index) {
                  FisheyeAutomationConfig.Item item = config.items[index];
                  if (item.lensSource == 0) {
                     // The item is marked as tried before the attempt, so a failure at any step
                     // leaves it at 1, and only success sets it to 2.
                     item.lensSource = 1;

                     Throwable error;
                     // Whether the calibration read fails (break) or the command or mesh step
                     // fails (falling out), control reaches the shared error path below. Success
                     // continues to the next item.
                     calibrate: {
                        FisheyeMeshBuilder.CalibrationData calibration;
                        try {
                           calibration = FisheyeMeshBuilder.readCalibration(index, previewSize[0], previewSize[1], cachePath);
                        } catch (Exception | LinkageError e) {
                           error = e;
                           break calibrate;
                        }

                        int lensType = calibration.model;
                        double[] coefficients = calibration.params;
                        try {
                           // lens type 1 uses eight coefficients, the ninth taking the last slot
                           if (lensType == 1) {
                              // With nine coefficients a..i the result is a..g followed by i.
                              // Fewer than nine makes the index at 8 throw, which is handled as a
                              // failure.
                              double[] trimmed = Arrays.copyOf(coefficients, 8);
                              trimmed[7] = coefficients[8];
                              coefficients = trimmed;
                           }

                           String openCommand = FisheyeAutomationConfig.withLens(item.openCommand, lensType, calibration.srcW, calibration.srcH, coefficients);
                           // The dewarp part of the rewritten command drives the mesh, which is
                           // built for the preview size and its aspect ratio, for example
                           // 1920/1080 ≈ 1.78.
                           String lensParams = FisheyeCommand.parseCommand(openCommand).dewarpCommand;
                           int previewWidth = previewSize[0];
                           int previewHeight = previewSize[1];
                           FisheyeMeshBuilder.buildMesh(lensParams, cachePath, index, previewWidth, previewHeight, (float)previewWidth / previewHeight, false);
                           // The item is updated only after the mesh is built, so a failure keeps
                           // its old command.
                           item.openCommand = openCommand;
                           item.lensSource = 2;
                           continue;
                        } catch (Exception | LinkageError e) {
                           error = e;
                        }
                     }

                     error.toString();
                     AdbHelper appCache = AppUtils.appCache;
                  }
               }
            }
         }
      }
   }
}
