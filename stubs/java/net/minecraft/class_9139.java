package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/** Stand-in for the host's packet codec, with its tuple factories of one to five fields. */
public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    static <B, V> class_9139<B, V> of(Function<B, V> decoder, BiConsumer<B, V> encoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return decoder.apply(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.accept(buf, value);
            }
        };
    }

    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> c1, Function<C, T1> f1, Function<T1, C> to) {
        return of(b -> to.apply(c1.decode(b)), (b, v) -> c1.encode(b, f1.apply(v)));
    }

    static <B, C, T1, T2> class_9139<B, C> method_56435(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, BiFunction<T1, T2, C> to) {
        return of(b -> to.apply(c1.decode(b), c2.decode(b)), (b, v) -> {
            c1.encode(b, f1.apply(v));
            c2.encode(b, f2.apply(v));
        });
    }

    static <B, C, T1, T2, T3> class_9139<B, C> method_56436(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, class_9139<? super B, T3> c3, Function<C, T3> f3,
            Function3<T1, T2, T3, C> to) {
        return of(b -> to.apply(c1.decode(b), c2.decode(b), c3.decode(b)), (b, v) -> {
            c1.encode(b, f1.apply(v));
            c2.encode(b, f2.apply(v));
            c3.encode(b, f3.apply(v));
        });
    }

    static <B, C, T1, T2, T3, T4> class_9139<B, C> method_56905(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, class_9139<? super B, T3> c3, Function<C, T3> f3,
            class_9139<? super B, T4> c4, Function<C, T4> f4, Function4<T1, T2, T3, T4, C> to) {
        return of(b -> to.apply(c1.decode(b), c2.decode(b), c3.decode(b), c4.decode(b)), (b, v) -> {
            c1.encode(b, f1.apply(v));
            c2.encode(b, f2.apply(v));
            c3.encode(b, f3.apply(v));
            c4.encode(b, f4.apply(v));
        });
    }

    static <B, C, T1, T2, T3, T4, T5> class_9139<B, C> method_56906(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, class_9139<? super B, T3> c3, Function<C, T3> f3,
            class_9139<? super B, T4> c4, Function<C, T4> f4, class_9139<? super B, T5> c5, Function<C, T5> f5,
            Function5<T1, T2, T3, T4, T5, C> to) {
        return of(b -> to.apply(c1.decode(b), c2.decode(b), c3.decode(b), c4.decode(b), c5.decode(b)), (b, v) -> {
            c1.encode(b, f1.apply(v));
            c2.encode(b, f2.apply(v));
            c3.encode(b, f3.apply(v));
            c4.encode(b, f4.apply(v));
            c5.encode(b, f5.apply(v));
        });
    }

    interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    interface Function4<A, B, C, D, R> {
        R apply(A a, B b, C c, D d);
    }

    interface Function5<A, B, C, D, E, R> {
        R apply(A a, B b, C c, D d, E e);
    }
}
