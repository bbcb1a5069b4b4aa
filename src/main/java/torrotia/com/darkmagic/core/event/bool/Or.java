/*
 * True when any sub-expression is true. anyMatch stops at the first true, and an empty list gives
 * false.
 */
package torrotia.com.darkmagic.core.event.bool;

import java.util.List;

public class Or implements BoolExpression {
    private final List<BoolExpression> expressions;

    public Or(List<BoolExpression> expressions) {
        this.expressions = expressions;
    }

    @Override
    public boolean get() {
        return expressions.stream().anyMatch(BoolExpression::get);
    }
}
