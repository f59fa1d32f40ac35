/*
 * Collects a flow by writing each emitted value into the held MutableState; both switch branches
 * store the value the same way and return Unit.
 */
package unnamed;

public final class MutableStateUpdater implements FlowCollector {
    public final byte kind;
    public final MutableState setter;

    public MutableStateUpdater(MutableState mutableState, byte b) {
        this.kind = b;
        this.setter = mutableState;
    }

    @Override // unnamed.FlowCollector
    public final Object emit(Object obj, Continuation continuation) {
        switch (this.kind) {
            case 0:
                this.setter.setValue(obj);
                return Unit.INSTANCE;
            default:
                this.setter.setValue(obj);
                return Unit.INSTANCE;
        }
    }
}
