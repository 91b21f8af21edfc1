/*
 * Routes an int to one of four targets, chosen by kind. Kind 0 passes it to an IntValueListener,
 * kind 1 appends it to a StringBuilder as a code point, kind 2 stores it in SharedPreferences, and
 * any other kind turns it into a KzbEditorModel status message. The target is held as Object and
 * cast on every call, so the target given to the constructor must match kind, or accept throws
 * ClassCastException.
 */
package com.elreto.diplus.host.persistent;

import android.content.SharedPreferences;

import trigger.IntValueListener;
import com.elreto.diplus.R;
import com.elreto.diplus.ui.modern.setting.ModernSystemSettingsDialogFragment;
import com.elreto.diplus.ui.theme.KzbEditorModel;

import java.util.function.IntConsumer;

public final class KindedIntConsumer implements IntConsumer {
    public final int kind;
    public final Object target;

    @Override // java.util.function.IntConsumer
    public final void accept(int i) {
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0:
                ((IntValueListener) obj).onValue(i);
                return;
            case 1:
                ((StringBuilder) obj).appendCodePoint(i);
                return;
            case 2:
                SharedPreferences sharedPreferences = (SharedPreferences) obj;
                ModernSystemSettingsDialogFragment.StatusPoller statusPoller = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
                // The int is stored as its decimal string under boot_type, so 3 becomes "3".
                // apply() writes it asynchronously.
                sharedPreferences.edit().putString("boot_type", String.valueOf(i)).apply();
                return;
            default:
                KzbEditorModel kzbEditorModel = (KzbEditorModel) obj;
                // Only 1, 2, 4 and 5 pick their own message. Any other value, such as 0 or 3,
                // keeps theme_upload_sending.
                int i2 = R.string.theme_upload_sending;
                if (i == 1) {
                    i2 = R.string.theme_upload_query;
                } else if (i == 2) {
                    i2 = R.string.theme_upload_pack;
                } else if (i == 4) {
                    i2 = R.string.theme_upload_template;
                } else if (i == 5) {
                    i2 = R.string.theme_upload_applying;
                }
                kzbEditorModel.statusResId = i2;
                // statusResId is assigned before notifyChanged so that observers read the new
                // message.
                kzbEditorModel.notifyChanged();
                return;
        }
    }

    public KindedIntConsumer(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
