// Stand-in for the FreeMind editor (host program): the open map's module, holding its view.
package freemind.view;

import freemind.view.mindmapview.MapView;

public class MapModule {
    private final MapView view;

    public MapModule(MapView view) {
        this.view = view;
    }

    public MapView getView() {
        return view;
    }
}
