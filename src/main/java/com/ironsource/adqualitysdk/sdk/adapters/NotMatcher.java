/*
 * Negates its operand: match evaluates the operand with the same context and state and wraps the
 * inverse of isMatch in a new MatchResult.
 */
package com.ironsource.adqualitysdk.sdk.adapters;

import com.ironsource.adqualitysdk.sdk.StringFog;

public final class NotMatcher extends Expression {
    public final Expression operand;

    public NotMatcher(Expression operand) {
        this.operand = operand;
    }

    @Override
    public final String toString() {
        // Puts the string from StringFog.decrypt in front of the operand's own string form.
        return StringFog.decrypt("", "") + operand;
    }

    @Override
    public final MatchResult match(ExpressionContext token, ExpressionState state) {
        boolean matches = !operand.evaluate(token, state).isMatch();
        return new MatchResult(matches);
    }
}
