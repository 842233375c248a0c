package net.minecraft;

/** Stand-in for the host's input util: whether a key is held in the window. */
public class class_3675 {
    public static boolean method_15987(long windowHandle, int keyCode) {
        class_1041 window = class_310.method_1551().method_22683();
        return window.method_4490() == windowHandle && window.heldKeys.contains(keyCode);
    }

    public enum class_307 {
        field_1668 // keyboard
    }
}
