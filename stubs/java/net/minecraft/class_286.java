package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host's buffer renderer: with no GPU, it keeps the buffers drawn in the current frame. */
public class class_286 {
    public static final List<class_9801> drawn = new ArrayList<>();

    public static void method_43433(class_9801 buffer) {
        drawn.add(buffer);
    }
}
