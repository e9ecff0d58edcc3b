/*
 * Looks up user-facing texts by key in the sellevo resource bundle, which is loaded once when the
 * class is first used.
 */
package sellevo.Localization;

import java.util.ResourceBundle;

public class LocalizationSupport {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("sellevo/Localization/sellevo");

    public static String message(String key) {
        return BUNDLE.getString(key);
    }
}
