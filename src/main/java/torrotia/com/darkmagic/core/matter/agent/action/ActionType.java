/*
 * Groups action kinds. Move ties each screen direction to a cardinal direction: RIGHT to E, DOWN
 * to S, LEFT to W, UP to N.
 */
package torrotia.com.darkmagic.core.matter.agent.action;

import torrotia.com.darkmagic.core.geometry.CardinalDirection;

public interface ActionType {
    enum Move {
        RIGHT(CardinalDirection.E), DOWN(CardinalDirection.S), LEFT(CardinalDirection.W), UP(CardinalDirection.N);

        public final CardinalDirection direction;

        Move(final CardinalDirection direction) {
            this.direction = direction;
        }

    }

    enum Attack {
        A1, A2, A3
    }

    enum Ymse {
        Y1, Y2
    }
}
