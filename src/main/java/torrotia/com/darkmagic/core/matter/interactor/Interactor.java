/*
 * Defines an object on the board that agents can interact with and damage. It combines matter,
 * identity, life, storage and damage handling, and adds interaction, a flying flag and the
 * DamageResult outcome type.
 */
package torrotia.com.darkmagic.core.matter.interactor;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.matter.Identifiable;
import torrotia.com.darkmagic.core.matter.LifeObject;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.persist.Persistable;

public interface Interactor extends Matter, Identifiable, LifeObject, Persistable, DamageAble {

    boolean interact(Board board, Agent agent);

    boolean isFlying();

    /**
     * The result a hit returns. Only DEATH has isDeath set to true.
     */
    enum DamageResult {
        SURVIVE(false),
        REFLECTED(false),
        DEATH(true);

        public final boolean isDeath;

        DamageResult(boolean isDeath) {
            this.isDeath = isDeath;
        }
    }
}
