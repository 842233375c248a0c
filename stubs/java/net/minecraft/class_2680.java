package net.minecraft;

/** Stand-in for the host's block state; each stand-in block has one. */
public class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    public class_2248 method_26204() {
        return block;
    }

    /** A player's use of this block, as the host's interaction manager calls it. */
    public class_1269 onUse(class_1937 world, class_1657 player, class_3965 hit) {
        return block.method_55766(this, world, hit.method_17777(), player, hit);
    }

    public boolean method_45474() {
        return block.settings.replaceable;
    }
}
