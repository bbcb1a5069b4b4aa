/*
 * getOpposite pairs ALPHA with BRAVO; any other team, including null, maps to DELTA.
 */
package torrotia.com.darkmagic.core.matter.agent;

public enum Team {
    ALPHA, BRAVO, CHARLIE, DELTA;

    public static Team getOpposite(Team team) {
        if (team == BRAVO) {
            return ALPHA;
        } else if (team == ALPHA) {
            return BRAVO;
        }
        return DELTA;
    }
}
