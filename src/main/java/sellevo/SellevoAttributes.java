package sellevo;

import java.util.Date;

/**
 * What a node of the map carries for this plug-in.
 */
public class SellevoAttributes {
    private final Date bookmarksUpdated;

    public SellevoAttributes(Date bookmarksUpdated) {
        // The Date is kept as given, not copied.
        this.bookmarksUpdated = bookmarksUpdated;
    }

    /** When the node's bookmarks were last updated. */
    public Date getBookmarksUpdated() {
        return bookmarksUpdated;
    }
}
