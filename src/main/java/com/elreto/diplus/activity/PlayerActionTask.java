/*
 * Runs one of two player actions chosen by mode: mode 0 saves the current video frame as a JPEG in
 * the screenshot directory and shows its name, and any other mode shares the media item now
 * playing. Local files are shared through a FileProvider URI and content URIs are shared as they
 * are. http or https paths are handed to a task on PlayerActivity.rectExecutor. I/O failures
 * propagate to the caller of run.
 */
package com.elreto.diplus.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.TextureView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.util.AppUtils;
import com.elreto.diplus.R;
import com.elreto.diplus.safe.SafeRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PlayerActionTask implements SafeRunner.VoidTask {
   public final PlayerActivity activity;
   public final int mode;

   public PlayerActionTask(PlayerActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void run() throws IOException {
      int mode = this.mode;
      PlayerActivity activity = this.activity;
      if (mode == 0) {
         // Only a TextureView can return its frame as a bitmap, so with any other surface nothing
         // happens.
         if (activity.playerView.getVideoSurfaceView() instanceof TextureView) {
            Bitmap bitmap = ((TextureView)activity.playerView.getVideoSurfaceView()).getBitmap();
            StringBuilder nameBuilder = new StringBuilder();
            nameBuilder.append(System.currentTimeMillis());
            nameBuilder.append(".jpg");
            String fileName = nameBuilder.toString();

            try (FileOutputStream stream = new FileOutputStream(android.support.v4.media.a.r(new StringBuilder(), AppUtils.screenshotDir, fileName))) {
               // A false return from compress becomes an IOException, so no success toast appears.
               if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                  throw new IOException("screenshot not written: " + fileName);
               }
               stream.flush();
               bitmap.recycle();
            }

            Toast.makeText(activity, activity.getString(R.string.video_screenshot_saved, new Object[]{fileName}), 0).show();
         }
      } else {
         // Each guard returns silently: there must be a non-empty file list, a player, and a
         // current item index inside the list.
         if (activity.files == null) {
            return;
         }

         if (activity.files.isEmpty()) {
            return;
         }

         if (activity.player == null) {
            return;
         }

         int currentIndex = activity.player.getCurrentMediaItemIndex();
         if (currentIndex < 0) {
            return;
         }

         if (currentIndex >= activity.files.size()) {
            return;
         }

         String path = activity.files.get(currentIndex);
         // Remote URLs skip local sharing and go to the executor task below.
         if (!path.startsWith("http://")) {
            if (!path.startsWith("https://")) {
               Uri uri;
               if (path.startsWith("content://")) {
                  uri = Uri.parse(path);
               } else {
                  File file = new File(path);
                  if (!file.exists()) {
                     Toast.makeText(activity, R.string.video_file_missing, 0).show();
                     return;
                  }

                  // getUriForFile throws if this authority does not match a FileProvider
                  // configured for the app.
                  uri = FileProvider.getUriForFile(activity, "com.elreto.diplus.fileprovider2", file);
               }

               activity.shareVideo(uri);
               return;
            }
         }

         Toast.makeText(activity, R.string.video_share_preparing, 0).show();
         androidx.constraintlayout.motion.widget.a downloadTask = new androidx.constraintlayout.motion.widget.a(24, activity, path);
         PlayerActivity.rectExecutor.execute(downloadTask);
      }

   }
}
