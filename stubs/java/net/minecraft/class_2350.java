package net.minecraft;

/** Stand-in for the host's direction, in the host's order (its ordinal crosses the network). */
public enum class_2350 {
    field_11033(0, -1, 0), // down
    field_11036(0, 1, 0),  // up
    field_11043(0, 0, -1), // north
    field_11035(0, 0, 1),  // south
    field_11039(-1, 0, 0), // west
    field_11034(1, 0, 0);  // east

    final int dx;
    final int dy;
    final int dz;

    class_2350(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /** Yaw 0 faces south and grows clockwise seen from above: west at 90, north at 180. */
    static class_2350 fromYaw(float yaw) {
        class_2350[] horizontal = {field_11035, field_11039, field_11043, field_11034};
        return horizontal[Math.floorMod((int) Math.floor(yaw / 90.0 + 0.5), 4)];
    }
}
