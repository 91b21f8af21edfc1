/*
 * Stores Locale.FRANCE as Gson JSON in the preferences that onCreate reads, runs onCreate, and
 * expects French as the first configuration locale.
 */
package com.elreto.diplus;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void onCreateAppliesTheStoredLocale() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        Locale french = Locale.FRANCE;
        // commit writes synchronously, so the value is stored before onCreate reads it.
        app.getSharedPreferences("LOCALE_SP", 0).edit().putString("LOCALE_SP_KEY", new Gson().toJson(french)).commit();

        app.onCreate();

        assertEquals(french, app.getResources().getConfiguration().getLocales().get(0));
    }
}
