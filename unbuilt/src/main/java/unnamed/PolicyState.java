/*
 * Holds a priority, limit, table and two callbacks fixed at construction and exposes them through
 * the StateProvider getters. refresh looks up the source's target when it is called and passes it
 * to onStop. onStop has no getter and is used only in refresh.
 */
package unnamed;

import java.util.Map;

public final class PolicyState implements StateProvider {
    public final int limit;
    public final Continuation2 onStart;
    public final Continuation2 onStop;
    public final int priority;
    public final Source source;
    public final Map table;

    public PolicyState(int priority, int limit, Map table, Continuation2 onStart, Continuation2 onStop, Source source) {
        this.priority = priority;
        this.limit = limit;
        this.table = table;
        this.onStart = onStart;
        this.onStop = onStop;
        this.source = source;
    }

    @Override // unnamed.StateProvider
    public final Map getTable() {
        return this.table;
    }

    @Override // unnamed.StateProvider
    public final void refresh() {
        // Read at each call, so refresh always passes whatever target the source holds at that
        // moment.
        Target target = this.source.target;
        this.onStop.accept(target);
    }

    @Override // unnamed.StateProvider
    public final int getLimit() {
        return this.limit;
    }

    @Override // unnamed.StateProvider
    public final Continuation2 getOnStart() {
        return this.onStart;
    }

    @Override // unnamed.StateProvider
    public final int getPriority() {
        return this.priority;
    }
}
