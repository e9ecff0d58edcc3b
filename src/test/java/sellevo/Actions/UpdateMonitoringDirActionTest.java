/*
 * Runs the monitored-directory update on a map whose node carries the dirmon path attribute and a
 * false subfolders attribute. The first update adds one node per file in sorted name order, with
 * PDF bookmarks and the matching BibTeX title. After one PDF is rewritten, a second update adds
 * only its new bookmark. A directory that does not exist ends the monitoring.
 */
package sellevo.Actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sellevo.TestSupport.childTexts;

import freemind.main.FreeMind;
import freemind.modes.MindMapNode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.Test;

import sellevo.Localization.LocalizationSupport;
import sellevo.Preferences.SellevoPreferences;
import sellevo.SciPloreUtils;
import sellevo.TestSupport;

public class UpdateMonitoringDirActionTest {

    /**
     * Takes the first child of the selected root and checks that it carries the monitored path, so
     * a map whose attribute failed to load stops the test here.
     */
    private static MindMapNode monitoredNode(FreeMind frame, File directory) throws Exception {
        MindMapNode node = frame.getController().getModeController().getSelected().getChildren().get(0);
        assertEquals(directory.getPath(), node.getAttribute(SciPloreUtils.SELLEVO_DIRMON_PATH));
        return node;
    }

    /**
     * With subfolders set to false, isImportSubfolder yields false and only the directory's own
     * files are read.
     */
    private static FreeMind openMonitoringMap(File directory) throws Exception {
        return TestSupport.openMap("<map><node TEXT=\"Root\"><node TEXT=\"papers\">"
                + "<attribute NAME=\"sellevo_dirmon_path\" VALUE=\"" + directory.getPath() + "\"/>"
                + "<attribute NAME=\"sellevo_dirmon_subfolders\" VALUE=\"false\"/></node></node></map>");
    }

    /** Runs the update as other callers do, and waits until its background task has ended. */
    private static void update(FreeMind frame, MindMapNode node) throws Exception {
        UpdateMonitoringDirAction action = (UpdateMonitoringDirAction)
                TestSupport.menuItem(frame, UpdateMonitoringDirAction.class).getAction();
        SwingUtilities.invokeAndWait(() -> action.performAction(node));
        // Waits on MonDirReadingActive, which ExecuteTask sets before starting the task and clears
        // in its listener once the done state arrives. The loop gives up after at most 400 polls
        // of 50 ms, about 20 seconds.
        for (int i = 0; i < 400 && SciPloreUtils.MonDirReadingActive; i++) {
            Thread.sleep(50);
        }
        // An empty invokeAndWait lets the events already queued on the event thread run before the
        // assertions read the map.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    public void newFilesAreAddedAndChangedPdfsGetTheirNewBookmarks() throws Exception {
        File directory = Files.createTempDirectory("monitored").toFile();
        File first = new File(directory, "a.pdf");
        File second = new File(directory, "b.pdf");
        TestSupport.writePdf(first, new String[] {"Methods", "Survey"});
        TestSupport.writePdf(second, new String[] {"Abstract"});
        Files.write(new File(directory, "notes.txt").toPath(), "notes".getBytes(StandardCharsets.UTF_8));
        File bibtex = File.createTempFile("library", ".bib");
        // The file field is in the description:path:type form, which BibTex.fileOf cuts down to
        // the path. This makes the entry's file equal a.pdf, so its title lands in
        // sellevo_reftitle.
        Files.write(bibtex.toPath(), ("@article{a, title = {A Study of Bookmarks}, file = {:" + first.getPath()
                + ":PDF}}\n").getBytes(StandardCharsets.UTF_8));
        TestSupport.startWebService();
        // ReadBibtexFile reads this key from the package's user preference node.
        Preferences.userNodeForPackage(SellevoPreferences.class).put("bibtexFile", bibtex.getPath());
        FreeMind frame = openMonitoringMap(directory);
        MindMapNode node = monitoredNode(frame, directory);

        update(frame, node);

        // notes.txt is listed as well, because getMonDirFilesFromDir takes every entry that is not
        // a directory.
        assertEquals(Arrays.asList("a.pdf", "b.pdf", "notes.txt"), childTexts(node));
        MindMapNode firstNode = node.getChildren().get(0);
        assertEquals("A Study of Bookmarks", firstNode.getAttribute("sellevo_reftitle"));
        // b.pdf has no BibTeX entry, so the loop in ImportBookmarksFromFile never sets the
        // attribute.
        assertNull(node.getChildren().get(1).getAttribute("sellevo_reftitle"));
        assertEquals(Arrays.asList("Methods"), childTexts(firstNode));
        assertEquals(Arrays.asList("Survey"), childTexts(firstNode.getChildren().get(0)));
        assertEquals(Arrays.asList("Abstract"), childTexts(node.getChildren().get(1)));
        // Event 2 is EVENT_READ_MON_DIR. Its data is expected to be 3 here, after three new files,
        // and 0 on the second run, when no file is new.
        assertTrue(TestSupport.printed("usage event 2 data 3 "));

        TestSupport.writePdf(second, new String[] {"Abstract"}, new String[] {"Conclusion"});
        // Moving the modification time a minute ahead makes b.pdf newer than its last import,
        // whatever the file system's timestamp resolution.
        assertTrue(second.setLastModified(System.currentTimeMillis() + 60000));
        update(frame, node);

        assertEquals(Arrays.asList("a.pdf", "b.pdf", "notes.txt"), childTexts(node));
        assertEquals(Arrays.asList("Methods"), childTexts(firstNode));
        // Abstract already exists as a link-less child, so only Conclusion is added next to it.
        assertEquals(Arrays.asList("Abstract", "Conclusion"), childTexts(node.getChildren().get(1)));
        assertTrue(TestSupport.printed("usage event 2 data 0 "));
        frame.dispose();
    }

    @Test
    public void aDirectoryThatIsGoneEndsTheMonitoring() throws Exception {
        // The gone folder is never created, so listing it yields nothing.
        File directory = new File(Files.createTempDirectory("monitored").toFile(), "gone");
        FreeMind frame = openMonitoringMap(directory);
        MindMapNode node = monitoredNode(frame, directory);
        Future<Object> message = TestSupport.closeNextMessage();

        update(frame, node);

        assertEquals(LocalizationSupport.message("sellevo_monitoringDir_dirNotFound"), message.get(10, TimeUnit.SECONDS));
        // Both monitoring attributes are expected to be removed from the node, as
        // RemoveMonitoringAttributes does.
        assertNull(node.getAttribute(SciPloreUtils.SELLEVO_DIRMON_PATH));
        assertNull(node.getAttribute(SciPloreUtils.SELLEVO_DIRMON_SUBFOLDERS));
        assertEquals(0, node.getChildCount());
        frame.dispose();
    }
}
