package net.minecraft;

import java.util.function.BiFunction;

/** Stand-in for the host's block entity type: the factory that makes its block entities. */
public class class_2591<T extends class_2586> {
    private final BiFunction<class_2338, class_2680, T> factory;

    public class_2591(BiFunction<class_2338, class_2680, T> factory) {
        this.factory = factory;
    }

    public T method_11032(class_2338 pos, class_2680 state) {
        return factory.apply(pos, state);
    }
}
