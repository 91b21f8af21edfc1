/*
 * Forwards each text change in the action-picker search field to the filter task, which re-runs
 * the list filter; the before and after callbacks do nothing.
 */
package com.elreto.diplus.ui.modern.setting;

import android.text.Editable;
import android.text.TextWatcher;

public final class SearchWatcher implements TextWatcher {
    public final Runnable onChange;

    public SearchWatcher(KeyControlsFilterTask onChange) {
        this.onChange = onChange;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        onChange.run();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
