package com.google.gson.b.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Type adapter that resolves types at runtime.
 * 
 * @param <T> 值类型
 */
final class m_2<T> extends TypeAdapter<T> {
	private final Gson a;
	private final TypeAdapter<T> b;
	private final Type c;

	/**
	 * 构造函数
	 * @param context Gson 实例
	 * @param delegate 声明类型的适配器
	 * @param declaredType 声明类型
	 */
	m_2(final Gson context, final TypeAdapter<T> delegate,
			final Type declaredType) {
		this.a = context;
		this.b = delegate;
		this.c = declaredType;
	}

	@Override
	public T read(final JsonReader in) throws IOException {
		// Reading has no value to inspect yet, so it always uses the declared type's adapter.
		return b.read(in);
	}

	@Override
	public void write(final JsonWriter out, final T value) throws IOException {
		// Order of preference for choosing type adapters
		// First preference: a type adapter registered for the runtime type
		// Second preference: a type adapter registered for the declared type
		// Third preference: reflective type adapter for the runtime type (if it
		// is a sub class of the declared type)
		// Fourth preference: reflective type adapter for the declared type
		TypeAdapter<T> chosen = b;
		// Only Object, type variables and plain classes are narrowed to the value's class.
		// Parameterized declared types keep their declared form.
		final Type runtimeType = a(c, value);
		if (runtimeType != c) {
			final TypeAdapter<?> runtimeTypeAdapter = a.getAdapter(TypeToken
					.get(runtimeType));
			// A custom adapter for the declared type beats a reflective adapter for the runtime
			// type. If the declared adapter is reflective too, the runtime adapter wins, so
			// subclass fields get written.
			if (!(runtimeTypeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter<?>)
					|| b instanceof ReflectiveTypeAdapterFactory.Adapter<?>) {
				chosen = (TypeAdapter<T>) runtimeTypeAdapter;
			}
		}
		chosen.write(out, value);
	}

	/**
	 * Finds a compatible runtime type if it is more specific.
	 * 
	 * @param type 类型
	 * @param value 值
	 * @return 类型
	 */
	private Type a(final Type type, final Object value) {
		// A null value keeps the declared type, because there is no class to read from it.
		return ((value != null) && ((type == Object.class)
				|| (type instanceof TypeVariable<?>) || (type instanceof Class<?>))) ? value
				.getClass()
				: type;
	}
}
