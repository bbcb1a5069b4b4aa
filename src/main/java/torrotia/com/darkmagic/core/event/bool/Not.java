/*
 * Negates the wrapped expression, evaluating it again on every call.
 */
package torrotia.com.darkmagic.core.event.bool;

public class Not implements BoolExpression {

    private final BoolExpression expression;

    public Not(BoolExpression expression) {
        this.expression = expression;
    }

    @Override
    public boolean get() {
        return !expression.get();
    }
}
