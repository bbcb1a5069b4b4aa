/*
 * Heals the player, not the triggering interactor, by a fixed amount from the JSON and plays a
 * sound.
 */
package torrotia.com.darkmagic.core.event.persist;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class HealEvent extends AbstractPersistableEvent {

    private final int amount;
    
    public HealEvent(ObjectNode json) {
        super(json);
        this.amount = json.get("amount").asInt();
    }

    @Override
    public void triggerInner(Interactor interactor) {
        var player = Globals.logic.getPlayer();
        var life = player.getLife();
        // Capped at the maximum: level 7, max 10, amount 5 gives min(10, 12) = 10.
        life.setLevel(Math.min(life.getMax(), life.getLevel() + this.amount));
        Globals.soundInstructionService.play(StaticSoundAsset.upgrade3.config);
    }
}
