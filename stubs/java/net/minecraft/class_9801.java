package net.minecraft;

import java.util.List;

/** Stand-in for the host's built buffer: x, y, z, red, green, blue, alpha per vertex. */
public record class_9801(class_293.class_5596 drawMode, List<float[]> vertices) {
}
