/*
 * Routes a callback result to one of three targets chosen by mode, and the mode must match the
 * target's type or the casts fail. Mode 0 posts the index and a Boolean to a
 * FisheyeAutomationActivity's handler. Mode 1 sets the panorama CDR mode from a Boolean. Any other
 * mode takes a picked image File and stores it as a theme background in a
 * KzbEditorDialogFragment's model.
 */
package com.elreto.diplus.activity;

import android.net.Uri;

import com.elreto.diplus.R;
import com.elreto.diplus.display.theme.FontCache;
import com.elreto.diplus.ui.modern.setting.ModernAutomationSettingsDialogFragment;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;
import com.elreto.diplus.ui.theme.KzbEditorModel;

import java.io.File;
import java.util.function.Consumer;

public final class ResultConsumer implements Consumer {
   public final int index;
   public final int mode;
   public final Object target;

   public ResultConsumer(int index, int mode, Object target) {
      this.mode = mode;
      this.target = target;
      this.index = index;
   }

   public final void accept(Object result) {
      int mode = this.mode;
      Object target = this.target;
      switch(mode) {
      case 0:
         Boolean enabled = (Boolean)result;
         FisheyeAutomationActivity activity = (FisheyeAutomationActivity)target;
         activity.handler.post(new androidx.media3.common.util.b(activity, this.index, enabled, 2));
         break;
      case 1:
         // When checked, the mode becomes the index but at least 1 (index 0 gives 1, index 3 gives
         // 3), and unchecked gives 0.
         Boolean checked = (Boolean)result;
         ((ModernAutomationSettingsDialogFragment)target).activity.state.setPanoramaCdrMode(checked ? Math.max(1, this.index) : 0);
         break;
      default:
         KzbEditorDialogFragment fragment = (KzbEditorDialogFragment)target;
         int index = this.index;
         File file = (File)result;
         KzbEditorModel model = fragment.model;
         Uri uri = Uri.fromFile(file);
         // The result is ignored while the model is busy or has no document. The undo step is
         // recorded before the task changes anything.
         if (!model.busy && model.document != null) {
            model.recordUndo();
            // The picked image, scaled to fit the screen as PNG, becomes the background of the scope
            // (0 the main background, 1 and 2 a screen's image), kept in the file the saved draft
            // names (background-<sha256>.png), which the next opening of the theme reads back.
            model.runTask(() -> {
               byte[] png = model.importImage(uri).imageBytes;
               model.document.setScreenImage(index, png);
               String name = "background-" + FontCache.sha256Hex(png) + ".png";
               KzbEditorModel.writeFileAtomic(new File(model.themeDir, name), png);
               // Index 0 sets the main background, while indexes 1 and 2 go to backgroundNames[0]
               // and [1].
               if (index == 0) model.backgroundFile = name; else model.backgroundNames[index - 1] = name;
            }, R.string.theme_background_done, R.string.theme_image_error);
         }
      }
   }
}
