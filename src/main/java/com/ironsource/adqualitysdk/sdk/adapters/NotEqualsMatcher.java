/*
 * Inequality comparison whose hooks return true when an integer comparison result is nonzero, when
 * two objects are different references, or when two strings differ by equals.
 */
package com.ironsource.adqualitysdk.sdk.adapters;

import com.ironsource.adqualitysdk.sdk.StringFog;

public final class NotEqualsMatcher extends ComparisonExpression {

    public NotEqualsMatcher(Expression left, Expression right) {
        super(left, right);
    }

    @Override
    public final String getLabel() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final boolean isNonZero(int result) {
        return result != 0;
    }

    @Override
    public final boolean isNotSame(Object leftValue, Object rightValue) {
        // This compares references rather than using equals, so two equal but distinct objects
        // count as not the same.
        return leftValue != rightValue;
    }

    @Override
    public final boolean isNotEqual(String leftString, String rightString) {
        // leftString must be non-null, or the equals call throws NullPointerException.
        return !leftString.equals(rightString);
    }
}
