/*
 * When triggered, plays a sound, places a Portal on the event's own cell, and puts a spatial event
 * on that cell that leads back to the main map at the configured spawn position. The cell comes
 * from afterBoardInit, so board init must run before trigger.
 */
package torrotia.com.darkmagic.core.event.scenario;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.event.SpatialEvent;
import torrotia.com.darkmagic.core.event.map.ReturnToMainMapEvent;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.sokoban.Portal;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class SpawnPortal implements InteractorEvent {


        /**
         * Set only by afterBoardInit and null until then.
         */
        Point2 pos;

        Point2 spawnPos;

        public SpawnPortal(ObjectNode json) {
            // "spawnPosition" must be an object node; Point2 is built from its fields.
            spawnPos = new Point2((ObjectNode) json.get("spawnPosition"));
        }

        @Override

        public void afterBoardInit(Board board, Point2 pos) {
            this.pos = pos;
        }

        @Override
        public void trigger(Interactor interactor) {
            Globals.soundInstructionService.play(StaticSoundAsset.magic2.config);
            Globals.logic.getBoard().setSimpleInteractor(new Portal(), pos);
            // A new return event is built on every trigger, using direction S, Point2.zero() and
            // the configured spawn position.
            SpatialEvent event = new SpatialEvent(new ReturnToMainMapEvent(CardinalDirection.S, Point2.zero(), spawnPos));
            Globals.logic.getBoard().setEvent( event, pos);
        }


}
