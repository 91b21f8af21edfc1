/*
 * Static helpers for unrelated settings chores: attaching listeners to data objects and then
 * firing a change notification, running a fixed batch of SQL statements, binding a theme-editor
 * button, and a whitespace check. It also returns fixed one-element iterators of a coroutine
 * exception pre-handler and a main-dispatcher factory.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.Context;

import com.google.android.material.button.MaterialButton;
import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataLT;
import com.elreto.diplus.safe.DiplusBYDDataListenerProxy;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;
import app.byd.IntValueNotifier;
import app.byd.LightStateListener2;
import app.byd.UnregisterListenerTask;
import app.dvr.config.DvrSettings;
import app.theme.editor.ThemeEditorClickListener;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

public final class ModernSettingsHelpers {
    public static BooleanSettingConsumer newCallback(final DvrSettings settings, final DvrSettings newSettings, final int type) {
        // Only settings is null-checked; the consumer itself is built from newSettings and type
        // alone.
        Objects.requireNonNull(settings);
        return new BooleanSettingConsumer(newSettings, type);
    }

    public static void configureLt(final int a, final int b, final DiplusBYDDataLT diplusBYDDataLT, final int c) {
        // The listener is installed before notifyChange(c), so it is already in place when the
        // change is signaled.
        diplusBYDDataLT.setListener(new IntValueNotifier(a, b));
        diplusBYDDataLT.notifyChange(c);
    }

    public static void configureListenerProxy(final int a, final int b, final DiplusBYDDataListenerProxy diplusBYDDataListenerProxy, final int c) {
        diplusBYDDataListenerProxy.setListener(new IntValueNotifier(a, b));
        diplusBYDDataListenerProxy.notifyChange(c);
    }

    public static void executeStatements(final androidx.sqlite.db.SupportSQLiteDatabase supportSQLiteDatabase, final String string, final String string2, final String string3, final String string4) {
        // Statements run one at a time in argument order, with no transaction here; if one throws,
        // the later ones are not run.
        supportSQLiteDatabase.execSQL(string);
        supportSQLiteDatabase.execSQL(string2);
        supportSQLiteDatabase.execSQL(string3);
        supportSQLiteDatabase.execSQL(string4);
    }

    public static void startApi(final DiplusBYDDataByApi listenerProxy, final Context context, final int a) {
        SafeRunner.runQuietly(new UnregisterListenerTask(listenerProxy, context, a));
    }

    public static void setupLt(final DiplusBYDDataLT diplusBYDDataLT, final int a, final int b) {
        // Unlike configureLt, the listener here is given the data object itself plus a, and b is
        // the value notified.
        diplusBYDDataLT.setListener(new LightStateListener2(diplusBYDDataLT, a));
        diplusBYDDataLT.notifyChange(b);
    }

    public static void bindButtonClick(final KzbEditorDialogFragment dialogFragment, final int a, final MaterialButton materialButton) {
        materialButton.setOnClickListener(new ThemeEditorClickListener(dialogFragment, a));
    }

    public static Iterator<CoroutineExceptionHandler> loadExceptionPreHandlers() {
        try {
            // Returns a fixed one-element iterator. A failure while constructing it is rethrown as
            // ServiceConfigurationError, the same error type ServiceLoader raises for a bad
            // provider.
            return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
        }
        catch (Throwable t) {
            throw new ServiceConfigurationError(t.getMessage(), t);
        }
    }

    /**
     * Walks code points rather than chars, so a surrogate pair is checked as one character. An
     * empty string returns true, and null throws NullPointerException. Example: space, tab and
     * newline give true, while " a" returns false at index 1.
     */
    public static boolean isBlank(String charSequence) {
        int length;
        int codePoint;
        for (int i = 0; i < (length = charSequence.length()); i += Character.charCount(codePoint)) {
            codePoint = charSequence.codePointAt(i);
            if (!Character.isWhitespace(codePoint)) {
                return false;
            }
        }
        return true;
    }

    public static Iterator<MainDispatcherFactory> loadDispatcherFactories() {
        try {
            // Same pattern as loadExceptionPreHandlers, yielding the Android main-dispatcher
            // factory.
            return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        }
        catch (Throwable t) {
            throw new ServiceConfigurationError(t.getMessage(), t);
        }
    }
}
