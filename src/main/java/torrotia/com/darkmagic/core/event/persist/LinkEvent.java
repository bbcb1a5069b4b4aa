/*
 * Forwards a trigger to one linked interactor, chosen during board setup either by its id or as
 * the nearest simple interactor of a configured class. The link is found in afterBoardInit, so it
 * must run before any trigger; the interaction runs on the current board with no agent.
 */
package torrotia.com.darkmagic.core.event.persist;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.MapItemFactory;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Stream;

public class LinkEvent extends AbstractPersistableEvent {

    private final String linkId;
    private final String linkClass;
    private Interactor link;
    

    public LinkEvent(ObjectNode json) {
        super(json);
        this.linkId = Optional.ofNullable(json.get("linkId")).map(JsonNode::asText).orElse(null);
        // The configured name is mapped through MapItemFactory.getClassName so that it can be
        // compared with the runtime class name.
        this.linkClass = Optional.ofNullable(json.get("closestLinkClass")).map(JsonNode::asText)
                .map(MapItemFactory::getClassName).orElse(null);
    }

    @Override
    public void triggerInner(Interactor interactor) {
        link.interact(Globals.logic.getBoard(), null);
    }

    public String getId() {
        return null;
    }

    @Override
    public void afterBoardInit(Board board, Point2 pos) {
        if (linkId != null) {
            // Look for an interactor with the given id.
            board.getBoardData().getBaskets().forEach(b -> {
                Stream.of(b.getAgent(), b.getSimpleInteractor())
                        .filter(Optional::isPresent)
                        .map(Optional::get)
                        .filter(i -> i.getId().equals(linkId))
                        .findAny()
                        .ifPresent(i -> link = i);
            });
        }
        else {
            // Use the closest simple interactor of the given class.
            Require.notNull(linkClass);
            // When no simple interactor of that class exists, orElseThrow aborts board setup.
            link = board.getBoardData().getBaskets()
                    .map(Basket::getSimpleInteractor)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .filter(i -> i.getClass().getName().equals(linkClass))
                    .min(Comparator.comparingInt(i -> Point2.euclideanDistance(i.getPosition(), pos)))
                    .orElseThrow();
        }
    }
}
