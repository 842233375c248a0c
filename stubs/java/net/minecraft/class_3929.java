package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host's handled screens: which screen the client opens for a handler type. */
public class class_3929 {
    private static final Map<class_3917<?>, class_3930<?, ?>> PROVIDERS = new HashMap<>();

    public static <M extends class_1703, U extends class_437> void method_17542(class_3917<? extends M> type, class_3930<M, U> provider) {
        PROVIDERS.put(type, provider);
    }

    /** The client side of opening: its own handler from the type, and the registered screen for it. */
    @SuppressWarnings("unchecked")
    static class_1703 open(class_3917<?> type, class_310 client, int syncId, class_2561 title) {
        class_3930<class_1703, ?> provider = (class_3930<class_1703, ?>) PROVIDERS.get(type);
        if (provider == null) {
            throw new IllegalStateException("No screen registered for screen handler type " + class_7923.field_41187.method_10221(type));
        }
        class_1703 handler = type.create(syncId, client.field_1724.method_31548());
        client.method_1507(provider.create(handler, client.field_1724.method_31548(), title));
        return handler;
    }

    public interface class_3930<T extends class_1703, U extends class_437> {
        U create(T handler, class_1661 inventory, class_2561 title);
    }
}
