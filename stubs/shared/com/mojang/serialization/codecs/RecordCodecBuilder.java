// Stand-in for DataFixerUpper's RecordCodecBuilder: a codec for a record-like object from one field codec and
// getter per constructor parameter.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    public RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec.codec();
    }

    private void encodeFrom(O object, Map<String, Object> map) {
        codec.encode(getter.apply(object), map);
    }

    public static final class Instance<O> {
        /**
         * Only an eleven-field group exists in this stub; DataFixerUpper's Instance offers group
         * overloads for one to sixteen fields.
         */
        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11>
                P11<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11> group(RecordCodecBuilder<O, T1> f1,
                RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4,
                RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7,
                RecordCodecBuilder<O, T8> f8, RecordCodecBuilder<O, T9> f9, RecordCodecBuilder<O, T10> f10,
                RecordCodecBuilder<O, T11> f11) {
            return new P11<>(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11);
        }
    }

    public interface Function11<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10, T11 t11);
    }

    public record P11<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11>(RecordCodecBuilder<O, T1> f1,
            RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4,
            RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7,
            RecordCodecBuilder<O, T8> f8, RecordCodecBuilder<O, T9> f9, RecordCodecBuilder<O, T10> f10,
            RecordCodecBuilder<O, T11> f11) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance,
                Function11<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, O> constructor) {
            MapCodec<O> codec = new MapCodec<>((o, map) -> {
                for (RecordCodecBuilder<O, ?> f : List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11)) {
                    f.encodeFrom(o, map);
                }
            }, map -> constructor.apply(f1.codec.decode(map), f2.codec.decode(map), f3.codec.decode(map),
                    f4.codec.decode(map), f5.codec.decode(map), f6.codec.decode(map), f7.codec.decode(map),
                    f8.codec.decode(map), f9.codec.decode(map), f10.codec.decode(map), f11.codec.decode(map)));
            return new RecordCodecBuilder<>(Function.identity(), codec);
        }
    }
}
