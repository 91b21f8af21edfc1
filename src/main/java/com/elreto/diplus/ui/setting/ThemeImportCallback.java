/*
 * Serves two unrelated callbacks through the same untyped fields, whose meaning depends on which
 * constructor built the object. Built with a dialog, it is a fragment-result listener that takes a
 * numeric result, passes it to an IntConsumer and updates a button. Built with a KzbEditorModel,
 * its run reads image bytes from a content URI and stores them in the model's document.
 */
package com.elreto.diplus.ui.setting;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentResultListener;

import com.google.android.material.button.MaterialButton;
import com.elreto.diplus.R;
import com.elreto.diplus.display.theme.DiPlusTheme;
import com.elreto.diplus.display.theme.ThemeArchive;
import com.elreto.diplus.ui.theme.KzbEditorModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.IntConsumer;

public final class ThemeImportCallback implements FragmentResultListener, KzbEditorModel.ThrowingTask {
	/**
	 * Holds the dialog in the listener role or the editor model in the task role. The next two
	 * fields are reused in the same way: setter or URI, and button or theme component.
	 */
	public final Object target;
	public final Object consumer;
	public final Object button;
	public final String name;
	public final int index;

	@Override
	public final void onFragmentResult(String s, Bundle bundle) {
		InstrumentProjectionSettingsDialog dialog = (InstrumentProjectionSettingsDialog) target;
		IntConsumer setter = (IntConsumer) consumer;
		MaterialButton button = (MaterialButton) this.button;
		double value = bundle.getDouble("value");
		// Negative values, values above Integer.MAX_VALUE and values with a fraction are rejected
		// before the int cast. For example, 2.5 differs from rint(2.5) = 2.0 and is rejected,
		// while 300.0 passes and becomes 300.
		if (value < 0 || value > Integer.MAX_VALUE || value != Math.rint(value)) {
			Toast.makeText(dialog.requireContext(), R.string.instrument_invalid, Toast.LENGTH_LONG).show();
			return;
		}
		try {
			int intValue = (int) value;
			// If the setter throws, the button's text and listener stay as they were and the toast
			// is shown.
			setter.accept(intValue);
			button.setText(Integer.toString(intValue));
			// The button's listener is replaced with one built from the accepted value.
			button.setOnClickListener(new OpenNumberInputClickListener(dialog, name, index, value));
		} catch (RuntimeException e) {
			Toast.makeText(dialog.requireContext(), R.string.instrument_invalid, Toast.LENGTH_LONG).show();
		}
	}


	@Override
	public final void run() throws IOException {
		KzbEditorModel model = (KzbEditorModel) target;
		Uri uri = (Uri) consumer;
		DiPlusTheme.ThemeComponent element = (DiPlusTheme.ThemeComponent) button;
		byte[] image;
		// A missing document or image name fails with an IOException before any stream is opened.
		if (model.document == null || this.name == null) {
			throw new IOException();
		}
		InputStream in = model.getApplication().getContentResolver().openInputStream(uri);
		try {
			if (in == null) {
				throw new IOException();
			}
			image = ThemeArchive.readStream(in);
			// With a non-zero index and a component, the bytes become that component's appearance
			// image. Otherwise they are stored under the name as a plain image.
			if (index != 0 && element != null) {
				model.document.setAppearanceImage(element, index, this.name, image);
			} else {
				model.document.putImage(this.name, image);
			}
		} catch (Throwable e) {
			// On any failure the stream is closed, any close error is attached as suppressed, and
			// the original error is rethrown. On success the stream is closed after the store.
			if (in != null) {
				try {
					in.close();
				} catch (Throwable e2) {
					e.addSuppressed(e2);
				}
			}
			throw e;
		}
		in.close();
	}


	/**
	 * The int parameter is kept in index and later passed on to the number-input listener.
	 */
	public ThemeImportCallback(InstrumentProjectionSettingsDialog dialog, DpiConsumer setter, MaterialButton button, String name, int targetWidth) {
		this.target = dialog;
		this.consumer = setter;
		this.button = button;
		this.name = name;
		this.index = targetWidth;
	}

	public ThemeImportCallback(KzbEditorModel model, String name, Uri uri, int index, DiPlusTheme.ThemeComponent element) {
		this.target = model;
		this.name = name;
		this.consumer = uri;
		this.index = index;
		this.button = element;
	}
}
