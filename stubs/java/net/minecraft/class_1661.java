package net.minecraft;

import java.util.List;

/**
 * Stand-in for the host's player inventory: 36 main slots (the first nine are the hotbar), four
 * armor slots and the off hand, indexed in that order.
 */
public class class_1661 implements class_1263 {
    public final class_2371<class_1799> main = class_2371.method_10213(36, class_1799.field_8037);
    public final class_2371<class_1799> field_7548 = class_2371.method_10213(4, class_1799.field_8037);
    public final class_2371<class_1799> offHand = class_2371.method_10213(1, class_1799.field_8037);
    public int selectedSlot;
    private final List<class_2371<class_1799>> lists = List.of(main, field_7548, offHand);

    public boolean method_7379(class_1799 stack) {
        return lists.stream().flatMap(List::stream)
                .anyMatch(s -> !s.method_7960() && class_1799.method_31577(s, stack));
    }

    /** Fills matching stacks first, then empty main slots; whatever does not fit stays in the stack. */
    public boolean method_7394(class_1799 stack) {
        // Unlike the host, this skips the selected and off-hand slots' priority and the creative
        // rule that discards whatever does not fit.
        int before = stack.method_7947();
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int slot = 0; slot < main.size() && !stack.method_7960(); slot++) {
                class_1799 there = main.get(slot);
                if (pass == 0 && !there.method_7960() && class_1799.method_31577(there, stack)) {
                    int moved = Math.min(stack.method_7947(), Math.min(there.method_7914(), method_5444()) - there.method_7947());
                    if (moved > 0) {
                        there.method_7939(there.method_7947() + moved);
                        stack.method_7939(stack.method_7947() - moved);
                    }
                } else if (pass == 1 && there.method_7960()) {
                    main.set(slot, stack.method_7971(stack.method_7947()));
                }
            }
        }
        return stack.method_7947() < before;
    }

    private class_2371<class_1799> list(int slot) {
        return slot < 36 ? main : slot < 40 ? field_7548 : offHand;
    }

    private int index(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }

    @Override
    public int method_5439() {
        return 41;
    }

    @Override
    public boolean method_5442() {
        return lists.stream().flatMap(List::stream).allMatch(class_1799::method_7960);
    }

    @Override
    public class_1799 method_5438(int slot) {
        return list(slot).get(index(slot));
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        return class_1262.method_5430(list(slot), index(slot), amount);
    }

    @Override
    public class_1799 method_5441(int slot) {
        return class_1262.method_5428(list(slot), index(slot));
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        list(slot).set(index(slot), stack);
    }

    /**
     * Empty here; the host counts each change.
     */
    @Override
    public void method_5431() {
    }

    /**
     * The host refuses a removed player here; this stub always allows.
     */
    @Override
    public boolean method_5443(class_1657 player) {
        return true;
    }

    @Override
    public void method_5448() {
        lists.forEach(class_2371::clear);
    }
}
