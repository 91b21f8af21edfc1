/*
 * File picker dialog for theme files, built entirely in code from a path field, a status message
 * and a list of directory entries. show() opens the dialog, hooks the Go button and starts loading
 * the default folder. loadDirectory clears the list and hands the listing to a single background
 * thread, tagged with a fresh request id. List clicks are handled by FileItemClickListener, which
 * is given the pick consumer, and dismissing the dialog triggers ReleaseOnDismissListener.
 */
package app.theme.editor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.elreto.diplus.R;

import app.cpumonitor.ReleaseOnDismissListener;
import app.support.ThemeItemFilter;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Predicate;

public final class ThemeFileBrowser {
  public final AlertDialog dialog;

  public final Context context;

  public final ListView fileList;

  public final Predicate<File> fileFilter;

  public final TextInputEditText pathInput;

  public final TextView messageView;

  public final int messageRes;
  public final boolean importMode;

  public File currentDir;

  public final File defaultDir;

  public boolean loading;

  /**
   * Holds the files of the current listing and is cleared at the start of every load.
   */
  public final ArrayList<File> entries =
          new ArrayList<>();

  /**
   * Incremented by each loadDirectory call, and the new value travels with the background task.
   */
  public int requestId;

  /**
   * Uses one worker thread, so directory loads run one at a time in the order requested.
   */
  public final ExecutorService executor = Executors.newSingleThreadExecutor();

  public final Handler mainHandler =
          new Handler(Looper.getMainLooper());

  public ThemeFileBrowser(Context context, final Consumer onPick, ThemeItemFilter themeItemFilter, int titleRes, int messageRes) {
    this.context = context;
    this.fileFilter = themeItemFilter;
    this.messageRes =
            messageRes;
    // The title decides the mode: only R.string.theme_import selects importMode and its default
    // folder.
    boolean z = titleRes == R.string.theme_import;
    this.importMode = z;
    File file = new File(AppUtils.rootDir);
    File file2 = new File(AppUtils.rootDir, "vandiplus");
    new File(context.getCacheDir(), "diplus/cache");
    new File(context.getCacheDir(), "diplus/logs");
    new File(AppUtils.rootDir, "vandiplus");
    File cacheDir = new File(file2, "cache");
    new File(cacheDir, "pano");
    new File(file2, "config");
    new File(file2, "roi");
    new File(file2, "realtime");
    new File(file2, "ai");
    new File(file2, "logs");
    new File(file2, "Recorder");
    new File(file2, "website");
    // Import mode opens rootDir/vandiplus/dizb/, and any other mode opens rootDir/vandiplus.
    this.defaultDir = z ? new File(file, "vandiplus/dizb/") : file2;
    // 16 dp in pixels. At density 2.0 this gives 32 px of padding, and the list gets a 384 px
    // minimum and a 640 px fixed height.
    int dpAsPixels = Math.round(context.getResources().getDisplayMetrics().density * 16.0f);
    LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setOrientation(1);
    linearLayout.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, 0);
    TextInputLayout textInputLayout = new TextInputLayout(context);
    textInputLayout.setHint(R.string.theme_file_path);
    TextInputEditText textInputEditText = new TextInputEditText(context);
    this.pathInput = textInputEditText;
    textInputEditText.setSingleLine(true);
    textInputLayout.addView(textInputEditText, new LinearLayout.LayoutParams(-1, -2));
    linearLayout.addView(textInputLayout);
    TextView textView = new TextView(context);
    this.messageView = textView;
    textView.setText(messageRes);
    linearLayout.addView(textView);
    ListView listView = new ListView(context);
    this.fileList = listView;
    listView.setMinimumHeight(dpAsPixels * 12);
    linearLayout.addView(listView, new LinearLayout.LayoutParams(-1, dpAsPixels * 20));
    // The Go button gets a null listener here and its real one in show().
    AlertDialog create = new MaterialAlertDialogBuilder(context).setTitle(titleRes)
            .setView(linearLayout)
            .setPositiveButton(R.string.theme_file_go, null)
            .setNegativeButton(R.string.theme_cancel, null)
            .create();
    this.dialog = create;
    create.setOnDismissListener(new ReleaseOnDismissListener(this, 4));
    listView.setOnItemClickListener(new FileItemClickListener(this,onPick));
  }

  public final void loadDirectory(File file) {
    int i = this.requestId + 1;
    this.requestId = i;
    this.entries.clear();
    this.fileList.setAdapter(null);
    // The list is emptied, disabled and given the busy message, so stale entries from the previous
    // folder cannot be tapped meanwhile.
    this.fileList.setEnabled(false);
    this.messageView.setText(R.string.theme_busy);
    this.executor.execute(new androidx.media3.common.util.b(this, file, i, 16));

  }

  public final void show() {
    this.dialog.show();
    // Buttons exist only after show(). A listener set directly on the button keeps the dialog from
    // closing on its own when Go is pressed.
    this.dialog.getButton(-1).setOnClickListener(new androidx.navigation.b(this, 15));
    loadDirectory(this.defaultDir);
  }
}
