/*
 * Keeps agents grouped by team and keyed by id, so registering an agent whose id is already on its
 * team replaces the earlier one. Team queries see only agents that currently have a position. The
 * closest-agent search runs on top of that filtered stream.
 */
package torrotia.com.darkmagic.core.board;

import torrotia.com.avivutil.Require;
import torrotia.com.avivutil.Tuple;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.Team;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class Rooster {

    /**
     * team -> (agent id -> agent)
     */
    private final Map<Team, Map<String, Agent>> teams = new EnumMap<>(Team.class);

    public void registerAgent(Agent agent) {
        teams.computeIfAbsent(agent.getTeam(), k -> new HashMap<>()).put(agent.getId(), agent);
    }

    public void unregisterAgent(Agent agent) {
        // The agent must already be registered. If its team never had an agent, get returns null
        // and the remove call throws.
        Require.notNull(teams.get(agent.getTeam()).remove(agent.getId()));
    }

    public Stream<Agent> getTeam(Team team) {
        // An unknown team yields an empty stream rather than null. Agents with a null position are
        // filtered out, so they are never measured.
        return teams.getOrDefault(team, new HashMap<>()).values().stream()
                .filter(a -> a.getPosition() != null);
    }

    public Optional<Agent> getClosestWithinRange(Team team, Point2 position, int maxDistance) {
        // An agent exactly maxDistance away still counts, since the filter uses <=. If no
        // positioned agent is in range, the result is empty.
        return getTeam(team).map(a -> Tuple.of(Point2.euclideanDistance(position, a.getPosition()), a))
                .filter(t -> t.a <= maxDistance)
                .min(Comparator.comparingInt(t -> t.a)).map(t -> t.b);
    }
}
