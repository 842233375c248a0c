package net.minecraft;

/** Stand-in for the host's built-in registries. */
public class class_7923 {
    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_2960.method_60656("air"));
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_2960.method_60656("air"));
    public static final class_2378<class_2591<?>> field_41181 = new class_2378<>(null);
    public static final class_2378<class_3917<?>> field_41187 = new class_2378<>(null);

    /** Fills the registries with the host's blocks and items, as the host does before mods load. */
    public static void bootstrap() {
        class_1802.field_8162.method_8389();
    }
}
