// Part of the stand-in for the Firebase Realtime Database (com.google.firebase.database), which
// can't be had here: turns values and POJOs into stored nodes (by their public getters and
// fields) and stored nodes back into the types asked for (by setters and public fields).
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Values {
    /** Keys that are whole numbers come first, in numeric order, then the others by text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        // Firebase counts as numeric only keys that parse as 32-bit integers; here any key of up
        // to 18 digits, with an optional minus, is numeric, so "3000000000" sorts among the
        // numbers and ahead of text keys.
        boolean na = a.matches("-?\\d{1,18}"), nb = b.matches("-?\\d{1,18}");
        if (na && nb) {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        }
        return na ? -1 : nb ? 1 : a.compareTo(b);
    };

    static Object toStore(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Double || v instanceof Long) {
            return v;
        }
        if (v instanceof Float) {
            return ((Float) v).doubleValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        // Enums are stored by toString(), where Firebase uses name(); the two differ when toString
        // is overridden.
        if (v instanceof Character || v instanceof Enum) {
            return v.toString();
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                putIfSet(map, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (v instanceof Collection) {
            int i = 0;
            for (Object o : (Collection<?>) v) {
                putIfSet(map, String.valueOf(i++), o);
            }
        } else {
            for (Map.Entry<String, Object> e : properties(v).entrySet()) {
                putIfSet(map, e.getKey(), e.getValue());
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putIfSet(Map<String, Object> map, String key, Object value) {
        Object stored = toStore(value);
        if (stored != null) {
            map.put(key, stored);
        }
    }

    private static Map<String, Object> properties(Object pojo) {
        Map<String, Object> props = new LinkedHashMap<>();
        try {
            for (Field f : pojo.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                    props.put(f.getName(), f.get(pojo));
                }
            }
            for (Method m : pojo.getClass().getMethods()) {
                String n = m.getName();
                boolean getter = n.startsWith("get") && n.length() > 3 && !n.equals("getClass")
                        || n.startsWith("is") && n.length() > 2 && m.getReturnType() == boolean.class;
                if (getter && m.getParameterCount() == 0 && !Modifier.isStatic(m.getModifiers())
                        && m.getReturnType() != void.class) {
                    props.put(propertyName(n), m.invoke(pojo));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't serialize " + pojo.getClass().getName() + ": " + e);
        }
        return props;
    }

    /** getFoo / isFoo / setFoo -> foo, as Firebase names properties. */
    private static String propertyName(String method) {
        char[] c = method.substring(method.startsWith("is") ? 2 : 3).toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) {
            c[i] = Character.toLowerCase(c[i]);
        }
        return new String(c);
    }

    static Object plain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        // Firebase turns a node with array-like integer keys into a List; here a node that is a
        // Map comes back as a Map.
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            copy.put(e.getKey(), plain(e.getValue()));
        }
        return copy;
    }

    static Object convert(Object node, Class<?> type) {
        if (node == null) {
            return null;
        }
        if (type == Object.class || Map.class.isAssignableFrom(type)) {
            return plain(node);
        }
        if (type == String.class || type == Boolean.class || type == boolean.class) {
            Class<?> want = type == String.class ? String.class : Boolean.class;
            if (!want.isInstance(node)) {
                throw new DatabaseException("Failed to convert value of type " + node.getClass().getName()
                        + " to " + want.getSimpleName());
            }
            return node;
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            if (!(node instanceof Number)) {
                throw new DatabaseException("Failed to convert value of type " + node.getClass().getName()
                        + " to " + type.getSimpleName());
            }
            Number n = (Number) node;
            if (type == int.class || type == Integer.class) {
                // Values outside the int range wrap silently, where Firebase throws
                // DatabaseException.
                return n.intValue();
            } else if (type == long.class || type == Long.class) {
                return n.longValue();
            } else if (type == float.class || type == Float.class) {
                return n.floatValue();
            }
            return n.doubleValue();
        }
        if (!(node instanceof Map)) {
            throw new DatabaseException("Can't convert object of type " + node.getClass().getName()
                    + " to type " + type.getName());
        }
        if (List.class.isAssignableFrom(type)) {
            List<Object> list = new ArrayList<>();
            for (Object o : ((Map<?, ?>) node).values()) {
                list.add(plain(o));
            }
            return list;
        }
        return toPojo((Map<String, Object>) node, type);
    }

    private static Object toPojo(Map<String, Object> node, Class<?> type) {
        try {
            Object pojo = type.getDeclaredConstructor().newInstance();
            Map<String, Method> setters = new HashMap<>();
            for (Method m : type.getMethods()) {
                if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterCount() == 1) {
                    setters.put(propertyName(m.getName()), m);
                }
            }
            for (Map.Entry<String, Object> e : node.entrySet()) {
                Method setter = setters.get(e.getKey());
                if (setter != null) {
                    // Only the parameter's raw class is passed, so a List or Map setter gets plain
                    // elements, where Firebase converts them to the declared generic type.
                    setter.invoke(pojo, convert(e.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                try {
                    Field f = type.getField(e.getKey());
                    if (!Modifier.isStatic(f.getModifiers())) {
                        f.set(pojo, convert(e.getValue(), f.getType()));
                    }
                } catch (NoSuchFieldException ignored) {
                    // Unknown properties are skipped, as with @IgnoreExtraProperties.
                }
            }
            return pojo;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't convert to " + type.getName() + ": " + e);
        }
    }
}
