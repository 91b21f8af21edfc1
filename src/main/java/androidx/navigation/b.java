package androidx.navigation;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.elreto.diplus.R;
import com.elreto.diplus.ui.modern.usage.BatteryTemperatureDialogFragment;
import com.elreto.diplus.ui.modern.usage.ModernVehicleDataFragment;

import java.io.File;

import app.cpumonitor.CpuMonitorController;
import app.theme.editor.ColorPickerView;
import app.theme.editor.ThemeFileBrowser;

/**
 * App code (a kind-switch click listener that an optimizer placed in this library package), the
 * kind picking the action and the type of the target. 4: the floating CPU monitor's close button
 * hides the monitor; 10: the battery temperature card opens the
 * probe temperature dialog; 11: the live hero's button opens the field chooser (both find
 * their fragment from the clicked view, their holders being inner classes); 13: a colour field's
 * swatch opens the colour picker; 14: the map region dialog's "full screen" fills the four fields
 * (x, y, width, height) with the whole 1920x720 screen; 15: the file browser's "go" opens the
 * typed folder. The other kinds belong to the classes that post them.
 */
public final class b implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public b(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 4: {
                // The floating CPU monitor's close button hides the monitor (and stores that).
                ((CpuMonitorController.FloatingMonitorWindow) target).outer.setVisible(false);
                return;
            }
            case 10: {
                ModernVehicleDataFragment fragment = FragmentManager.findFragment(view);
                FragmentManager manager = fragment.getParentFragmentManager();
                if (manager.findFragmentByTag("battery_temperatures") == null) {
                    new BatteryTemperatureDialogFragment().show(manager, "battery_temperatures");
                }
                return;
            }
            case 11: {
                ModernVehicleDataFragment fragment = FragmentManager.findFragment(view);
                fragment.showCustomizeDialog();
                return;
            }
            case 13: {
                ColorPickerView picker = (ColorPickerView) target;
                int initial = picker.swatch.color;
                ColorPickerView.ColorPickerPanel panel = new ColorPickerView.ColorPickerPanel(picker.getContext(), initial);
                picker.dialog = new MaterialAlertDialogBuilder(picker.getContext())
                        .setTitle(R.string.theme_color_choose)
                        .setView(panel)
                        .setPositiveButton(android.R.string.ok, (dialog, which) ->
                                picker.hexInput.setText(ColorPickerView.toHexString(panel.color)))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                // Kind 26: the OK button follows whether the hex text is a valid colour.
                panel.onColorChanged = new app.audio.CallbackDispatcher(picker, 26);
                return;
            }
            case 14: {
                TextInputEditText[] fields = (TextInputEditText[]) target;
                int[] full = {0, 0, 1920, 720};
                for (int i = 0; i < fields.length && i < full.length; i++) {
                    fields[i].setText(Integer.toString(full[i]));
                }
                return;
            }
            case 15: {
                ThemeFileBrowser browser = (ThemeFileBrowser) target;
                String path = browser.pathInput.getText() == null ? "" : browser.pathInput.getText().toString().trim();
                if (!path.isEmpty()) {
                    browser.loadDirectory(new File(path));
                }
                return;
            }
            default:
                return;
        }
    }
}
