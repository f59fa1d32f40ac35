package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

/**
 * Builds the provider list once, at class load, from a fixed array holding a single
 * DefaultProvider, wrapped through LineReader2 and LineIterable. A failure while creating the
 * iterator is rethrown as ServiceConfigurationError.
 */
public abstract class ServiceRegistry {
    public static final List providers;

    static {
        Iterator iterator;
        try {
            List providers2 = Arrays.asList(new ServiceProvider[]{new DefaultProvider()});
            iterator = providers2.iterator();
        } catch (Throwable cause) {
            throw new ServiceConfigurationError(cause.getMessage(), cause);
        }
        LineReader2 load = new LineReader2(iterator, (byte) 2);
        providers = ListFactory.withOptimizedOperations(new LineIterable(load));
    }
}
