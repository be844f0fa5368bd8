// Stand-in for DataFixerUpper's Codec: turns a value into plain Java data (Map<String, Object>, List<Object>,
// String, Integer, Boolean) and back. decode throws IllegalArgumentException on data it cannot read.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    Codec<String> STRING = of(s -> s, data -> cast(data, String.class));
    Codec<Integer> INT = of(i -> i, data -> cast(data, Number.class).intValue());
    Codec<Boolean> BOOL = of(b -> b, data -> cast(data, Boolean.class));

    Object encode(A value);

    A decode(Object data);

    static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
        return new Codec<>() {
            @Override
            public Object encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Object data) {
                return decoder.apply(data);
            }
        };
    }

    private static <T> T cast(Object data, Class<T> type) {
        if (!type.isInstance(data)) {
            throw new IllegalArgumentException("Not a " + type.getSimpleName() + ": " + data);
        }
        return type.cast(data);
    }

    static Codec<Integer> intRange(int min, int max) {
        // Only decoding checks the range here, whereas DataFixerUpper's intRange also refuses to
        // encode an out-of-range value.
        return INT.xmap(i -> {
            if (i < min || i > max) {
                throw new IllegalArgumentException("Value " + i + " outside of range [" + min + ":" + max + "]");
            }
            return i;
        }, i -> i);
    }

    default Codec<List<A>> listOf() {
        return of(list -> new ArrayList<>(list.stream().map(this::encode).toList()), data -> {
            List<A> list = new ArrayList<>();
            for (Object item : cast(data, List.class)) {
                list.add(decode(item));
            }
            return list;
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(value -> encode(from.apply(value)), data -> to.apply(decode(data)));
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>((value, map) -> map.put(name, encode(value)), map -> {
            if (!map.containsKey(name)) {
                throw new IllegalArgumentException("No key " + name + " in " + map);
            }
            return decode(map.get(name));
        });
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        // The field is written even when the value equals the default, which DataFixerUpper's
        // optionalFieldOf leaves out.
        return new MapCodec<>((value, map) -> map.put(name, encode(value)),
                map -> map.containsKey(name) ? decode(map.get(name)) : defaultValue);
    }
}
