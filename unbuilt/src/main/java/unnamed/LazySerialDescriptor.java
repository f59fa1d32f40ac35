/*
 * A SerialDescriptor that builds its real descriptor on first use through a SynchronizedLazy over
 * the given callback. It forwards the name, kind, element count and per-element queries to that
 * descriptor, so none of them run the callback until first called.
 */
package unnamed;

import java.util.List;

import kotlinx.serialization.descriptors.SerialDescriptor;

public final class LazySerialDescriptor implements SerialDescriptor {
    public final SynchronizedLazy lazyDescriptor;

    public LazySerialDescriptor(Callback0 dependent) {
        this.lazyDescriptor = new SynchronizedLazy(dependent);
    }

    public final SerialDescriptor getDescriptor() {
        return (SerialDescriptor) this.lazyDescriptor.getValue();
    }

    @Override
    public final String getSerialName() {
        return getDescriptor().getSerialName();
    }

    @Override
    public final ClipboardResult getKind() {
        return getDescriptor().getKind();
    }

    @Override
    public final int getElementsCount() {
        return getDescriptor().getElementsCount();
    }

    @Override
    public final String getElementName(int index) {
        return getDescriptor().getElementName(index);
    }

    /**
     * Answers false without forcing the lazy descriptor.
     */
    @Override
    public final boolean f() {
        return false;
    }

    @Override
    public final List getAnnotations() {
        // Returns the shared t00.INSTANCE instead of the wrapped descriptor's annotations, so this
        // call does not force construction either.
        return t00.INSTANCE;
    }

    @Override
    public final boolean h() {
        return false;
    }

    @Override
    public final List getElementAnnotations(int index) {
        return getDescriptor().getElementAnnotations(index);
    }

    @Override
    public final SerialDescriptor getElementDescriptor(int index) {
        return getDescriptor().getElementDescriptor(index);
    }

    @Override
    public final boolean isElementOptional(int index) {
        return getDescriptor().isElementOptional(index);
    }

    @Override
    public final int getElementIndex(String name) {
        // Null-checks the name before the lazy descriptor is forced.
        name.getClass();
        return getDescriptor().getElementIndex(name);
    }
}
