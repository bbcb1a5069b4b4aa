/*
 * Declares the single receiveDamage method that turns a hit, with its direction, board and amount,
 * into a DamageResult.
 */
package torrotia.com.darkmagic.core.matter.interactor;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;

public interface DamageAble {

    Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage);

}
