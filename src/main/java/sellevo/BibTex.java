package sellevo;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One entry of the user's BibTeX file: its title and the file it names.
 */
public class BibTex {
    // the file field in its "description:path:type" form, e.g. ":/papers/a.pdf:PDF"
    private static final Pattern TYPED_FILE = Pattern.compile("[^:]*:(.*):[A-Za-z]+");

    private final String title;
    private final File file;

    public BibTex(String title, File file) {
        this.title = title;
        this.file = file;
    }

    public String getTitle() {
        return title;
    }

    /** The file of the entry, or null when it names none. */
    public File getFile() {
        return file;
    }

    /** The file that a file field names, relative paths taken from the BibTeX file's folder. */
    static File fileOf(String field, File folder) {
        if (field == null || field.isEmpty()) {
            return null;
        }
        // The greedy group keeps colons inside the path: ":C:\papers\a.pdf:PDF" gives
        // "C:\papers\a.pdf". A field without a type is taken as the path itself.
        Matcher typed = TYPED_FILE.matcher(field);
        File file = new File(typed.matches() ? typed.group(1) : field);
        // With a null folder, as for a bare file name, the path stays relative.
        return file.isAbsolute() ? file : new File(folder, file.getPath());
    }
}
