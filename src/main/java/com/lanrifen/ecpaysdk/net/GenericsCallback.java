package com.lanrifen.ecpaysdk.net;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Answer of a NetRequest call; the data is parsed to the subclass's type argument.
 */
public abstract class GenericsCallback<T> {
    final Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

    public abstract void onResponse(String code, String message, T data);

    public abstract void onError(String code, String message);
}
