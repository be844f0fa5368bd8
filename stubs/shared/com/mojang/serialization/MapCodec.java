// Stand-in for DataFixerUpper's MapCodec: stores a value as keys of a Map<String, Object>.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class MapCodec<A> {
    private final BiConsumer<A, Map<String, Object>> encoder;
    private final Function<Map<String, Object>, A> decoder;

    public MapCodec(BiConsumer<A, Map<String, Object>> encoder, Function<Map<String, Object>, A> decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public void encode(A value, Map<String, Object> map) {
        encoder.accept(value, map);
    }

    public A decode(Map<String, Object> map) {
        return decoder.apply(map);
    }

    /** A codec whose data is the map. */
    public Codec<A> codec() {
        return Codec.of(value -> {
            Map<String, Object> map = new LinkedHashMap<>();
            encode(value, map);
            return map;
        }, data -> {
            // A value that is not a map throws IllegalArgumentException in this stub, whereas
            // DataFixerUpper's decoding returns an error DataResult.
            if (!(data instanceof Map<?, ?> map)) {
                throw new IllegalArgumentException("Not a map: " + data);
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> fields = (Map<String, Object>) map;
            return decode(fields);
        });
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(getter, this);
    }
}
