/*
 * Pairs portals on one board by a shared id. When a player-controlled agent steps on one portal,
 * it is placed at its twin's position plus an optional translate. destination is not read from
 * JSON but filled during afterBoardInit. The first portal to run that step links every portal on
 * the board at once, so the rest see a non-null destination and skip. Each id must occur an even
 * number of times, or linking throws.
 */
package torrotia.com.darkmagic.core.event.map;

import torrotia.com.avivutil.Tuple;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.event.SpatialEvent;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class Local2WayPortalEvent implements InteractorEvent {

	private final String id;
	/**
	 * link sets this field, so trigger relies on afterBoardInit having run first.
	 */
	private Point2 destination;
	private final CardinalDirection playerDirection;
	private final Point2 playerTranslate;

	public Local2WayPortalEvent(ObjectNode json) {
		id = json.get("id").textValue();

		playerDirection = Optional.ofNullable(json.get("playerDirection")).map(dir -> CardinalDirection.valueOf(dir.asText())).orElse(null);
		// translate defaults to zero, so the agent lands exactly on the twin portal.
		playerTranslate = Optional.ofNullable(json.get("translate")).map(p -> new Point2((ObjectNode) p)).orElse(Point2.zero());
	}

	@Override
	public void trigger(Interactor interactor) {
		if (!isPlayerControlled(interactor)) {
			return;
		}

		Agent agent = (Agent) interactor;

		Globals.logic.getBoard().clearAgent(agent);
		Globals.logic.getBoard().setAgent(agent, destination.add(playerTranslate));

		if (playerDirection != null) {
			agent.setCurrentDirection(playerDirection);
		}
	}

	@Override
	public void afterBoardInit(Board board, Point2 position) {
		if (destination != null) {
			return;
		}

		linkAllPortals(board);
	}

	private void linkAllPortals(Board board) {
		List<Tuple<Point2, Local2WayPortalEvent>> portals = board.getBoardData().getBaskets()
				.map(Basket::getEvent)
				.filter(Optional::isPresent)
				.map(Optional::get)
				.map(this::find)
				.filter(Optional::isPresent)
				.map(Optional::get)
				.collect(Collectors.toList());

		// Takes the first remaining portal, pairs it with the next one sharing its id, and removes
		// both. With ids A, B, A, B, the first A links to the third entry and the first B to the
		// fourth. A leftover, such as a third A, throws.
		while (!portals.isEmpty()) {
			Tuple<Point2, Local2WayPortalEvent> p = portals.remove(0);
			int twin = -1;
			for (int i = 0; i < portals.size(); i++) {
				if (portals.get(i).b.id.equals(p.b.id)) {
					twin = i;
					break;
				}
			}

			if (twin < 0) {
				throw new IllegalStateException("No twin portal found for '" + p.b.id + "' " + p.a);
			}

			link(p, portals.get(twin));
			// twin indexes the list as it stood after p was removed, so it is still valid here.
			portals.remove(twin);
		}

	}

	private void link(Tuple<Point2, Local2WayPortalEvent> p1, Tuple<Point2, Local2WayPortalEvent> p2) {
		p1.b.destination = p2.a;
		p2.b.destination = p1.a;
	}

	/**
	 * Returns the event's position together with one Local2WayPortalEvent from its aggregated
	 * events, or empty when it has none.
	 */
	private Optional<Tuple<Point2, Local2WayPortalEvent>> find(SpatialEvent event) {
		return event.getAggregatedEvents().stream()
				.filter(e -> e instanceof Local2WayPortalEvent)
				.findAny()
				.map(e -> Tuple.of(event.getPosition(), (Local2WayPortalEvent) e));
	}

}
