package sellevo.Preferences;

/**
 * The user data chosen: 0 = none yet, 1 = registered user, 2 = anonymous user.
 */
public class UserDataState {
    public static int getCurrentState() {
        // 0 until a choice is stored.
        return SellevoPreferences.PREFERENCES.getInt("userDataState", 0);
    }
}
