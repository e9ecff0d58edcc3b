package sellevo;

import com.sun.net.httpserver.HttpServer;

import freemind.main.FreeMind;
import freemind.modes.MindMapNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import mindmapservice.MindMapWebService;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

/**
 * What the tests share: the web service stand-in, started once on a free port before the client
 * loads, with the preferences kept in a folder of their own, and the program's window on a map.
 */
public final class TestSupport {
    /**
     * Collects everything written to System.out once startWebService has redirected it. It is
     * never cleared, so text printed during an earlier test still counts for printed().
     */
    private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();
    /**
     * Stays null until the service has started, which is what makes startWebService run only once.
     * The service writes each posted map into this folder as <id>.mm.
     */
    public static File dataFolder;

    public static synchronized void startWebService() throws Exception {
        if (dataFolder != null) {
            return;
        }
        // Preferences go to a fresh temp folder, and this is set first, so the tests start with no
        // stored settings from other runs.
        System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
        dataFolder = Files.createTempDirectory("webservice").toFile();
        // Port 0 lets the system pick a free port, and the next line reads the real one back from
        // the server's address.
        HttpServer server = MindMapWebService.start(0, dataFolder);
        System.setProperty("sellevo.webservice", "http://localhost:" + server.getAddress().getPort() + "/rest/");
        // Swapped only after the server is up, with autoflush on, so later prints from the service
        // and the program land in OUTPUT.
        System.setOut(new PrintStream(OUTPUT, true));
    }

    /** Waits until the program or the web service stand-in has printed the text. */
    public static boolean printed(String text) throws InterruptedException {
        // Polls up to 200 times at 50 ms each, about ten seconds, then checks once more to give
        // the result.
        for (int i = 0; i < 200 && !OUTPUT.toString().contains(text); i++) {
            Thread.sleep(50);
        }
        return OUTPUT.toString().contains(text);
    }

    /** Closes the next message dialog that shows up; its message is the result. */
    public static Future<Object> closeNextMessage() {
        // Runs on a thread of its own, so the test can trigger the dialog and then call get(),
        // which blocks until one appears. With no dialog the loop does not end.
        return Executors.newSingleThreadExecutor().submit(() -> {
            while (true) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        // Assumes the first showing JDialog holds a JOptionPane as its first
                        // content component. Any other dialog makes the cast fail, and the Future
                        // completes with that exception.
                        JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                        // Disposal is left to the event thread, while the message is read here and
                        // returned at once.
                        SwingUtilities.invokeLater(window::dispose);
                        return pane.getMessage();
                    }
                }
                Thread.sleep(50);
            }
        });
    }

    /** The program's window on a map written from the given .mm text. */
    public static FreeMind openMap(String mindMap) throws Exception {
        // Called first so the sellevo.webservice property is set before the window and its panels
        // are built.
        startWebService();
        File file = File.createTempFile("map", ".mm");
        Files.write(file.toPath(), mindMap.getBytes(StandardCharsets.UTF_8));
        FreeMind frame = new FreeMind(file);
        frame.setVisible(true);
        return frame;
    }

    public static void select(FreeMind frame, MindMapNode node) throws Exception {
        // Runs on the event thread and waits for it. In the MindMapController stub, the selection
        // change calls onSelectHook of each registered listener. node.getPath() runs from the root
        // to the node, so the node must be in the map shown.
        SwingUtilities.invokeAndWait(() -> frame.getController().getMapModule().getView()
                .setSelectionPath(new TreePath(node.getPath())));
    }

    public static JMenuItem menuItem(FreeMind frame, Class<?> actionClass) {
        // Looks only in the bar's first menu and casts every entry to JMenuItem, so a separator
        // there would throw. The first item whose action is an instance of the class is returned.
        for (Component item : frame.getJMenuBar().getMenu(0).getMenuComponents()) {
            if (actionClass.isInstance(((JMenuItem) item).getAction())) {
                return (JMenuItem) item;
            }
        }
        throw new AssertionError(actionClass + " is in no menu");
    }

    public static List<String> childTexts(MindMapNode node) {
        List<String> texts = new ArrayList<String>();
        for (MindMapNode child : node.getChildren()) {
            texts.add(child.getText());
        }
        return texts;
    }

    /**
     * Depth-first, so each component comes before those inside it; the container itself is not
     * checked.
     */
    public static <T extends Component> List<T> components(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(components((Container) component, type));
            }
        }
        return found;
    }

    /** Writes a PDF whose outline has one item for each array: its first title, the others below it. */
    public static void writePdf(File file, String[]... chapters) throws Exception {
        try (PDDocument document = new PDDocument()) {
            // A PDF needs a page, and this blank one carries the outline.
            document.addPage(new PDPage());
            PDDocumentOutline outline = new PDDocumentOutline();
            // For example, ({"A","a1","a2"}, {"B"}) gives top items A, holding a1 and a2, and B,
            // holding none. An empty array fails at chapter[0].
            for (String[] chapter : chapters) {
                PDOutlineItem item = new PDOutlineItem();
                item.setTitle(chapter[0]);
                outline.addLast(item);
                for (int i = 1; i < chapter.length; i++) {
                    PDOutlineItem section = new PDOutlineItem();
                    section.setTitle(chapter[i]);
                    item.addLast(section);
                }
            }
            document.getDocumentCatalog().setDocumentOutline(outline);
            document.save(file);
        }
    }
}
