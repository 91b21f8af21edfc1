package app.calverel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Base64;
import android.widget.CalendarView;

import app.handlers.DispatchTask;
import app.instrument.DisplaySourceRegistry;
import app.instrument.InstrumentActionHandler;
import app.theme.editor.BodyworkListener;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.cmd.Condition;
import com.elreto.diplus.databinding.FragmentModernShellBinding;
import com.elreto.diplus.databinding.FragmentPlayerBinding;
import com.elreto.diplus.display.theme.DiPlusTheme;
import com.elreto.diplus.host.persistent.RemoteAudioController;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.service.ServiceContext;
import com.elreto.diplus.ui.modern.ModernShellFragment;
import com.elreto.diplus.ui.modern.setting.ModernSystemSettingsDialogFragment;
import com.elreto.diplus.ui.modern.video.VideoAdapter;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;
import com.elreto.diplus.ui.theme.KzbEditorModel;
import com.elreto.diplus.ui.video.PlayerFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * A single Consumer type for many callbacks. What first and second hold depends on caseId, and a
 * mismatch fails at the casts.
 */
public final class DispatchConsumer implements Consumer {
	public final int caseId;

	public final Object first;
	public final Object second;


	public DispatchConsumer(int caseId, Object first, Object second) {
		super();
		this.caseId = caseId;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void accept(Object value) {
		switch(this.caseId) {
			case 0: {
				CdrRecorderController recorder = (CdrRecorderController) this.first;
				ServiceContext service = (ServiceContext) this.second;
				// A ready encoder resets the idle timer, except after the recorder is stopped.
				if (!recorder.stopped) {
					((P2000Service) service).resetIdleTimer(0L);
				}
				return;
			}
			case 1:
				Condition.appendItem((StringBuilder) this.first, (String) this.second, (Condition.Item) value);
				return;
			case 2: {
				Activity activity = (Activity) this.first;
				Consumer callback = (Consumer) this.second;
				Boolean granted = (Boolean) value;
				// The permission result is handled on the UI thread.
				activity.runOnUiThread(new androidx.camera.core.processing.a(granted, 17, activity, callback));
				return;
			}
			case 3: {
				DisplaySourceRegistry registry = (DisplaySourceRegistry) this.first;
				InstrumentActionHandler handler = (InstrumentActionHandler) this.second;
				Rect rect = (Rect) value;
				androidx.camera.core.processing.a task = new androidx.camera.core.processing.a(registry, 18, handler, rect);
				// The rect is processed on the registry's worker, not on the calling thread.
				registry.worker.submit(task);
				return;
			}
			case 4: {
				RemoteAudioController controller = (RemoteAudioController) this.first;
				RemoteAudioController.AudioSession session = (RemoteAudioController.AudioSession) this.second;
				Throwable error = (Throwable) value;
				controller.mainHandler.post(new androidx.camera.core.processing.a(controller, 20, session, error));
				return;
			}
			case 5: {
				ModernShellFragment fragment = (ModernShellFragment) this.first;
				NaviActivity activity = (NaviActivity) this.second;
				FragmentModernShellBinding binding = fragment.binding;
				// binding is null once the view is gone, so the posted work is skipped.
				if (binding != null) {
					DispatchTask task = new DispatchTask(4, fragment, activity);
					binding.root.post(task);
				}
				return;
			}
			case 6: {
				ModernSystemSettingsDialogFragment fragment = (ModernSystemSettingsDialogFragment) this.first;
				String packageName = (String) this.second;
				Boolean install = (Boolean) value;
				// NO_WRAP keeps the command on one line. true re-installs
				// an existing package. false uninstalls it for user 0 while keeping its data.
				String command = Base64.encodeToString((install.booleanValue()
						? new StringBuilder("cmd package install-existing ")
						: new StringBuilder("pm uninstall -k --user 0 ")).append(packageName).toString()
						.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
				fragment.activity.lookup("\u8fea\u52a0\u6267\u884cSHELL[" + command + "]");
				return;
			}
			case 7: {
				VideoAdapter.VideoViewHolder holder = (VideoAdapter.VideoViewHolder) this.first;
				String path = (String) this.second;
				Bitmap bitmap = (Bitmap) value;
				// The pending load is cleared even when the result turns out to be stale.
				holder.loadTask = null;
				// The holder may have been rebound to another path. The bitmap is applied only if
				// the path still matches and the adapter is visible.
				if (path.equals(holder.boundPath)) {
					VideoAdapter adapter = holder.adapter;
					if (adapter.boundHolders.contains(holder) && adapter.loadingEnabled) {
						holder.thumbnailLoaded = true;
						holder.binding.videoThumbnailImageView.setImageBitmap(bitmap);
					}
				}
				return;
			}
			case 8: {
				KzbEditorDialogFragment fragment = (KzbEditorDialogFragment) this.first;
				String token = (String) this.second;
				File file = (File) value;
				// A null token imports the file as a new layer. Otherwise the image under that
				// token is replaced.
				if (token == null) {
					KzbEditorModel model = fragment.model;
					Uri uri = Uri.fromFile(file);
					// Nothing happens while the model is busy or has no document. A snapshot is
					// taken before the change.
					if (!model.busy && model.document != null) {
						model.recordUndo();
						model.runTask(new BodyworkListener(model, uri, 0), 0, R.string.theme_layer_failed);
					}
				} else {
					KzbEditorModel model = fragment.model;
					Uri uri = Uri.fromFile(file);
					if (!model.busy && model.document != null) {
						model.recordUndo();
						model.runTask(new androidx.camera.core.processing.j_2(model, 16, token, uri), R.string.theme_image_done,
								R.string.theme_image_error);
					}
				}
				return;
			}
			case 9: {
				KzbEditorDialogFragment fragment = (KzbEditorDialogFragment) this.first;
				DiPlusTheme.ThemeComponent component = (DiPlusTheme.ThemeComponent) this.second;
				File file = (File) value;
				DiPlusTheme document = fragment.model.document;
				// The component must still belong to the current document, and only text-edited
				// components are saved.
				if (document != null && document.components.contains(component)) {
					KzbEditorModel model = fragment.model;
					Uri uri = Uri.fromFile(file);
					if (!model.busy && model.document != null && component != null && component.textEdited) {
						model.runTask(new androidx.camera.core.processing.j_2(model, 15, uri, component), R.string.theme_saved,
								R.string.theme_failed);
					}
				}
				return;
			}
			// Handles every caseId not listed above.
			default: {
				PlayerFragment fragment = (PlayerFragment) this.first;
				CalendarView.OnDateChangeListener listener = (PlayerFragment.DateChangeListener) this.second;
				FragmentPlayerBinding binding = fragment.binding;
				if (binding != null) {
					DispatchTask task = new DispatchTask(29, fragment, listener);
					binding.root.post(task);
				}
				return;
			}
		}
	}
}
