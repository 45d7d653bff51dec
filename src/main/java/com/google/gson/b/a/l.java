package com.google.gson.b.a;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 序列化适配器
 * 
 * @param <T> 泛型
 */
public final class l<T> extends TypeAdapter<T> {
    private final JsonSerializer<T> a;
    private final JsonDeserializer<T> b;
    private final Gson c;
    private final TypeToken<T> d;
    private final TypeAdapterFactory e;
    private final a_2 f = new a_2();
    /**
     * Filled lazily by a() on the first delegated read or write. It stays null while a serializer
     * and a deserializer both handle their calls.
     */
    private TypeAdapter<T> g;

    /**
     * 构造函数
     * 
     * @param serializer 序列化器
     * @param deserializer 反序列化器
     * @param gson json
     * @param typeToken typeToken
     * @param factory 工厂对象
     */
    public l(final JsonSerializer<T> serializer, final JsonDeserializer<T> deserializer, final Gson gson,
            final TypeToken<T> typeToken, final TypeAdapterFactory factory) {
        a = serializer;
        b = deserializer;
        c = gson;
        d = typeToken;
        e = factory;

    }

    @Override
    public T read(final JsonReader in) throws IOException {
        // With no deserializer, reading goes to the next adapter Gson finds after factory e, so
        // this adapter is never handed back to itself.
        if (b == null) {
            return a().read(in);
        } else {
            final JsonElement value = Streams.parse(in);
            // JSON null becomes Java null without calling the deserializer, so deserializers never
            // see a JsonNull.
            if (value.isJsonNull()) {
                return null;
            }
            return b.deserialize(value, d.getType(),
                    f);
        }
    }

    @Override
    public void write(final JsonWriter out, final T value) throws IOException {
        // With no serializer, writing goes to the delegate. A null value is written as JSON null
        // and never reaches the serializer.
        if (a == null) {
            a().write(out, value);
        } else if (value == null) {
            out.nullValue();
        } else {
            final JsonElement tree = a.serialize(value,
                    d.getType(), f);
            Streams.write(tree, out);
        }
    }

    /**
     * getDelegateAdapter skips factory e in Gson's factory list. Without that skip the lookup
     * could return this same adapter and recurse.
     */
    private TypeAdapter<T> a() {
        final TypeAdapter<T> delegate = g;
        return (delegate != null) ? delegate : (g = c.getDelegateAdapter(e,
                d));
    }

    /**
     * 创建工厂
     * 
     * @param type 匹配的类型
     * @param typeAdapter 序列化器或反序列化器
     * @return TypeAdapterFactory
     */
    public static TypeAdapterFactory a(final TypeToken<?> type,
            final Object typeAdapter) {
        // Matches only a type token equal to the given one. For example, a token for List<String>
        // does not match List<Integer>.
        return new b_2(typeAdapter, type, false, null);
    }

    /**
     * 创建严格模式的工厂
     * 
     * @param type 匹配的类型
     * @param typeAdapter 序列化器或反序列化器
     * @return TypeAdapterFactory
     */
    public static TypeAdapterFactory b(final TypeToken<?> type,
            final Object typeAdapter) {
        // True only when the token has no type arguments: for String, getType() and getRawType()
        // are both String.class. For List<String> it is false, so only equal tokens match.
        final boolean exact = (type.getType() == type.getRawType());
        return new b_2(typeAdapter, type, exact, null);
    }

    /**
     * 创建继承模式的工厂
     * 
     * @param superType 父类型
     * @param typeAdapter 序列化器或反序列化器
     * @return TypeAdapterFactory
     */
    public static TypeAdapterFactory a(
            final Class<?> superType, final Object typeAdapter) {
        // Matches any type whose raw class can be assigned to superType. For example, Number
        // matches Integer and Double.
        return new b_2(typeAdapter, null, false, superType);
    }

    /**
     * Nested serialize and deserialize calls go back through Gson c, so they use every adapter
     * registered there.
     */
    private final class a_2 implements
            JsonDeserializationContext, JsonSerializationContext {

        @Override
        public JsonElement serialize(final Object src) {
            return c.toJsonTree(src);
        }

        @Override
        public JsonElement serialize(final Object src, final Type typeOfSrc) {
            return c.toJsonTree(src, typeOfSrc);
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public <R> R deserialize(final JsonElement json, final Type typeOfT)
                throws JsonParseException {
            return (R) c.fromJson(json, typeOfT);
        }
    }

    /**
     * 工厂
     */
    @SuppressWarnings({ "rawtypes", "hiding" })
    private static final class b_2 implements TypeAdapterFactory {
        private final JsonSerializer<?> d;
        private final JsonDeserializer<?> e;
        private final TypeToken<?> a;
        private final boolean b;
        private final Class<?> c;

        /**
         * 构造函数
         * 
         * @param typeAdapter 序列化器或反序列化器
         * @param typeToken 匹配的类型
         * @param exactType 是否按原始类型匹配
         * @param hierarchyType 父类型
         */
        b_2(final Object typeAdapter, final TypeToken<?> typeToken,
                final boolean exactType, final Class<?> hierarchyType) {
            // One object may implement both interfaces and then fills both fields.
            this.d = (typeAdapter instanceof JsonSerializer) ? (JsonSerializer<?>) typeAdapter
                    : null;
            this.e = (typeAdapter instanceof JsonDeserializer) ? (JsonDeserializer<?>) typeAdapter
                    : null;
            // Throws IllegalArgumentException unless typeAdapter is a serializer, a deserializer,
            // or both.
            $Gson$Preconditions.checkArgument(d != null || e != null);
            this.a = typeToken;
            this.b = exactType;
            this.c = hierarchyType;
        }

        @Override
        public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
            // With a token, a type matches if it is equal to the token, or, in exact mode, if its
            // raw type is the token's type. Without a token, the hierarchy class c decides.
            final boolean matches = (a != null) ? a.equals(type)
                    || (b && (a.getType() == type.getRawType()))
                    : c.isAssignableFrom(type.getRawType());
            // Passing this as the factory lets the new adapter's delegate lookup skip this
            // factory.
            return matches ? new l<T>(
                    (JsonSerializer<T>) d,
                    (JsonDeserializer<T>) e, gson,
                    (TypeToken<T>) type, this) : null;
        }
    }
}
