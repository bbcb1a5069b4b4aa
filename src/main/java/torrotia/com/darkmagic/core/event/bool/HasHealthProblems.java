/*
 * True whenever the player's life is not at its maximum, checked on each call. The constructor
 * ignores its JSON argument.
 */
package torrotia.com.darkmagic.core.event.bool;

import torrotia.com.darkmagic.Globals;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class HasHealthProblems implements BoolExpression {

    public HasHealthProblems(ObjectNode json) {
    }

    @Override
    public boolean get() {
        return !Globals.logic.getPlayer().getLife().isMax();
    }
}
