package net.minecraft;

/** Stand-in for the host's data component type, a typed key of an item stack's components. */
public final class class_9331<T> {
    final String name;

    class_9331(String name) {
        this.name = name;
    }
}
