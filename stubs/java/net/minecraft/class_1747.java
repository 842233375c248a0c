package net.minecraft;

/** Stand-in for the host's block item: placed on a block, it sets its block beside the clicked one. */
public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        block.item = this;
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        if (!world.method_8320(pos).method_45474()) {
            pos = pos.method_10093(context.side());
        }
        if (!world.method_8320(pos).method_45474()) {
            return class_1269.field_5814;
        }
        // Default state, unchecked; the host's block item asks the block for a placement state and
        // tests placement.
        world.method_8501(pos, block.method_9564());
        if (context.method_8036() == null || !context.method_8036().method_7337()) {
            context.method_8041().method_7939(context.method_8041().method_7947() - 1);
        }
        return class_1269.field_5812;
    }

    @Override
    public class_2561 method_7848() {
        return block.method_9518();
    }
}
