// Stand-in for the FreeMind editor (host program): the controller of the one open map.
package freemind.controller;

import freemind.main.FreeMindMain;
import freemind.modes.ModeController;
import freemind.modes.mindmapmode.MindMapController;
import freemind.modes.mindmapmode.MindMapMapModel;
import freemind.view.MapModule;

import java.net.URL;

public class Controller {
    private final FreeMindMain frame;
    private final MindMapController modeController;

    public Controller(FreeMindMain frame, MindMapMapModel map) {
        this.frame = frame;
        modeController = new MindMapController(this, map);
    }

    public FreeMindMain getFrame() {
        return frame;
    }

    /** A resource from the class path. */
    public URL getResource(String name) {
        return getClass().getClassLoader().getResource(name);
    }

    public ModeController getModeController() {
        return modeController;
    }

    public MapModule getMapModule() {
        return new MapModule(modeController.getView());
    }
}
