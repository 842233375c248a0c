package net.minecraft;

/** Stand-in for the host's abstract block: its settings and the use member players call. */
public abstract class class_4970 {
    final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    public static class class_2251 {
        boolean replaceable;

        public static class_2251 method_9637() {
            return new class_2251();
        }

        /**
         * Strength and sound group are ignored here, while the host's settings keep hardness,
         * resistance and sounds.
         */
        public class_2251 method_9632(float strength) {
            return this;
        }

        public class_2251 method_9626(class_2498 soundGroup) {
            return this;
        }

        public class_2251 method_9634() {
            replaceable = true;
            return this;
        }
    }
}
