// Stand-in for the FreeMind editor (host program): the window that opens a map, offers the plug-in's
// commands in a menu and shows the recommendation panel at its side. It opens no browser.
package freemind.main;

import freemind.controller.Controller;
import freemind.modes.MindMapNode;
import freemind.modes.mindmapmode.MindMapController;
import freemind.modes.mindmapmode.MindMapMapModel;

import java.awt.BorderLayout;
import java.io.File;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;

import sellevo.Actions.ImportBookmarksAction;
import sellevo.Actions.UpdateMonitoringDirAction;
import sellevo.Gui.RecommenderPanel;
import sellevo.SciPloreUtils;

public class FreeMind extends JFrame implements FreeMindMain {
    private final JLabel status = new JLabel(" ");
    private final Controller controller;

    /** Opens the map file given, or a map with one root node when it is null. */
    public FreeMind(File mapFile) throws Exception {
        super("FreeMind");
        MindMapMapModel map = mapFile == null
                ? new MindMapMapModel(new MindMapNode("New Mindmap")) : MindMapMapModel.load(mapFile);
        controller = new Controller(this, map);
        MindMapController modeController = (MindMapController) controller.getModeController();

        JMenu tools = new JMenu("Tools");
        tools.add(new ImportBookmarksAction(modeController));
        tools.add(new UpdateMonitoringDirAction(modeController));
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(tools);
        setJMenuBar(menuBar);

        SciPloreUtils.RecommenderVisible = true;
        add(new JScrollPane(modeController.getView()), BorderLayout.CENTER);
        add(new RecommenderPanel(controller).getPanelMain(), BorderLayout.EAST);
        add(status, BorderLayout.SOUTH);
        setSize(900, 600);
    }

    public Controller getController() {
        return controller;
    }

    public JFrame getJFrame() {
        return this;
    }

    public void out(String message) {
        status.setText(message);
    }

    public void openDocument(URL url) {
        System.out.println("open document: " + url);
        out(url.toString());
    }

    public static void main(String[] args) throws Exception {
        FreeMind frame = new FreeMind(args.length > 0 ? new File(args[0]) : null);
        frame.setDefaultCloseOperation(EXIT_ON_CLOSE);
        frame.setVisible(true);
    }
}
