package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host's key binding: it counts the presses of its key that the host reports. */
public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();

    private final String translationKey;
    private final int keyCode;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int keyCode, String category) {
        this.translationKey = translationKey;
        this.keyCode = keyCode;
        ALL.add(this);
    }

    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public class_2561 method_16007() {
        return class_2561.method_43470(keyCode > 32 && keyCode < 127 ? String.valueOf((char) keyCode) : "Key " + keyCode);
    }

    /** The host reports a key press to every binding of that key. */
    public static void onKeyPressed(int keyCode) {
        ALL.stream().filter(binding -> binding.keyCode == keyCode).forEach(binding -> binding.timesPressed++);
    }
}
