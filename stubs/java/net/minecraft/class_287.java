package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Stand-in for the host's buffer builder: vertices, transformed by their matrix, each with a colour. */
public class class_287 {
    private final class_293.class_5596 drawMode;
    private final List<float[]> vertices = new ArrayList<>();

    class_287(class_293.class_5596 drawMode) {
        this.drawMode = drawMode;
    }

    public class_287 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f p = matrix.transformPosition(x, y, z, new Vector3f());
        vertices.add(new float[] {p.x, p.y, p.z, 1, 1, 1, 1});
        return this;
    }

    public class_287 method_22915(float red, float green, float blue, float alpha) {
        float[] vertex = vertices.get(vertices.size() - 1);
        vertex[3] = red;
        vertex[4] = green;
        vertex[5] = blue;
        vertex[6] = alpha;
        return this;
    }

    /** As in the host, ending a buffer with no vertices fails. */
    public class_9801 method_60800() {
        if (vertices.isEmpty()) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return new class_9801(drawMode, vertices);
    }
}
