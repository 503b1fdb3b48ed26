/*
 * Checks what the language manager does on a system whose locale has no translation: it settles on
 * US English, gives the English text for known keys and the key itself for unknown ones, and keeps
 * its strings when loading another language fails.
 */
package com.beldavia.freegemas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;

import org.junit.Test;

import java.lang.reflect.Constructor;
import java.util.Locale;

public class LanguagesManagerTest {

    @Test
    public void anUntranslatedLocaleFallsBackToEnglishAndUnknownKeysComeBackAsThemselves() throws Exception {
        // The manager is built with the headless backend's file handles in place, with no
        // application running.
        Gdx.files = new HeadlessFiles();
        Locale system = Locale.getDefault();
        // Italy is the default locale here so the manager starts from a locale it has to fall back
        // from; the finally block puts the system locale back for the tests that follow.
        Locale.setDefault(Locale.ITALY);
        try {
            // A fresh manager, as the first getInstance makes it on this system.
            Constructor<LanguagesManager> constructor = LanguagesManager.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            LanguagesManager lang = constructor.newInstance();

            assertEquals("en_US", lang.getLanguage());
            assertEquals("Yes", lang.getString("yes"));
            assertEquals("You have %s XP.\nThis theme needs %s XP.", lang.getString("msgNoEnoughXPForTheme"));
            assertEquals("noSuchKey", lang.getString("noSuchKey"));

            assertFalse(lang.loadLanguage("it_IT"));
            assertEquals("an unknown language keeps the strings", "Yes", lang.getString("yes"));
        } finally {
            Locale.setDefault(system);
        }
    }
}
