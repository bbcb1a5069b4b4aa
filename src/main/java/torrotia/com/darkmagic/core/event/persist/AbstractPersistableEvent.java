/*
 * Base for events whose firing passes three gates before the subclass's triggerInner runs: an
 * optional player-only restriction, a persisted once-only record under the event's id, and a
 * boolean condition read from the same JSON. When the persist settings mark the event as
 * non-repeating, its id is recorded only after triggerInner has run, so later triggers stop at the
 * persistence check.
 */
package torrotia.com.darkmagic.core.event.persist;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.event.bool.BoolExpression;
import torrotia.com.darkmagic.core.event.bool.Taut;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public abstract class AbstractPersistableEvent implements InteractorEvent {

    protected String id;
    private boolean repeat = true;
    private final boolean playerOnly;
    private final BoolExpression condition;
    

    public AbstractPersistableEvent(ObjectNode json) {
        this.playerOnly = Optional.ofNullable(json.get("playerOnly")).map(JsonNode::asBoolean).orElse(false);
        // A persist object must carry both id and repeat, since both are read unconditionally;
        // without a persist object, id stays null and repeat stays true.
        Optional.ofNullable(json.get("persist"))
                .map(p -> (ObjectNode) p)
                .ifPresent(p -> {
                    id = p.get("id").asText();
                    repeat = p.get("repeat").asBoolean();
                });
        this.condition = BoolExpression.fromJsonOrTaut(json);
    }

    /**
     * Used by code-built events: no player restriction and an always-true condition.
     */
    public AbstractPersistableEvent() {
        this.playerOnly = false;
        this.condition = new Taut();
    }

    @Override
    public final void trigger(Interactor interactor) {
        // Maybe this event should only be triggered by a player controlled interactor.
        if (this.playerOnly && !isPlayerControlled(interactor)) {
            return;
        }
        // Maybe this is not a repeat and it has already been triggered
        if (Globals.persistService.hasOther(id)) {
            return;
        }
        // Maybe the given condition is not true
        if (!condition.get()) {
            return;
        }
        triggerInner(interactor);
        // Add to not repeat
        if (!this.repeat) {
            Globals.persistService.addOther(id);
        }
    }

    public abstract void triggerInner(Interactor interactor);
    
}
