package torrotia.com.darkmagic.core.matter.agent.action.plan;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.matter.agent.action.Action;

import java.util.Optional;

/**
 * A plan is set up by planningAndFeasibility, then drained through next until next returns empty.
 */
public interface Plan {
	
	//TODO: Note, a plan might fail mid way execution.
	//should we support feasibility that occurs during execution rather than as a part of
	//planning ?
	boolean planningAndFeasibility(Board board);
	/**
	 *
	 * @param board
	 * @return empty if plan has finished
	 */
	Optional<Action> next(Board board);
	
}
