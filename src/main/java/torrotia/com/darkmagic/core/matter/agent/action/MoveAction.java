package torrotia.com.darkmagic.core.matter.agent.action;

public interface MoveAction extends Action {

    /**Turns toward the move's direction instead of moving */
    TurnAction toTurnAction();
}
