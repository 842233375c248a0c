package net.minecraft;

/** Stand-in for the host's basic packet codecs. */
public class class_9135 {
    public static final class_9139<class_9129, Integer> field_49675 = class_9139.of(class_9129::readInt, class_9129::writeInt);
    public static final class_9139<class_9129, Boolean> field_48547 = class_9139.of(class_9129::readBoolean, class_9129::writeBoolean);
    public static final class_9139<class_9129, Long> field_48551 = class_9139.of(class_9129::readLong, class_9129::method_52974);
    /**
     * Strings carry no length limit, unlike the host's string codec.
     */
    public static final class_9139<class_9129, String> field_48554 = class_9139.of(class_9129::method_19772, class_9129::method_10814);
}
