/*
 * Opens a map and selects a node, then expects the recommendation panel to show three paper titles
 * as HTML labels. The paper the map already links to is not among them. Clicking a title is
 * expected to open its link and send usage event 5.
 */
package sellevo.Gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import freemind.main.FreeMind;
import freemind.modes.MindMapNode;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import sellevo.TestSupport;

public class RecommenderPanelTest {

    /**
     * Paper titles are told apart from other labels by their HTML text. The tags are stripped
     * before the titles are compared.
     */
    private static List<JLabel> paperLabels(FreeMind frame) {
        return TestSupport.components(frame.getContentPane(), JLabel.class).stream()
                .filter(label -> label.getText() != null && label.getText().startsWith("<html>"))
                .collect(Collectors.toList());
    }

    @Test
    public void threePapersNotInTheMapAreShownForTheSelectedNode() throws Exception {
        File folder = Files.createTempDirectory("library").toFile();
        // The map links to this file, and its title is expected to be left out of the
        // recommendations.
        File paperInMap = new File(folder, "Research Paper Recommender Systems A Literature Survey.pdf");
        assertTrue(paperInMap.createNewFile());
        FreeMind frame = TestSupport.openMap("<map><node TEXT=\"Notes\"><node TEXT=\"survey\" LINK=\""
                + paperInMap.getPath() + "\"/><node TEXT=\"Research paper recommendations.pdf\"/></node></map>");
        MindMapNode topic = frame.getController().getModeController().getSelected().getChildren().get(1);
        // The sleep outlasts the three-second gap between recommendation requests that
        // SciPloreWebClientTest expects, so the request for the selected node is not turned away.
        Thread.sleep(3500);

        TestSupport.select(frame, topic);
        // Polls up to 200 times at 50 ms, about 10 seconds, until three labels appear.
        for (int i = 0; i < 200 && paperLabels(frame).size() < 3; i++) {
            Thread.sleep(50);
        }

        // A set is used because the order of the labels is not asserted.
        Set<String> shown = new HashSet<String>();
        for (JLabel label : paperLabels(frame)) {
            shown.add(label.getText().replaceAll("<[^>]*>", ""));
        }
        assertEquals(new HashSet<String>(Arrays.asList("Mind Maps as a Source for Research Paper Recommendations",
                "Citation Proximity Analysis for Research Paper Recommendations",
                "Evaluating Research Paper Recommender Systems Offline and Online")), shown);

        JLabel first = paperLabels(frame).get(0);
        // The click is dispatched on the event thread as a MOUSE_CLICKED event with a click count
        // of 1.
        SwingUtilities.invokeAndWait(() -> first.dispatchEvent(
                new MouseEvent(first, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        assertTrue(TestSupport.printed("open document: http://papers.example/"));
        // Event 5 is EVENT_RANDOM_RECOMMENDATION_CLICKED.
        assertTrue(TestSupport.printed("usage event 5 data "));
        frame.dispose();
    }
}
