package net.minecraft;

/** Stand-in for the host's screen handler type: the factory for the client's handler. */
public class class_3917<T extends class_1703> {
    private final class_3918<T> factory;

    public class_3917(class_3918<T> factory, class_7701 featureFlags) {
        this.factory = factory;
    }

    T create(int syncId, class_1661 inventory) {
        return factory.create(syncId, inventory);
    }

    public interface class_3918<T extends class_1703> {
        T create(int syncId, class_1661 inventory);
    }
}
