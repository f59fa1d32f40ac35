/*
 * Indexes observer methods by kind and calls them by reflection. The constructor inverts a
 * method-to-kind map into one list of methods per kind, and dispatch invokes one such list on a
 * target. Each method's callType decides how many arguments it receives.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ObserverRegistry {
    public final HashMap kindByObserver;
    public final HashMap observersByKind;

    public ObserverRegistry(HashMap kindByObserver) {
        this.kindByObserver = kindByObserver;
        HashMap observersByKind = new HashMap();
        // Inverting {m1→A, m2→A, m3→B} gives {A:[m1,m2], B:[m3]}; the order within a list follows
        // the HashMap's iteration order.
        for (Map.Entry entry : (Set<Map.Entry>) kindByObserver.entrySet()) {
            ObserverKind kind = (ObserverKind) entry.getValue();
            List list = (List) observersByKind.get(kind);
            if (list == null) {
                list = new ArrayList();
                observersByKind.put(kind, list);
            }
            list.add((ObserverMethod) entry.getKey());
        }
        this.observersByKind = observersByKind;
    }

    public static void dispatch(List list, ObserverEvent event, ObserverKind observerKind, ObserverTarget observerTarget) {
        if (list != null) {
            // Runs from the last index down to 0, so methods are invoked in reverse list order; a
            // null list does nothing.
            for (int i = list.size() - 1; -1 < i; i--) {
                ObserverMethod observerMethod = (ObserverMethod) list.get(i);
                Method method = observerMethod.method;
                try {
                    // The call type tells how many arguments the observer method takes
                    int i2 = observerMethod.callType;
                    // 0 passes no arguments (a null varargs array), 1 passes the event, 2 passes
                    // the event and the kind, and any other value skips the method.
                    if (i2 != 0) {
                        if (i2 != 1) {
                            if (i2 == 2) {
                                method.invoke(observerTarget, event, observerKind);
                            }
                        } else {
                            method.invoke(observerTarget, event);
                        }
                    } else {
                        method.invoke(observerTarget, null);
                    }
                } catch (IllegalAccessException cause) {
                    throw new RuntimeException(cause);
                } catch (InvocationTargetException e) {
                    // Rethrows with the observer's own exception as the cause, so the first
                    // failure stops the remaining methods in the list.
                    throw new RuntimeException("Failed to call observer method", e.getCause());
                }
            }
        }
    }
}
