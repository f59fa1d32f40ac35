/*
 * Describes a pointer-input modifier by two keys and a handler. create builds a
 * PointerInputHandlerNode from them, and update copies them onto an existing node. equals and
 * hashCode use all three values, so equal elements can be matched to the same node. update resets
 * the node's pointer input whenever a key changes or the handler's class differs.
 */
package unnamed;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

public final class PointerInputElement extends NodeElement {
    public final Object key1;
    public final Object key2;
    public final PointerInputEventHandler handler;

    public PointerInputElement(Object key1, Object key2, PointerInputEventHandler handler, int defaults) {
        // bit 1 of the defaults mask means key2 was left out
        Object resolvedKey2 = (defaults & 2) != 0 ? null : key2;
        this.key1 = key1;
        this.key2 = resolvedKey2;
        this.handler = handler;
    }

    @Override
    public final ElementNode create() {
        Object key2 = this.key2;
        PointerInputEventHandler handler = this.handler;
        Object key1 = this.key1;
        return new PointerInputHandlerNode(key1, key2, handler);
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PointerInputElement) {
                PointerInputElement element = (PointerInputElement) other;
                Object otherKey1 = element.key1;
                // Keys are compared with Equality.areEqual, while handlers must be the very same
                // instance.
                if (Equality.areEqual(this.key1, otherKey1) && Equality.areEqual(key2, element.key2) && handler == element.handler) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final void update(ElementNode node) {
        PointerInputHandlerNode pointerNode = (PointerInputHandlerNode) node;
        Object oldKey1 = pointerNode.key1;
        Object key1 = this.key1;
        // Comparisons use the node's old values, read before each field is overwritten.
        boolean key1Same = Equality.areEqual(oldKey1, key1);
        pointerNode.key1 = key1;
        Object oldKey2 = pointerNode.key2;
        Object key2 = this.key2;
        boolean changed = !Equality.areEqual(oldKey2, key2) ? true : !key1Same;
        pointerNode.key2 = key2;
        Class oldHandlerClass = pointerNode.handler.getClass();
        PointerInputEventHandler handler = this.handler;
        // a handler of another class also forces a reset
        if (oldHandlerClass == handler.getClass() ? changed : true) {
            pointerNode.resetPointerInput();
        }
        pointerNode.handler = handler;
    }

    @Override
    public final int hashCode() {
        Object key1 = this.key1;
        // Combines the values as (h1*31 + h2)*961 plus the handler's hash, with null keys counting
        // as 0, so elements that are equal hash alike.
        int result = (key1 != null ? key1.hashCode() : 0) * 31;
        Object key2 = this.key2;
        int combined = (result + (key2 != null ? key2.hashCode() : 0)) * 961;
        return handler.hashCode() + combined;
    }
}
