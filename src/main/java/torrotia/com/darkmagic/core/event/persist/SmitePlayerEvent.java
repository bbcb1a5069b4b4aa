/*
 * Damages the player by a fixed JSON amount, whoever triggered it, then plays an explosion sound
 * and places a visual on the player's tile.
 */
package torrotia.com.darkmagic.core.event.persist;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.pickups.Recharge;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.UUID;

public class SmitePlayerEvent extends AbstractPersistableEvent {
    private final int amount;

    public SmitePlayerEvent(ObjectNode json) {
        super(json);
        this.amount = json.get("amount").asInt();
    }

    @Override
    public void triggerInner(Interactor interactor) {
        var player = Globals.logic.getPlayer();
        // Damage is applied as if coming from the north, on the current board.
        player.receiveDamage(CardinalDirection.N, Globals.logic.getBoard(), this.amount);
        Globals.soundInstructionService.play(StaticSoundAsset.explosion.config);
        // Each visual gets a fresh random id.
        Globals.logic.getBoard().setVisual(new Recharge.PostVisual(UUID.randomUUID().toString()), player.getPosition());
    }
    
}
