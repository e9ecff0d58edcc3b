package sellevo;

import freemind.controller.Controller;
import freemind.modes.MindMapNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.jbibtex.BibTeXEntry;
import org.jbibtex.BibTeXParser;
import org.jbibtex.Key;
import org.jbibtex.ParseException;
import org.jbibtex.Value;

import sellevo.Preferences.SellevoPreferences;

/**
 * A node that this plug-in adds to the map: a file node, or a bookmark of a PDF (without a path).
 */
public class BookmarkMindMapNode extends MindMapNode {

    public BookmarkMindMapNode(String path, String name, Controller controller) {
        super(name);
        setLink(path);
    }

    /** The entries of the user's BibTeX file; none when no file is set or it cannot be read. */
    public static List<BibTex> ReadBibtexFile() {
        List<BibTex> entries = new ArrayList<BibTex>();
        String path = SellevoPreferences.getBibtexFile();
        if (path == null) {
            return entries;
        }
        File bibtexFile = new File(path);
        // Read as UTF-8 whatever the platform charset; a missing file throws FileNotFoundException
        // and ends in the empty list.
        try (Reader reader = new InputStreamReader(new FileInputStream(bibtexFile), StandardCharsets.UTF_8)) {
            // Parsing finishes before any entry is added, so a parse error leaves the list empty,
            // never partial.
            for (BibTeXEntry entry : new BibTeXParser().parse(reader).getEntries().values()) {
                // Entries without a title or a file keep null there.
                entries.add(new BibTex(fieldOf(entry, BibTeXEntry.KEY_TITLE),
                        BibTex.fileOf(fieldOf(entry, new Key("file")), bibtexFile.getParentFile())));
            }
        } catch (IOException | ParseException e) {
            SciPloreUtils.logException(BookmarkMindMapNode.class.getName(), e, Level.WARNING);
        }
        return entries;
    }

    private static String fieldOf(BibTeXEntry entry, Key key) {
        Value value = entry.getField(key);
        // null when the entry lacks the field.
        return value == null ? null : value.toUserString();
    }
}
