/*
 * Loads keyed dialog text from a per-language markdown file and serves each key's text as a list
 * of pages. The parser alternates between two modes. In key mode, a line starting with "$" sets
 * the key and "~~~" opens its body. In text mode, lines join into a page until a line starting
 * with "~" closes it, and "~~~" also closes the entry. Lines starting with "#" are skipped in both
 * modes. Unknown ids fall back to the id itself as a single page.
 */
package torrotia.com.darkmagic.core.dialog;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.core.util.DebugLog;
import torrotia.com.darkmagic.io.settings.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TextStore{

    private static final DebugLog log = DebugLog.create(TextStore.class);

    public static TextStore loadStore(String path, Settings.Language language) {

        try {
            // The file name is the path, an underscore, the language's string form, then ".md". A
            // missing file yields an empty store, and read errors become a RuntimeException.
            String fullPath = path + "_" + language + ".md";
            File file = new File(fullPath);
            if (!file.exists()) {
                log.debug(" No textual found for " + fullPath);
                return new TextStore();
            }

            try (BufferedReader reader = new BufferedReader(new FileReader(file, StandardCharsets.UTF_8))) {
                return new TextStore(parseFile(reader));
            }

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static HashMap<String, List<String>> parseFile(BufferedReader reader) throws IOException {
        HashMap<String, List<String>> entries = new HashMap<>();
        String line;
        boolean isKeyMode = true;

        String currKey = null;
        StringBuilder currText = new StringBuilder();

        // When true, the next text line is appended without a joining space. This holds at the
        // start of each page and after a line ending in a literal backslash-n.
        boolean forcedLineBreak = true;

        while ((line = reader.readLine()) != null) {
            if (line.startsWith("#")) {
                continue;
            }

            if (isKeyMode) {
                if (line.startsWith("$")) {
                    // The key keeps its leading "$". Only keys that already stored a page are in
                    // the map, so a key reused in a later block is rejected.
                    currKey = line.strip();
                    Require.isTrue(!entries.containsKey(currKey), "duplicate keys " + currKey);
                    continue;
                }
                // Any other line in key mode is ignored.
                if (line.startsWith("~~~")) {
                    isKeyMode = false;
                    forcedLineBreak = true;
                    currText = new StringBuilder();
                }
                continue;
            }

            if (line.startsWith("$")) {
                log.debug(" WARNING text = '%s'", line);
            }

            // "~" ends a page, "~~~" ends the whole entry
            if (line.startsWith("~")) {
                Objects.requireNonNull(currKey);
                Objects.requireNonNull(currText);
                // A page with no text fails, so "~" right after an opener or after another "~" is
                // rejected.
                Require.isTrue(currText.length() > 0);

                StringBuilder finalCurrText = currText;
                // Pages of one key are appended in file order.
                entries.compute(currKey, (k, v) -> {
                    if (v == null) {
                        v = new ArrayList<>();
                    }
                    v.add(finalCurrText.toString());
                    return v;
                });
                forcedLineBreak = true;

                if (line.startsWith("~~~")) {
                    isKeyMode = true;
                    continue;
                }
                currText = new StringBuilder();
                continue;
            }

            line = line.stripTrailing();
            if (!forcedLineBreak) {
                currText.append(" ");
            }
            // The lines "Hi\n" (written as a literal backslash-n) and "there" become "Hi", a real
            // newline, then "there", with no space. The lines "Hi" and "there" become "Hi there".
            forcedLineBreak = line.endsWith("\\n");
            line = line.replace("\\n", "\n");

            currText.append(line);
        }

        return entries;
    }


    private final Map<String, List<String>> texts;

    public TextStore() {
        texts = new HashMap<>();
    }

    private TextStore(Map<String, List<String>> texts) {
        this.texts = texts;
    }

    public List<String> get(String id) {
        final var text = texts.get(id);
        if (text == null) {
            log.debug("mising text for id " + id);
            // A missing id returns the id itself as the only page, so the gap shows on screen
            // instead of failing.
            return Collections.singletonList(id);
        }
        return text;
    }
}
