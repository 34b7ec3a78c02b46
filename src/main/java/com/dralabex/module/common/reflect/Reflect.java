package com.dralabex.module.common.reflect;

import java.lang.reflect.Field;

/**
 * Reads and writes fields of an object by name, private ones and those of its superclasses too.
 */
public class Reflect {

    private final Object object;

    private Reflect(Object object) {
        this.object = object;
    }

    public static Reflect on(Object object) {
        return new Reflect(object);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String name) throws ReflectException {
        try {
            return (T) field(name).get(object);
        } catch (IllegalAccessException e) {
            throw new ReflectException("cannot read " + name, e);
        }
    }

    public Reflect set(String name, Object value) throws ReflectException {
        try {
            field(name).set(object, value);
            return this;
        } catch (IllegalAccessException e) {
            throw new ReflectException("cannot write " + name, e);
        }
    }

    private Field field(String name) throws ReflectException {
        if (object == null) {
            throw new ReflectException("no object to read " + name + " from", new NullPointerException());
        }
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new ReflectException("no field " + name + " in " + object.getClass().getName(), new NoSuchFieldException(name));
    }
}
