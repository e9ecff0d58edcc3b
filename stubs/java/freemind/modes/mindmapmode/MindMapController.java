// Stand-in for the FreeMind editor (host program): the controller of the open map. Selecting a node in
// the view makes it the selection and calls onSelectHook of every registered listener.
package freemind.modes.mindmapmode;

import freemind.controller.Controller;
import freemind.main.FreeMindMain;
import freemind.modes.MindMapNode;
import freemind.modes.ModeController;
import freemind.view.mindmapview.MapView;
import freemind.view.mindmapview.NodeView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MindMapController implements ModeController {
    private final Controller controller;
    private final MindMapMapModel map;
    private final MapView view;
    private final List<NodeSelectionListener> listeners = new CopyOnWriteArrayList<NodeSelectionListener>();

    public MindMapController(Controller controller, MindMapMapModel map) {
        this.controller = controller;
        this.map = map;
        view = new MapView(map);
        view.addTreeSelectionListener(event -> {
            if (getSelected() != null) {
                for (NodeSelectionListener listener : listeners) {
                    listener.onSelectHook(getSelectedView());
                }
            }
        });
    }

    public MapView getView() {
        return view;
    }

    public MindMapNode getSelected() {
        return view.getSelected().getModel();
    }

    public NodeView getSelectedView() {
        return view.getSelected();
    }

    public FreeMindMain getFrame() {
        return controller.getFrame();
    }

    public MindMapNode getRootNode() {
        return (MindMapNode) map.getRoot();
    }

    public Controller getController() {
        return controller;
    }

    public void registerNodeSelectionListener(NodeSelectionListener listener) {
        listeners.add(listener);
    }

    /** Appends the node, with its children, under the parent; the view shows it when the parent is in the map. */
    public void paste(MindMapNode node, MindMapNode parent) {
        if (parent.getMap() == map) {
            map.insertNodeInto(node, parent, parent.getChildCount());
        } else {
            parent.add(node);
        }
    }
}
