package com.elreto.diplus.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.elreto.diplus.R;

/**
 * A preference row with a second button at its end: the row's click goes to the preference's own
 * listener, the button's to secondaryClickListener.
 */
public class DualButtonPreference extends Preference {
    public View.OnClickListener secondaryClickListener;

    public DualButtonPreference(Context context) {
        this(context, null);
    }

    public DualButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_dual_button_widget);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View button = holder.findViewById(R.id.secondaryButton);
        if (button != null) {
            button.setOnClickListener(secondaryClickListener);
            button.setVisibility(secondaryClickListener != null ? View.VISIBLE : View.GONE);
        }
    }
}
