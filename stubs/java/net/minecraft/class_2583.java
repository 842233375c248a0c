package net.minecraft;

/** Stand-in for the host's text style: a colour and click and hover events. */
public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null);

    /**
     * Only colour and the two events are kept; the host's style also holds bold, italic, insertion
     * and font.
     */
    private final class_124 color;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;

    private class_2583(class_124 color, class_2558 clickEvent, class_2568 hoverEvent) {
        this.color = color;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public class_2583 method_10958(class_2558 event) {
        return new class_2583(color, event, hoverEvent);
    }

    public class_2583 method_10949(class_2568 event) {
        return new class_2583(color, clickEvent, event);
    }

    class_2583 withColor(class_124 color) {
        return new class_2583(color, clickEvent, hoverEvent);
    }

    public class_124 color() {
        return color;
    }

    public class_2558 clickEvent() {
        return clickEvent;
    }

    public class_2568 hoverEvent() {
        return hoverEvent;
    }
}
