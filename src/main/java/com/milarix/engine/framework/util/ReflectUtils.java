/*
 * Reads public fields and calls public methods by name through Java reflection, turning lookup and
 * access failures into fallback values instead of exceptions.
 */
package com.milarix.engine.framework.util;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * Class.getField finds only public fields, declared or inherited. Any failure yields null,
     * which the getters below treat as a missing field.
     */
    public static Field getField(Class<?> cls, String fieldName) {
        Field field = null;
        try {
            field = cls.getField(fieldName);
        } catch (Exception e) {
        }
        return field;
    }

    /**
     * Returns defValue when the field is missing or cannot be read as an int; obj may be null for
     * a static field.
     */
    public static int getIntField(Object obj, Class<?> cls, String fieldName, int defValue) {
        Field field = getField(cls, fieldName);
        int value = defValue;
        if (field != null) {
            try {
                field.setAccessible(true);
                value = field.getInt(obj);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }
        }

        return value;
    }

    /**
     * Follows getIntField but with a fixed fallback of 0, so a stored 0 and a missing field look
     * alike.
     */
    public static long getLongField(Object obj, Class<?> cls, String fieldName) {
        Field field = getField(cls, fieldName);
        long value = 0;
        if (field != null) {
            try {
                field.setAccessible(true);
                value = field.getLong(obj);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }
        }

        return value;
    }

    public static String getStringField(Object obj, Class<?> cls, String fieldName) {
        Field field = getField(cls, fieldName);
        String value = null;
        if (field != null) {
            try {
                field.setAccessible(true);
                // A field holding a non-String value makes this cast throw ClassCastException,
                // which is not caught here.
                value = (String)field.get(obj);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }
        }

        return value;
    }

    /**
     * Calls a public no-argument method. A null result, including the result of a void method,
     * becomes a fresh Object, so null is returned only on failure. Example: invoking a void method
     * gives a non-null placeholder, while a missing method gives null.
     */
    public static Object invokeMethod(Object obj, String methodName) {
        Object r = null;
        try {
            Class<?> c = obj.getClass();
            Method m = c.getMethod(methodName);
            r = m.invoke(obj);
            if (r == null) {
                r = new Object();
            }
        } catch (IllegalArgumentException e) {
            r = null;
        } catch (IllegalAccessException e) {
            r = null;
        } catch (InvocationTargetException e) {
            r = null;
        } catch (SecurityException e) {
            r = null;
        } catch (NoSuchMethodException e) {
            r = null;
        }

        return r;
    }

    /**
     * argsClass must match the declared parameter types exactly, for example int.class rather than
     * Integer.class for primitives. Failures map to null as in invokeMethod.
     */
    public static Object invokeMethodWithArgs(Object obj, String methodName, Class<?>[] argsClass, Object[] args) {
        Object r = null;
        try {
            Class<?> c = obj.getClass();
            Method m = c.getMethod(methodName, argsClass);
            r = m.invoke(obj, args);
            if (r == null) {
                r = new Object();
            }
        } catch (IllegalArgumentException e) {
            r = null;
        } catch (IllegalAccessException e) {
            r = null;
        } catch (InvocationTargetException e) {
            r = null;
        } catch (SecurityException e) {
            r = null;
        } catch (NoSuchMethodException e) {
            r = null;
        } catch (Resources.NotFoundException e) {
            r = null;
        }

        return r;
    }

}
