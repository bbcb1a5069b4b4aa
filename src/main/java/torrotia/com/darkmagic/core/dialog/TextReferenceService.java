/*
 * Forwards lookups to a replaceable TextStore; the initial store is empty, so every lookup echoes
 * its id.
 */
package torrotia.com.darkmagic.core.dialog;

import java.util.List;

public class TextReferenceService {

    private TextStore textStore = new TextStore();

    public List<String> get(String id) {
        return textStore.get(id);
    }

    public void setStore(TextStore textStore) {
        this.textStore = textStore;
    }
}
