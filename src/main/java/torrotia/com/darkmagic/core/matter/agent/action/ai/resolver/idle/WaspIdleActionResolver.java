/*
 * Idle behaviour in which a Ticker decides when the agent moves one step. When the agent stands on
 * Water terrain, the move prefers a neighbouring cell whose terrain exists and is not Water.
 * Otherwise the direction is random.
 */
package torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.idle;

import torrotia.com.avivutil.RandomUtil;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.MoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.ActionResolver;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.terrain.custom.Water;
import torrotia.com.darkmagic.core.util.Ticker;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class WaspIdleActionResolver implements ActionResolver {
    /**
     * Built with 3 and owned by this instance. It decides when getIdleAction is used.
     */
    private final Ticker waitingTicker = new Ticker(3);

    @Override
    public Optional<Action> resolve(Board board, ControllableAgent agent, Action.Status previousActionStatus) {
        return waitingTicker.next(() -> {
        }, () -> getIdleAction(board, agent));
    }

    private MoveAction getIdleAction(Board board, ControllableAgent agent) {
        // getTerrain returns an Optional, so a cell with no terrain does not count as Water.
        if (board.getTerrain(agent.getPosition())
                .filter(t -> t instanceof Water)
                .isPresent()) {
            // A neighbour qualifies only if it has terrain that is not Water. Cells with no
            // terrain are left out because filtering an empty Optional stays empty.
            List<CardinalDirection> allowed = Arrays.stream(CardinalDirection.values())
                    .filter(dir -> {
                        Point2 pos = agent.getPosition().add(dir.dir);
                        return board.getTerrain(pos)
                                .filter(t -> !(t instanceof Water))
                                .isPresent();
                    })
                    .collect(Collectors.toList());
            // If no neighbour qualifies, the agent falls back to a random direction, which may
            // lead into more water.
            if (allowed.isEmpty()) {
                return getRandomMoveAction(board, agent);
            }
            // Each qualifying direction is equally likely. When exactly one neighbour qualifies,
            // that direction is always chosen.
            return agent.createMoveAction(allowed.get(RandomUtil.get().nextInt(allowed.size())));
        }
        return getRandomMoveAction(board, agent);
    }

    private MoveAction getRandomMoveAction(Board board, ControllableAgent agent) {
        return agent.createMoveAction(CardinalDirection.randomDirection());
    }
}
