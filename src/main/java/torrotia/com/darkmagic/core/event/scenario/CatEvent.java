/*
 * Builds a scenario event from JSON and, when triggered, can damage the player, removes the agent
 * whose id matches catId from every basket that holds it, and records extra persistence ids. The
 * "damage" and "savePersistIds" keys are optional and default to zero and an empty set. "catId"
 * has no default, so a missing key fails in the constructor.
 */
package torrotia.com.darkmagic.core.event.scenario;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class CatEvent implements InteractorEvent {

        /**
         * Zero when "damage" is absent; trigger deals damage only when this is above zero.
         */
        private final Integer damage;
        private final String catId;
        private final Set<String> savePersistIds;

    public CatEvent(ObjectNode json) {
        this.damage = Optional.ofNullable(json.get("damage")).map(JsonNode::asInt).orElse(0);
        this.catId = json.get("catId").asText();
        // Each element of the "savePersistIds" array is read as text, and duplicates collapse into
        // one set entry. The node must be an array, or the cast throws ClassCastException.
        this.savePersistIds = Optional.ofNullable(json.get("savePersistIds")).map(node -> (ArrayNode) node).map(node -> StreamSupport.stream(node.spliterator(), false).map(JsonNode::asText).collect(Collectors.toSet())).orElse(Collections.emptySet());
    }

    @Override
        public void trigger(Interactor interactor) {

            if(damage > 0) {
                // Damage always comes from the north, wherever the cat or the interactor stands.
                Globals.logic.getPlayer().receiveDamage(CardinalDirection.N, Globals.logic.getBoard(), damage);
            }

            // remove the cat agent from the board and mark it as permanently destroyed
            Globals.logic.getBoard().getBoardData().getBaskets()
                    .filter(basket -> basket.getAgent().filter(agent -> agent.getId().equals(catId)).isPresent())
                    .forEach(basket -> basket.clearAgent().persistDestroyed());

            // Ids are recorded after the cat is removed; an empty set records nothing.
            savePersistIds.forEach(id -> Globals.persistService.addOther(id));
        }
}
