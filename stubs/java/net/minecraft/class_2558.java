package net.minecraft;

/** Stand-in for the host's text click event. */
public class class_2558 {
    private final class_2559 action;
    private final String value;

    public class_2558(class_2559 action, String value) {
        this.action = action;
        this.value = value;
    }

    public class_2559 action() {
        return action;
    }

    public String value() {
        return value;
    }

    public enum class_2559 {
        field_11749, // open url
        field_11750  // run command
    }
}
