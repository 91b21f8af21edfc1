package com.elreto.diplus.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.elreto.diplus.R;

/**
 * A preference that shows an image under its title, such as the QR code of a connection key. The
 * owner sets image and calls notifyChanged; a null image hides the picture.
 */
public class ImagePreference extends Preference {

    public Bitmap image;

    public ImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_image);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ImageView view = (ImageView) holder.findViewById(R.id.preference_image);
        if (view != null) {
            view.setImageBitmap(image);
            view.setVisibility(image == null ? View.GONE : View.VISIBLE);
        }
    }

    /** Redraws the preference after image changed. */
    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }
}
