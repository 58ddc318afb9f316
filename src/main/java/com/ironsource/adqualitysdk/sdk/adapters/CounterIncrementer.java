package com.ironsource.adqualitysdk.sdk.adapters;

public final class CounterIncrementer extends BaseOperator {
    public final CounterHolder counter;
    public CounterIncrementer(CounterHolder first) {
        this.counter = first;
    }

    @Override
    public final String toString() {
        return StringUtils.join("", "", new StringBuilder().append(counter.key));
    }

    // Post-increment: stores the incremented value but returns the previous one.
    @Override
    public final NumberHolder execute(StateStore state, ExecutionContext ctx) {
        NumberHolder number = counter.resolve(state, ctx);
        Object obj = number.getValue();
        int value = (((Number) obj).intValue());
        value++;
        state.put(counter.key, value);
        return number;
    }
}
