/* Helper of the Firebase realtime database stand-in: converts app values and beans to stored tree values and back,
 * and orders keys and values. Stored nodes are Boolean, Long, Double, String or a TreeMap of non-null children;
 * a stored node is never changed after it has been stored. */
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

final class Values {
    static final Comparator<String> KEY_ORDER = Values::compareKeys;

    private Values() {
    }

    // ---- paths ----

    static List<String> splitPath(String path) {
        if (path == null) {
            throw new NullPointerException("path");
        }
        List<String> out = new ArrayList<>();
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            for (char c : part.toCharArray()) {
                // Firebase also rejects ASCII control characters in keys, but this loop checks
                // only these five characters.
                if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']') {
                    throw new DatabaseException("Invalid path: " + path);
                }
            }
            out.add(part);
        }
        return out;
    }

    static Object childAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Returns a copy of node with value put at path (null removes); empty maps collapse to null. */
    static Object replace(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        String key = path.get(index);
        Map<?, ?> old = node instanceof Map ? (Map<?, ?>) node : null;
        Object child = replace(old == null ? null : old.get(key), path, index + 1, value);
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (old != null) {
            for (Map.Entry<?, ?> e : old.entrySet()) {
                copy.put((String) e.getKey(), e.getValue());
            }
        }
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    // ---- ordering ----

    /** Keys that read as 32-bit integers come first, numerically; then all other keys as strings. */
    static int compareKeys(String a, String b) {
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null) {
            return Integer.compare(ia, ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static Integer asInt(String s) {
        int n = s.length();
        if (n == 0 || n > 11) {
            return null;
        }
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            if (!(c >= '0' && c <= '9') && !(i == 0 && c == '-' && n > 1)) {
                return null;
            }
        }
        try {
            int v = Integer.parseInt(s);
            return String.valueOf(v).equals(s) ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 2 : 1;
        }
        if (v instanceof Number) {
            return 3;
        }
        if (v instanceof String) {
            return 4;
        }
        return 5;
    }

    /** Order of child values: null, false, true, numbers, strings, maps (maps all tie). */
    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (ra == 3) {
            if (a instanceof Long && b instanceof Long) {
                return Long.compare((Long) a, (Long) b);
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (ra == 4) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    // ---- app value -> stored node ----

    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) {
            return v;
        }
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte
                || v instanceof AtomicInteger || v instanceof AtomicLong || v instanceof BigInteger) {
            return ((Number) v).longValue();
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Character) {
            return v.toString();
        }
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                // Firebase rejects maps whose keys are not strings; here any key is turned into
                // one with String.valueOf, so an Integer key 7 is stored under "7".
                putChild(map, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (v instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) v) {
                putChild(map, String.valueOf(i++), item);
            }
        } else if (v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                putChild(map, String.valueOf(i), Array.get(v, i));
            }
        } else {
            // A bean with no readable getter or public field gives an empty map and so null here,
            // while Firebase throws for a class with no properties to serialize.
            beanToTree(v, map);
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(TreeMap<String, Object> map, String key, Object value) {
        if (splitPath(key).size() != 1) {
            throw new DatabaseException("Invalid key: " + key);
        }
        Object child = toTree(value);
        if (child != null) {
            map.put(key, child);
        }
    }

    private static void beanToTree(Object bean, TreeMap<String, Object> map) {
        // Firebase's @Exclude and @PropertyName annotations are not read here, so every public
        // getter and field is written under its own name.
        for (Method m : bean.getClass().getMethods()) {
            String name = propertyOfGetter(m);
            if (name == null) {
                continue;
            }
            try {
                putChild(map, name, m.invoke(bean));
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new DatabaseException("Could not read property " + name + " of " + bean.getClass().getName(), e);
            }
        }
        for (Field f : bean.getClass().getFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || map.containsKey(f.getName())) {
                continue;
            }
            try {
                putChild(map, f.getName(), f.get(bean));
            } catch (IllegalAccessException e) {
                throw new DatabaseException("Could not read field " + f.getName(), e);
            }
        }
    }

    private static String propertyOfGetter(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0
                || m.getDeclaringClass() == Object.class || m.getReturnType() == void.class) {
            return null;
        }
        String n = m.getName();
        Class<?> r = m.getReturnType();
        if (n.startsWith("get") && n.length() > 3) {
            return decapitalize(n.substring(3));
        }
        if (n.startsWith("is") && n.length() > 2 && (r == boolean.class || r == Boolean.class)) {
            return decapitalize(n.substring(2));
        }
        return null;
    }

    private static String decapitalize(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    // ---- stored node -> app value ----

    /** Deep copy with plain types: Map (in child order), Long, Double, Boolean, String. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            out.put((String) e.getKey(), toPlain(e.getValue()));
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object node, Type type) {
        if (node == null) {
            return null;
        }
        Class<?> c;
        Type[] args = null;
        if (type instanceof ParameterizedType) {
            c = (Class<?>) ((ParameterizedType) type).getRawType();
            args = ((ParameterizedType) type).getActualTypeArguments();
        } else if (type instanceof Class) {
            c = (Class<?>) type;
        } else {
            c = Object.class;
        }
        if (c == Object.class) {
            // This is always a map or a single value, whereas Firebase's getValue gives a List
            // when the children's keys look like array indexes.
            return toPlain(node);
        }
        if (c == String.class) {
            return expect(node, String.class, c);
        }
        if (c == Boolean.class || c == boolean.class) {
            return expect(node, Boolean.class, c);
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            Number n = (Number) expect(node, Number.class, c);
            if (c == Integer.class || c == int.class) {
                // A number outside the 32-bit range is silently wrapped by intValue here, where
                // Firebase throws a DatabaseException.
                return n.intValue();
            }
            if (c == Long.class || c == long.class) {
                return n.longValue();
            }
            if (c == Double.class || c == double.class) {
                return n.doubleValue();
            }
            if (c == Float.class || c == float.class) {
                return n.floatValue();
            }
            if (c == Short.class || c == short.class) {
                return n.shortValue();
            }
            if (c == Byte.class || c == byte.class) {
                return n.byteValue();
            }
            return n;
        }
        if (c.isEnum()) {
            return Enum.valueOf((Class<Enum>) c, (String) expect(node, String.class, c));
        }
        Map<?, ?> map = (Map<?, ?>) expect(node, Map.class, c);
        if (c.isAssignableFrom(LinkedHashMap.class)) {
            Type valueType = args != null && args.length == 2 ? args[1] : Object.class;
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                out.put((String) e.getKey(), convert(e.getValue(), valueType));
            }
            return out;
        }
        if (c.isAssignableFrom(ArrayList.class)) {
            Type itemType = args != null && args.length == 1 ? args[0] : Object.class;
            List<Object> out = new ArrayList<>();
            for (Object item : map.values()) {
                out.add(convert(item, itemType));
            }
            return out;
        }
        return toBean(map, c);
    }

    private static Object expect(Object node, Class<?> stored, Class<?> target) {
        if (!stored.isInstance(node)) {
            throw new DatabaseException("Can't convert " + node.getClass().getSimpleName() + " to " + target.getName());
        }
        return node;
    }

    private static Object toBean(Map<?, ?> map, Class<?> c) {
        Object bean;
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            bean = ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + c.getName() + " needs a no-argument constructor", e);
        }
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String key = (String) e.getKey();
            String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            try {
                Method m = findSetter(c, setter);
                if (m != null) {
                    Object v = convert(e.getValue(), m.getGenericParameterTypes()[0]);
                    if (v != null || !m.getParameterTypes()[0].isPrimitive()) {
                        m.invoke(bean, v);
                    }
                    continue;
                }
                Field f = c.getField(key);
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
                    Object v = convert(e.getValue(), f.getGenericType());
                    if (v != null || !f.getType().isPrimitive()) {
                        f.set(bean, v);
                    }
                }
            } catch (NoSuchFieldException ignored) {
                // children the class has no property for are skipped
            } catch (IllegalAccessException | InvocationTargetException ex) {
                throw new DatabaseException("Could not set " + key + " on " + c.getName(), ex);
            }
        }
        return bean;
    }

    private static Method findSetter(Class<?> c, String name) {
        for (Method m : c.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())) {
                return m;
            }
        }
        return null;
    }
}
