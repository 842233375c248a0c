package net.minecraft;

/** Stand-in for the host's inventory interface. */
public interface class_1263 {
    int method_5439();

    boolean method_5442();

    class_1799 method_5438(int slot);

    class_1799 method_5434(int slot, int amount);

    class_1799 method_5441(int slot);

    void method_5447(int slot, class_1799 stack);

    default int method_5444() {
        return 99;
    }

    void method_5431();

    boolean method_5443(class_1657 player);

    void method_5448();

    /** A block entity's inventory stays usable while the block entity is still in its world. */
    static boolean method_49105(class_2586 blockEntity, class_1657 player) {
        return blockEntity.field_11863 != null && blockEntity.field_11863.method_8321(blockEntity.field_11867) == blockEntity;
    }
}
