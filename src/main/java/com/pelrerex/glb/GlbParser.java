/*
 * Turns the bytes of a binary glTF stream into one flat list of triangles plus their bounding box.
 * parse buffers the whole stream, checks the 12-byte header, and walks the chunks, keeping the
 * first JSON chunk and the first BIN chunk. For each triangle-mode primitive it calls
 * readPositions and, when the primitive has indices, readIndices. Both resolve an accessor through
 * its buffer view to absolute offsets in the BIN chunk. Any runtime failure along the way, such as
 * a missing JSON key or a read past the chunk, surfaces as an IOException, and the Mesh
 * constructor computes the bounds.
 */
package com.pelrerex.glb;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a binary glTF 2.0 (.glb) stream into the triangles of all its meshes.
 */
public class GlbParser {

    /**
     * Compared with the first little-endian int of the stream; any other value rejects the stream
     * before anything else is read.
     */
    private static final int MAGIC_GLTF = 0x46546C67;
    /**
     * Chunk type tags; a chunk whose type matches neither tag is stepped over and ignored.
     */
    private static final int CHUNK_JSON = 0x4E4F534A;
    private static final int CHUNK_BIN = 0x004E4942;
    /**
     * glTF primitive mode for triangle lists; a primitive that omits mode is treated as having
     * this value.
     */
    private static final int MODE_TRIANGLES = 4;
    /**
     * The only component type the POSITION accessor may have; any other type makes readPositions
     * throw.
     */
    private static final int COMPONENT_FLOAT = 5126;

    /**
     * Immutable three-float vector; subtract and cross build a new instance rather than changing
     * either operand.
     */
    public static class Vec3 {
        public final float x, y, z;

        public Vec3(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public Vec3 subtract(Vec3 other) {
            return new Vec3(x - other.x, y - other.y, z - other.z);
        }

        public Vec3 cross(Vec3 other) {
            return new Vec3(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x);
        }

        public float dot(Vec3 other) {
            return x * other.x + y * other.y + z * other.z;
        }
    }

    /**
     * Several triangles can hold the very same Vec3 object when an index buffer repeats an index,
     * because positions are looked up, not copied.
     */
    public static class Triangle {
        public final Vec3 v0, v1, v2;

        public Triangle(Vec3 v0, Vec3 v1, Vec3 v2) {
            this.v0 = v0;
            this.v1 = v1;
            this.v2 = v2;
        }
    }

    /**
     * The triangles of every mesh, with the bounds of their vertices ((0, 0, 0) when there are none).
     */
    public static class Mesh {
        public final List<Triangle> triangles;
        public final Vec3 minBounds;
        public final Vec3 maxBounds;

        public Mesh(List<Triangle> triangles) {
            this.triangles = triangles;
            // Both bounds start null so the first vertex seeds them, and each later vertex builds
            // a new componentwise min or max; vertices (1,5,0) then (3,2,4) give min (1,2,0) and
            // max (3,5,4).
            Vec3 min = null;
            Vec3 max = null;
            for (Triangle t : triangles) {
                for (Vec3 v : new Vec3[]{t.v0, t.v1, t.v2}) {
                    min = min == null ? v : new Vec3(Math.min(min.x, v.x), Math.min(min.y, v.y), Math.min(min.z, v.z));
                    max = max == null ? v : new Vec3(Math.max(max.x, v.x), Math.max(max.y, v.y), Math.max(max.z, v.z));
                }
            }
            // With an empty triangle list both stay null, so the bounds fall back to the origin.
            this.minBounds = min != null ? min : new Vec3(0, 0, 0);
            this.maxBounds = max != null ? max : new Vec3(0, 0, 0);
        }
    }

    /**
     * Parses the GLB header, its JSON chunk and its BIN chunk, then every triangle primitive of
     * every mesh. A stream that is not a GLB, lacks a chunk or points outside its data throws
     * IOException.
     */
    public static Mesh parse(InputStream input) throws IOException {
        // glTF stores every number little-endian, so the byte order must be set before the first
        // getInt.
        ByteBuffer data = ByteBuffer.wrap(input.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        try {
            // The header is three ints (magic, version, total length), so fewer than 12 bytes
            // cannot hold it.
            if (data.remaining() < 12 || data.getInt() != MAGIC_GLTF) {
                throw new IOException("Not a GLB file: bad magic");
            }
            int version = data.getInt();
            if (version != 2) {
                throw new IOException("Unsupported GLB version: " + version);
            }
            // The declared total length is clamped to the real buffer size, so a header that
            // claims more bytes cannot push the chunk loop past the data.
            int length = Math.min(data.getInt(), data.capacity());

            JsonObject gltf = null;
            ByteBuffer bin = null;
            // Each chunk needs an 8-byte header of length and type, so the loop stops once fewer
            // than 8 bytes remain. The first chunk header starts at position 12, right after the
            // file header.
            while (data.position() + 8 <= length) {
                int chunkLength = data.getInt();
                int chunkType = data.getInt();
                // The slice is a separate view of just this payload, with position zero. A slice
                // starts big-endian, so the order has to be set again. A negative length, or one
                // that runs past the buffer, throws here and becomes the damaged-file IOException.
                ByteBuffer chunk = data.slice(data.position(), chunkLength).order(ByteOrder.LITTLE_ENDIAN);
                // Skips past the payload so the next iteration reads the following chunk header.
                data.position(data.position() + chunkLength);
                // Only the first chunk of each kind is kept; later JSON or BIN chunks are ignored.
                if (chunkType == CHUNK_JSON && gltf == null) {
                    byte[] json = new byte[chunkLength];
                    chunk.get(json);
                    gltf = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
                } else if (chunkType == CHUNK_BIN && bin == null) {
                    bin = chunk;
                }
            }
            // When both chunks are missing, the message names the JSON chunk.
            if (gltf == null || bin == null) {
                throw new IOException("GLB is missing its " + (gltf == null ? "JSON" : "BIN") + " chunk");
            }

            List<Triangle> triangles = new ArrayList<>();
            // array returns an empty JsonArray for an absent key, so a file with no meshes or no
            // primitives yields an empty Mesh instead of failing.
            for (JsonElement mesh : array(gltf, "meshes")) {
                for (JsonElement p : array(mesh.getAsJsonObject(), "primitives")) {
                    JsonObject primitive = p.getAsJsonObject();
                    int mode = primitive.has("mode") ? primitive.get("mode").getAsInt() : MODE_TRIANGLES;
                    JsonObject attributes = primitive.getAsJsonObject("attributes");
                    // Primitives that are not triangle lists, or that lack POSITION, are skipped
                    // one by one rather than failing the whole file.
                    if (mode != MODE_TRIANGLES || attributes == null || !attributes.has("POSITION")) {
                        continue;
                    }
                    Vec3[] positions = readPositions(gltf, bin, attributes.get("POSITION").getAsInt());
                    int[] indices = primitive.has("indices")
                            ? readIndices(gltf, bin, primitive.get("indices").getAsInt()) : null;
                    // Without indices, consecutive position triples form the triangles. The i + 2
                    // < count test drops a trailing remainder: 8 entries give 2 triangles, and the
                    // last 2 entries are unused.
                    int count = indices != null ? indices.length : positions.length;
                    for (int i = 0; i + 2 < count; i += 3) {
                        // An index outside positions throws ArrayIndexOutOfBoundsException, which
                        // the catch below turns into an IOException.
                        triangles.add(indices != null
                                ? new Triangle(positions[indices[i]], positions[indices[i + 1]], positions[indices[i + 2]])
                                : new Triangle(positions[i], positions[i + 1], positions[i + 2]));
                    }
                }
            }
            return new Mesh(triangles);
        } catch (RuntimeException e) {
            // Gson shape errors (wrong element type, or null from a missing key) and buffer reads
            // out of range are all runtime exceptions. Wrapping them keeps parse's failure mode to
            // IOException alone.
            throw new IOException("Damaged GLB file: " + e, e);
        }
    }

    private static JsonArray array(JsonObject object, String name) {
        return object.has(name) ? object.getAsJsonArray(name) : new JsonArray();
    }

    /**
     * Reads a float VEC3 accessor, honouring the accessor's and buffer view's offsets and the
     * buffer view's stride.
     */
    private static Vec3[] readPositions(JsonObject gltf, ByteBuffer bin, int accessorIndex) throws IOException {
        // All reads from bin use absolute offsets, so the chunk's position never moves and the
        // same buffer can serve every accessor.
        JsonObject accessor = gltf.getAsJsonArray("accessors").get(accessorIndex).getAsJsonObject();
        if (accessor.get("componentType").getAsInt() != COMPONENT_FLOAT || !"VEC3".equals(accessor.get("type").getAsString())) {
            throw new IOException("POSITION must be a float VEC3 accessor");
        }
        JsonObject view = gltf.getAsJsonArray("bufferViews").get(accessor.get("bufferView").getAsInt()).getAsJsonObject();
        // The two offsets add up. A view at byteOffset 1000 and an accessor at byteOffset 24 start
        // reading at 1024 within the BIN chunk.
        int start = offset(view) + offset(accessor);
        // Without byteStride the positions are packed as three 4-byte floats, 12 bytes each. With
        // a stride of 24, vertex 2 starts at start + 48.
        int stride = view.has("byteStride") ? view.get("byteStride").getAsInt() : 12;
        Vec3[] positions = new Vec3[accessor.get("count").getAsInt()];
        for (int i = 0; i < positions.length; i++) {
            int at = start + i * stride;
            positions[i] = new Vec3(bin.getFloat(at), bin.getFloat(at + 4), bin.getFloat(at + 8));
        }
        return positions;
    }

    /**
     * Reads a SCALAR index accessor of unsigned bytes (5121), shorts (5123) or ints (5125).
     */
    private static int[] readIndices(JsonObject gltf, ByteBuffer bin, int accessorIndex) throws IOException {
        JsonObject accessor = gltf.getAsJsonArray("accessors").get(accessorIndex).getAsJsonObject();
        JsonObject view = gltf.getAsJsonArray("bufferViews").get(accessor.get("bufferView").getAsInt()).getAsJsonObject();
        int start = offset(view) + offset(accessor);
        int componentType = accessor.get("componentType").getAsInt();
        int[] indices = new int[accessor.get("count").getAsInt()];
        for (int i = 0; i < indices.length; i++) {
            // Byte and short values are masked so they read as unsigned: a short holding 0xFFFF
            // gives 65535 rather than -1.
            indices[i] = switch (componentType) {
                case 5121 -> bin.get(start + i) & 0xFF;
                case 5123 -> bin.getShort(start + i * 2) & 0xFFFF;
                case 5125 -> bin.getInt(start + i * 4);
                // The type check runs inside the loop, so an unsupported component type with count
                // 0 returns an empty array instead of throwing.
                default -> throw new IOException("Unsupported index component type: " + componentType);
            };
        }
        return indices;
    }

    /**
     * Both accessors and buffer views may omit byteOffset, in which case reading starts at 0.
     */
    private static int offset(JsonObject object) {
        return object.has("byteOffset") ? object.get("byteOffset").getAsInt() : 0;
    }
}
