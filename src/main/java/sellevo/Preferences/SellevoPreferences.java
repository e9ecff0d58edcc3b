package sellevo.Preferences;

import java.util.UUID;
import java.util.prefs.Preferences;

import sellevo.SciPloreWebClient;

/**
 * The user's settings, kept with java.util.prefs in the node of this package.
 */
public class SellevoPreferences {
    /**
     * Kept under the user node of package sellevo.Preferences; UserDataState reads it directly.
     */
    static final Preferences PREFERENCES = Preferences.userNodeForPackage(SellevoPreferences.class);
    private static final String ANONYMOUS_USER_NAME = "anonymousUserName";

    public static String getUserName() {
        return PREFERENCES.get("userName", null);
    }

    public static String getPassword() {
        return PREFERENCES.get("password", null);
    }

    public static String getAnonymousUserName() {
        return PREFERENCES.get(ANONYMOUS_USER_NAME, null);
    }

    public static boolean getAllowBackup() {
        // Both permissions stay off until the user sets them.
        return PREFERENCES.getBoolean("allowBackup", false);
    }

    public static boolean getAllowIRonMM() {
        return PREFERENCES.getBoolean("allowIRonMM", false);
    }

    public static void setCredentialsValidated(boolean validated) {
        PREFERENCES.putBoolean("credentialsValidated", validated);
    }

    /** The path of the user's BibTeX file, or null when none is set. */
    public static String getBibtexFile() {
        return PREFERENCES.get("bibtexFile", null);
    }

    /**
     * Without a stored anonymous user name, registers a random one with the web service and stores
     * it when the web service accepts it.
     */
    public static void createUUID() {
        if (getAnonymousUserName() == null) {
            String id = UUID.randomUUID().toString();
            // When the web service refuses the id, nothing is stored and the next call tries a new
            // one.
            if (SciPloreWebClient.createAnonymousUser(id)) {
                PREFERENCES.put(ANONYMOUS_USER_NAME, id);
            }
        }
    }
}
