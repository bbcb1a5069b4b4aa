/*
 * Gives a pointable board item a fixed string id, taken from the JSON "id" field when present and
 * otherwise from the supplied fallback.
 */
package torrotia.com.darkmagic.core.matter;

import torrotia.com.darkmagic.core.geometry.AbstractPointable;
import torrotia.com.darkmagic.core.geometry.Pointable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;
import java.util.Optional;

public abstract class AbstractIdPointable extends AbstractPointable implements Pointable, Identifiable {
    private final String id;

    /**
     * The fallback is null-checked only when the JSON has no "id" key, and an explicit JSON null
     * becomes the text "null".
     */
    protected AbstractIdPointable(ObjectNode json, String id) {
        this.id = Optional.ofNullable(json.get("id")).map(JsonNode::asText)
                .orElseGet(() -> Objects.requireNonNull(id));
    }

    protected AbstractIdPointable(String id) {
        this.id = Objects.requireNonNull(id);
    }

    @Override
    public String getId() {
        return id;
    }
}
