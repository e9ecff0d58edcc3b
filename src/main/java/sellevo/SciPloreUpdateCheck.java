/*
 * Runs the start-up checks that migrate the stored preference and application version numbers and
 * decide which preference dialogs or error messages to show. checkForUpdate compares the versions
 * kept in SellevoPreferences against the SciPloreUtils constants and may validate stored
 * credentials through SciPloreWebClient. It then initializes the preferences and hands off to
 * SciPloreUtils for further checks.
 */
package sellevo;

import freemind.main.FreeMind;

import javax.swing.JOptionPane;

import sellevo.Gui.Preferences;
import sellevo.Localization.LocalizationSupport;
import sellevo.Preferences.SellevoPreferences;
import sellevo.Preferences.UserDataState;

public class SciPloreUpdateCheck {
    public SciPloreUpdateCheck() {
        super();
    }

    public static void checkForUpdate(final FreeMind frame) {
        // first start or reset user data: show the preferences on the privacy tab
        if (SellevoPreferences.getVersion() == -1.0 ||
            UserDataState.getCurrentState() == 0) {
            // Writing the current preference version here means the preference-version check below
            // does not open a second dialog on the same run.
            SellevoPreferences.setVersion(SciPloreUtils.APP_VERSION_Double);
            SellevoPreferences.setPrefVersion(SciPloreUtils.PREF_VERSION_Double);

            Preferences prefs = new Preferences(frame);
            prefs.activateFirstStart();
            prefs.selectTab(prefs.getPrivacyPanel());
            prefs.showPrefs(true);
        }

        if (SellevoPreferences.getPrefVersion() < SciPloreUtils.PREF_VERSION_Double) {
            SellevoPreferences.setPrefVersion(SciPloreUtils.PREF_VERSION_Double);
            final Preferences prefs = new Preferences(frame);
            prefs.showPrefs();
        }

        // Credentials are re-checked online only when backup is allowed and they were validated
        // before. Only VALID writes the version here, and only EXCEPTION reopens the preferences
        // after its message.
        if (SellevoPreferences.getVersion() < 0.6) {
            if (SellevoPreferences.getAllowBackup() && SellevoPreferences.getCredentialsValidated()) {
                SciPloreWebClient.ValidationState validation =
                    SciPloreWebClient.validateUserData(SellevoPreferences.getUserName(), SellevoPreferences.getPassword());
                if (validation == SciPloreWebClient.ValidationState.VALID) {
                    SellevoPreferences.setVersion(SciPloreUtils.APP_VERSION_Double);
                } else if (validation == SciPloreWebClient.ValidationState.EXCEPTION) {
                    JOptionPane.showMessageDialog(null, LocalizationSupport.message(
                            "an.unknown.error.occurred.during.validation.process.please.contact.with.detailed.information"),
                                                  LocalizationSupport.message("problem"), JOptionPane.ERROR_MESSAGE);
                    final Preferences prefs = new Preferences(frame);
                    prefs.showPrefs();
                } else if (validation == SciPloreWebClient.ValidationState.CONNECTION_PROBLEM) {
                    JOptionPane.showMessageDialog(null, LocalizationSupport.message(
                            "you.are.not.connected.to.the.internet.could.not.validate.your.credentials.please.establish.an.internet.connection"),
                                                  LocalizationSupport.message("problem"), JOptionPane.ERROR_MESSAGE);
                } else if (validation == SciPloreWebClient.ValidationState.SERVICE_DOWN) {
                    JOptionPane.showMessageDialog(null, LocalizationSupport.message(
                            "sciplore.web.service.is.currently.down.could.not.validate.your.credentials.please.try.again.later"),
                                                  LocalizationSupport.message("problem"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        // This runs after the credential check, so a stored 0.5 is still seen as 0.5 above.
        // Because the version is raised even when validation failed, that check is not repeated on
        // the next start.
        if (SellevoPreferences.getVersion() < SciPloreUtils.APP_VERSION_Double) {
            SellevoPreferences.setVersion(SciPloreUtils.APP_VERSION_Double);
        }

        // Initialization comes after every version write in this method.
        SellevoPreferences.init(frame);

        SciPloreUtils.checkForUpdate(frame);
        SciPloreUtils.checkStartCounter();
        SciPloreUtils.checkIrNotification();
    }
}
