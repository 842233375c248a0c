package net.minecraft;

/** Stand-in for the host's items. */
public class class_1802 {
    /**
     * Only air is declared in this stub, unlike the host's full item list.
     */
    public static final class_1792 field_8162 = class_2378.method_10230(class_7923.field_41178,
            class_2960.method_60656("air"), new class_1747(class_2246.field_10124, new class_1792.class_1793()));
}
