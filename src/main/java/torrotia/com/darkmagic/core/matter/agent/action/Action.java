/*
 * doStep advances one step and reports ONGOING or a done status, FINISHED or ABORTED.
 * Implementations use killCleanup to release reservations or reset offsets when an action is
 * dropped.
 */
package torrotia.com.darkmagic.core.matter.agent.action;

import torrotia.com.darkmagic.core.board.Board;

public interface Action {

    Status doStep(final Board board);
    void killCleanup(final Board board);

    enum Status {
        ONGOING(false),
        FINISHED(true),
        ABORTED(true);

        private final boolean done;

        Status(final boolean done) {
            this.done = done;
        }

        public boolean isDone() {
            return done;
        }
    }
}
