/** Repackaged Gson: captures a generic type, as com.google.gson.reflect.TypeToken does. */
package com.google.myjson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Holds a generic type, read from the type argument of an anonymous subclass:
 * {@code new TypeToken<List<Foo>>(){}}.
 */
public abstract class TypeToken<T> {

    private final Type type;

    protected TypeToken() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("TypeToken must be created with a type argument");
        }
        type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    /** The captured type. */
    public Type getType() {
        return type;
    }
}
