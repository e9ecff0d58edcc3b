// Stand-in for the FreeMind editor (host program): the frame's services that the plug-in code calls.
package freemind.main;

import java.net.URL;

import javax.swing.JFrame;

public interface FreeMindMain {
    JFrame getJFrame();

    /** Shows a message in the status line. */
    void out(String message);

    void openDocument(URL url) throws Exception;
}
