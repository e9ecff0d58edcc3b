/*
 * Drives the bookmark import command through its menu item in an opened map. A node linked to a
 * PDF gets the PDF's outline as nested children. A node with no PDF link gets a message and no
 * children.
 */
package sellevo.Actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sellevo.TestSupport.childTexts;

import freemind.main.FreeMind;
import freemind.modes.MindMapNode;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

import sellevo.Localization.LocalizationSupport;
import sellevo.TestSupport;

public class ImportBookmarksActionTest {

    @Test
    public void theOutlineOfTheLinkedPdfBecomesChildNodesOnce() throws Exception {
        File pdf = File.createTempFile("paper", ".pdf");
        // The assertions below expect the first title of each array as a top-level bookmark and
        // the other titles as its children.
        TestSupport.writePdf(pdf, new String[] {"Introduction", "Motivation", "Outline"}, new String[] {"Results"});
        FreeMind frame = TestSupport.openMap("<map><node TEXT=\"Root\"><node TEXT=\"paper\" LINK=\""
                + pdf.getPath() + "\"/></node></map>");
        MindMapNode paper = frame.getController().getModeController().getSelected().getChildren().get(0);
        TestSupport.select(frame, paper);
        JMenuItem command = TestSupport.menuItem(frame, ImportBookmarksAction.class);

        // The command is clicked twice, and the assertions expect no duplicates. addBookmarks
        // reuses a link-less child with the same title instead of pasting a new one.
        SwingUtilities.invokeAndWait(command::doClick);
        SwingUtilities.invokeAndWait(command::doClick);

        assertEquals(Arrays.asList("Introduction", "Results"), childTexts(paper));
        assertEquals(Arrays.asList("Motivation", "Outline"), childTexts(paper.getChildren().get(0)));
        assertEquals(Collections.emptyList(), childTexts(paper.getChildren().get(1)));
        // Event 1 is EVENT_IMPORT_BOOKMARKS, and the PDF path is expected as its data.
        assertTrue(TestSupport.printed("usage event 1 data " + pdf.getPath() + " "));
        frame.dispose();
    }

    @Test
    public void aNodeWithoutPdfGetsAMessageAndNoChildren() throws Exception {
        FreeMind frame = TestSupport.openMap("<map><node TEXT=\"Root\"/></map>");
        MindMapNode root = frame.getController().getModeController().getSelected();
        // This is prepared before the click because showMessageDialog is modal, so invokeAndWait
        // returns only once that dialog is closed.
        Future<Object> message = TestSupport.closeNextMessage();

        SwingUtilities.invokeAndWait(TestSupport.menuItem(frame, ImportBookmarksAction.class)::doClick);

        assertEquals(LocalizationSupport.message("sellevo_import_noPdfLink"), message.get(10, TimeUnit.SECONDS));
        // importBookmarks returns before loading any PDF when the link is missing, so the root
        // keeps zero children.
        assertEquals(0, root.getChildCount());
        frame.dispose();
    }
}
