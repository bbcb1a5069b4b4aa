/*
 * Counts crate destinations that no crate covers and reacts when the count reaches zero. In
 * afterBoardInit it registers itself with every destination on the board and counts the ones that
 * start without a crate, for example 3 destinations with one hasCrate gives 2. CrateDestination
 * forwards crate moves here: reaching zero puts a Portal on this event's cell, and leaving zero
 * removes it. Triggering the event then runs the next event and saves, but only for a
 * player-controlled interactor once all destinations are covered.
 */
package torrotia.com.darkmagic.core.matter.sokoban;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.event.SpatialEvent;
import torrotia.com.darkmagic.core.event.global.SaveEvent;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

public class StateEvent implements InteractorEvent {

  /**
   * An AtomicInteger lets the counting lambda in afterBoardInit update it.
   */
  private final AtomicInteger destinations = new AtomicInteger();
  private final InteractorEvent nextEvent;

  public StateEvent(ObjectNode json) {
    // With no nextEvent key, trigger does nothing.
    nextEvent =
        Optional.ofNullable(json.get("nextEvent"))
            .map(j -> new SpatialEvent((ObjectNode) j).getEvent())
            .orElse(null);
  }

  @Override
  public void afterBoardInit(Board board, final Point2 position) {
    board.getBoardData().getBaskets()
        .map(Basket::getSimpleInteractor)
        .filter(Optional::isPresent)
        .map(Optional::get)
        .map(i -> {
          // A covered destination sits behind its crate in the cell, so the crate is swapped for
          // its captured destination and that destination is still found.
          if (i instanceof Crate && ((Crate) i).getCaptured().isPresent()) {
            return ((Crate) i).getCaptured().get();
          }
          return i;
        })
        .filter(i -> i instanceof CrateDestination)
        .map(i -> (CrateDestination) i)
        .forEach(destination -> {
          destination.setStateEvent(this);
          // Using the hasCrate flag gives the same count whether or not destinations have already
          // spawned their crates.
          if (!destination.hasCrate()) {
            destinations.getAndIncrement();
          }
        });
    System.out.println("destinations = " + destinations.get());
  }

  @Override
  public void trigger(final Interactor interactor) {
    if(!isPlayerControlled(interactor)) {
      return;
    }
    if (nextEvent == null) {
      return;
    }
    if (destinations.get() != 0) {
      return;
    }
    nextEvent.trigger(interactor);
    // Saving follows the next event, so the save reflects its effects.
    new SaveEvent(null).trigger(interactor);
  }

  public void decrement() {
    // Only the step down to zero places a portal; tracing 2, a crate arrives giving 1 and returns,
    // a second gives 0 and falls through.
    if (destinations.decrementAndGet() > 0){
      return;
    }
    Require.isTrue(destinations.get() == 0);
    System.out.println("win");
    Point2 pos = getPosition();
    Globals.logic.getBoard().setSimpleInteractor(
        new Portal(Globals.objectMapper.createObjectNode(), null, "id"), pos);
  }

  private Point2 getPosition() {
    // Finds this event's cell by searching every basket for a spatial event whose aggregated
    // events include this instance; there must be one or orElseThrow fails.
    SpatialEvent event = Globals.logic.getBoard().getBoardData()
        .getBaskets()
        .map(Basket::getEvent)
        .filter(Optional::isPresent)
        .map(Optional::get)
        .filter(i -> i.getAggregatedEvents().contains(this))
        .findAny()
        .orElseThrow();
    return event.getPosition();
  }

  public void increment() {
    // Leaving zero means a portal was placed, so it is removed, and Require fails if the cell held
    // none.
    if (destinations.get() == 0) {
      Require.notNull(Globals.logic.getBoard().clear(getPosition(), Basket::clearSimpleInteractor));
    }
    destinations.getAndIncrement();
  }
}
