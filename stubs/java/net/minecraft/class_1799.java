package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Stand-in for the host's item stack: an item, a count and data components. */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public boolean method_7960() {
        return item == null || item == class_1802.field_8162 || count <= 0;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    public int method_7914() {
        return item == null ? 64 : item.maxCount;
    }

    public class_1799 method_7972() {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    /** Takes up to amount items off this stack into a new one. */
    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, method_7947());
        class_1799 split = method_7972();
        split.count = taken;
        count -= taken;
        return taken > 0 ? split : field_8037;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<T> type, T value) {
        return (T) components.put(type, value);
    }

    public static boolean method_7973(class_1799 left, class_1799 right) {
        return left == right || left.method_7947() == right.method_7947() && method_31577(left, right);
    }

    public static boolean method_31577(class_1799 left, class_1799 right) {
        return left.method_7909() == right.method_7909()
                && (left.method_7960() && right.method_7960() || Objects.equals(left.components, right.components));
    }

    public class_2561 method_7964() {
        class_2561 name = method_57824(class_9334.field_49631);
        return name != null ? name : method_7909().method_7848();
    }

    /**
     * The host's tooltip also styles the name and adds component lines such as enchantments; here
     * it is the name and the item's own lines only.
     */
    public List<class_2561> method_7950(class_1792.class_9635 context, class_1657 player, class_1836 type) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(method_7964());
        method_7909().method_7851(this, context, lines, type);
        return lines;
    }

    /** The host's NBT form of a stack: id, count and the components this stand-in knows. */
    class_2487 encode() {
        // The host nests components in a components compound keyed by component id and cannot
        // encode an empty stack; here both sit at the top level, the name as a plain string.
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", class_7923.field_41178.method_10221(method_7909()).toString());
        nbt.method_10569("count", count);
        class_9279 data = method_57824(class_9334.field_49628);
        if (data != null) {
            nbt.put("custom_data", data.method_57461());
        }
        class_2561 name = method_57824(class_9334.field_49631);
        if (name != null) {
            nbt.method_10582("custom_name", name.getString());
        }
        return nbt;
    }

    static class_1799 decode(class_2487 nbt) {
        // A missing count reads as 0, so the stack is empty; the host's codec falls back to 1.
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(nbt.method_10558("id"))), nbt.method_10550("count"));
        if (nbt.get("custom_data") instanceof class_2487 data) {
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(data));
        }
        if (nbt.method_10545("custom_name")) {
            stack.method_57379(class_9334.field_49631, class_2561.method_43470(nbt.method_10558("custom_name")));
        }
        return stack;
    }
}
