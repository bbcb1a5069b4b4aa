package torrotia.com.darkmagic.core.matter.agent.action.ai;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.ActionResolver;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.idle.IdleActionResolver;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

/**
 * Combines an active resolver and an idle resolver, asking the active one first and falling back
 * to the idle one only when it yields nothing. If neither produces an action, the brain enters a
 * pause. During the pause it returns empty until the decisionDelay ticker completes, then tries
 * both resolvers again on that same call. The pause flag and ticker persist between calls, so one
 * instance must serve one agent.
 */
public class CompositeBrain implements Brain {

    private final ControllableAgent agent;
    private final ActionResolver idleResolver;
    private final ActionResolver activeResolver;
    private final Ticker decisionDelay;

    /**
     * Set only when both resolvers came up empty; cleared when the delay ticker completes.
     */
    private boolean decisionPauseOn = false;

    public CompositeBrain(ControllableAgent agent, ActionResolver activeResolver) {
        this(agent, new IdleActionResolver(), activeResolver, 32);
    }

    public CompositeBrain(ControllableAgent agent, ActionResolver idleResolver, ActionResolver activeResolver) {
        this(agent, idleResolver, activeResolver, 32);
    }

    public CompositeBrain(ControllableAgent agent, ActionResolver idleResolver, ActionResolver activeResolver, int decisionDelay) {
        this.agent = agent;
        this.idleResolver = idleResolver;
        this.activeResolver = activeResolver;
        this.decisionDelay = new Ticker(decisionDelay);
    }

    /**
     * Used by Brain.fromJson through reflection. Both resolvers are built from their sub-objects,
     * and decisionDelay defaults to 32 when absent.
     */
    public CompositeBrain(ObjectNode json, ControllableAgent agent) {
        this.agent = agent;
        this.idleResolver = ActionResolver.fromJson(json.get("idleResolver"));
        this.activeResolver = ActionResolver.fromJson(json.get("activeResolver"));
        this.decisionDelay = new Ticker(Optional.ofNullable(json.get("decisionDelay")).map(JsonNode::asInt).orElse(32));
    }


    @Override
    public Optional<Action> nextDecision(Board board, Action.Status previousActionStatus) {
        // After no decision could be made, wait out the delay before trying again.
        if (decisionPauseOn) {
            // The flag stays on while the ticker has not completed, so every call made during the
            // pause returns empty without consulting the resolvers.
            decisionPauseOn = !decisionDelay.next();
            if (decisionPauseOn) {
                return Optional.empty();
            }
        }

        // The idle resolver runs only when the active one returns empty, so an attacking agent
        // never idles.
        Optional<Action> nextDecision = activeResolver.resolve(board, agent, previousActionStatus)
                .or(() -> idleResolver.resolve(board, agent, previousActionStatus));
        if (nextDecision.isPresent()){
            return nextDecision;
        }

        decisionPauseOn = true;
        return Optional.empty();
    }

}
