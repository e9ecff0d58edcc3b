package sellevo;

import freemind.controller.Controller;
import freemind.modes.MindMapNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SciPloreUtils {
    public static final String APP_ID = "sellevo";
    public static final String APP_VERSION_SHORT = "0.6";
    public static final String WEBSERVICE_APP_ID = "mindmap-webservice";
    public static final String WEBSERVICE_VERSION_SHORT = "1.0";

    // usage events sent to the web service
    public static final short EVENT_IMPORT_BOOKMARKS = 1;
    /**
     * The web service receives these numbers as the event type, so each must keep its value.
     */
    public static final short EVENT_READ_MON_DIR = 2;
    public static final short EVENT_MORE_INFO_RECOMM = 3;
    public static final short EVENT_RANDOM_RECOMMENDATION = 4;
    public static final short EVENT_RANDOM_RECOMMENDATION_CLICKED = 5;

    // node attributes of a monitored directory: its path, and whether its subfolders are read too
    public static final String SELLEVO_DIRMON_PATH = "sellevo_dirmon_path";
    public static final String SELLEVO_DIRMON_SUBFOLDERS = "sellevo_dirmon_subfolders";

    /** True while a monitored directory is being read. */
    public static boolean MonDirReadingActive = false;
    /** True while the recommendation panel is shown. */
    public static boolean RecommenderVisible = false;

    /** The text zipped as one entry, as the web service receives mind maps. */
    public static byte[] zip(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream finishes the entry and writes the zip directory, so the bytes are
        // taken only after the try block.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("mindmap.mm"));
            // Encoded as UTF-8 whatever the platform charset.
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // ByteArrayOutputStream does no real I/O, so this is not expected.
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public static String parseBoolean(boolean value) {
        // Gives "true" or "false", the form that Boolean.parseBoolean reads back.
        return Boolean.toString(value);
    }

    public static void log(String className, String message, Level level) {
        Logger.getLogger(className).log(level, message);
    }

    public static void logException(String className, Throwable exception, Level level) {
        // The exception's toString() is the message, with the stack trace attached.
        Logger.getLogger(className).log(level, exception.toString(), exception);
    }

    /** The local file that the node's link names, as a plain path or a file: URL; null for none. */
    public static File getFileFromLink(MindMapNode node) {
        String link = node.getLink();
        if (link == null || link.isEmpty()) {
            return null;
        }
        // A file: link must be a valid URI with spaces written as %20, else URI.create throws
        // IllegalArgumentException; "file:/papers/a%20b.pdf" gives /papers/a b.pdf.
        if (link.startsWith("file:")) {
            return new File(URI.create(link));
        }
        // any other scheme (http:, mailto:, ...) names no local file; "C:" is a drive, not a scheme
        return link.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? null : new File(link);
    }

    /** The node's link, or null when it has none. */
    public static String getLink(MindMapNode node, Controller controller) {
        String link = node.getLink();
        // An empty link counts as none.
        return link == null || link.isEmpty() ? null : link;
    }
}
