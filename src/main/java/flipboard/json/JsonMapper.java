/*
 * Holds one Gson instance with two factories: loose values, meaning FLObject and Object-valued
 * maps and collections, are read into FLObject, ArrayList, String, Integer, Long, Double, Boolean
 * or null. Models marked PreserveUnknownElements keep the keys they have no field for and write
 * them back. All fromJson paths go through read(), which logs a parse failure and returns null
 * instead of throwing. Stream readers always decode UTF-8 and close the stream, while
 * parseIterator leaves closing to the caller.
 */
package flipboard.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import flipboard.model.FLObject;
import flipboard.model.PreserveUnknownElements;
import flipboard.util.Log;

/**
 * Reads and writes JSON with Gson. Fields keep their names as keys; JSON objects read as loose
 * values become FLObjects, arrays ArrayLists and whole numbers Integer or Long. A model that
 * implements PreserveUnknownElements gets the keys it has no field for as its unknown elements,
 * and they are written back with it.
 * <p>
 * Text that is not valid JSON, or can't be read, is logged and read as null.
 */
public final class JsonMapper {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Both factories are consulted before Gson's reflective adapter; special floating-point values
     * such as NaN are written rather than rejected.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(new LooseValueFactory())
            .registerTypeAdapterFactory(new UnknownElementsFactory())
            .serializeSpecialFloatingPointValues()
            .create();

    private JsonMapper() {
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        // A null string gives null without logging anything.
        return json == null ? null : read(new StringReader(json), type);
    }

    public static <T> T fromJson(String json, Type type) {
        return json == null ? null : read(new StringReader(json), type);
    }

    public static <T> T fromJson(String json, TypeReference<T> type) {
        return fromJson(json, type.getType());
    }

    public static <T> T fromJson(byte[] json, Class<T> type) {
        return json == null ? null : fromJson(new ByteArrayInputStream(json), type);
    }

    /**
     * Reads the whole stream, then closes it.
     */
    public static <T> T fromJson(InputStream in, Class<T> type) {
        return fromJson(in, (Type) type);
    }

    public static <T> T fromJson(InputStream in, Type type) {
        if (in == null) {
            return null;
        }
        try {
            // The bytes are decoded as UTF-8 whatever the stream declares.
            return read(new InputStreamReader(in, UTF8), type);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // everything needed has been read
            }
        }
    }

    public static <T> T parse(InputStream in, Class<T> type) {
        return fromJson(in, type);
    }

    /**
     * The values of a stream one at a time; the caller closes the iterator.
     */
    public static <T> JsonIterator<T> parseIterator(InputStream in, Class<T> type) {
        // The stream stays open until the iterator is closed.
        return new JsonIterator<>(gson, new JsonReader(new InputStreamReader(in, UTF8)), type);
    }

    /**
     * Logs the object as indented JSON, for looking into bad data.
     */
    public static String dump(Object object) {
        // A separate Gson with pretty printing and null fields. It lacks UnknownElementsFactory,
        // so models are written by their fields alone.
        String json = new GsonBuilder().setPrettyPrinting().serializeNulls().serializeSpecialFloatingPointValues()
                .registerTypeAdapterFactory(new LooseValueFactory()).create().toJson(object);
        Log.mainLog.warn("%s", json);
        return json;
    }

    private static <T> T read(Reader reader, Type type) {
        try {
            return gson.fromJson(reader, type);
        } catch (JsonParseException | IllegalStateException | ClassCastException | NumberFormatException e) {
            Log.mainLog.warn("can't read json as %s: %E", type, e);
            return null;
        }
    }

    /**
     * A loose JSON value as the app keeps it.
     */
    static Object readValue(JsonReader in) throws IOException {
        // Recurses into nested objects and arrays, so a value nested N levels deep uses N stack
        // frames.
        switch (in.peek()) {
            case BEGIN_OBJECT:
                FLObject object = new FLObject();
                in.beginObject();
                while (in.hasNext()) {
                    String name = in.nextName();
                    object.put(name, readValue(in));
                }
                in.endObject();
                return object;
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(readValue(in));
                }
                in.endArray();
                return list;
            case STRING:
                return in.nextString();
            case NUMBER:
                // The number is taken as text so readNumber can choose the narrowest type instead
                // of Gson's double.
                return readNumber(in.nextString());
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            default:
                // Reached only when the reader is not at a value, for example at a name or at the
                // end of an object.
                throw new IllegalStateException("unexpected " + in.peek());
        }
    }

    private static Number readNumber(String text) {
        // "42" becomes Integer 42, "3000000000" becomes Long, "1.5" or "1e3" becomes Double, and
        // "99999999999999999999", too large for a long, falls through to Double 1.0E20.
        if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
            try {
                long value = Long.parseLong(text);
                // The round trip through int is equal only when the value lies within the int
                // range.
                if (value == (int) value) {
                    return (int) value;
                }
                return value;
            } catch (NumberFormatException e) {
                // too large for a long
            }
        }
        return Double.parseDouble(text);
    }

    /**
     * Writes a loose value by its runtime type.
     */
    @SuppressWarnings("unchecked")
    static void writeValue(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            ((TypeAdapter<Object>) gson.getAdapter(value.getClass())).write(out, value);
        }
    }

    /**
     * Handles FLObject, and maps and collections whose values are declared as Object.
     */
    static final class LooseValueFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // FLObject and its subclasses always use the loose adapter, and what it reads must be
            // a JSON object.
            Class<? super T> raw = typeToken.getRawType();
            if (FLObject.class.isAssignableFrom(raw)) {
                return (TypeAdapter<T>) new LooseAdapter(true);
            }
            Type type = typeToken.getType();
            // Only exactly Map, List or Collection with type arguments qualify. Map<String,
            // Object> and List<?> do; HashMap<String, Object>, List<String> and a raw List do not.
            if (!(raw == Map.class || raw == List.class || raw == Collection.class) || !(type instanceof ParameterizedType)) {
                return null;
            }
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            // The last type argument is the value type: V for a map, E for a list or collection.
            Type valueType = args[args.length - 1];
            if (valueType instanceof WildcardType) {
                valueType = ((WildcardType) valueType).getUpperBounds()[0];
            }
            if (valueType != Object.class) {
                return null;
            }
            return (TypeAdapter<T>) new LooseAdapter(raw == Map.class);
        }
    }

    static final class LooseAdapter extends TypeAdapter<Object> {
        /**
         * True when reading must produce an FLObject, that is, for FLObject and Map types.
         */
        private final boolean object;

        LooseAdapter(boolean object) {
            this.object = object;
        }

        @Override
        public void write(JsonWriter out, Object value) throws IOException {
            if (value instanceof Map) {
                out.beginObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    out.name(String.valueOf(entry.getKey()));
                    writeValue(out, entry.getValue());
                }
                out.endObject();
            } else if (value instanceof Collection) {
                out.beginArray();
                for (Object element : (Collection<?>) value) {
                    writeValue(out, element);
                }
                out.endArray();
            } else {
                writeValue(out, value);
            }
        }

        @Override
        public Object read(JsonReader in) throws IOException {
            // A JSON null is accepted even where an object is required.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            Object value = readValue(in);
            // For example, an array found where an FLObject or map is declared fails the read
            // instead of storing a list there.
            if (object && !(value instanceof FLObject)) {
                throw new JsonParseException("expected an object but was " + value);
            }
            return value;
        }
    }

    /**
     * Keeps the keys a PreserveUnknownElements model has no field for.
     */
    static final class UnknownElementsFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> typeToken) {
            final Class<? super T> raw = typeToken.getRawType();
            // Only concrete classes are wrapped, since the delegate needs a class it can build.
            if (!PreserveUnknownElements.class.isAssignableFrom(raw) || raw.isInterface()) {
                return null;
            }
            // The delegate is the adapter Gson would use without this factory, which keeps this
            // adapter from calling itself.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, typeToken);
            final TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
            // Fields are collected once per type; their names are the keys treated as known.
            final List<Field> fields = fieldsOf(raw);
            final Set<String> known = new HashSet<>();
            for (Field field : fields) {
                known.add(field.getName());
            }
            final LooseAdapter loose = new LooseAdapter(false);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    // The model is first turned into a tree by the delegate, so the unknown keys
                    // can be merged into it before anything is written.
                    JsonElement tree = delegate.toJsonTree(value);
                    FLObject unknown = ((PreserveUnknownElements) value).getUnknownElements();
                    if (unknown != null && tree.isJsonObject()) {
                        JsonObject object = tree.getAsJsonObject();
                        for (Field field : fields) {
                            try {
                                // Compared by identity: the field holding the unknown-elements
                                // object is dropped, so those keys are not written nested under
                                // that field's name.
                                if (field.get(value) == unknown) {
                                    object.remove(field.getName());
                                }
                            } catch (IllegalAccessException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                        for (Map.Entry<String, Object> entry : unknown.entrySet()) {
                            // A key already written from a field keeps the field's value; the
                            // unknown entry with the same name is left out.
                            if (!object.has(entry.getKey())) {
                                object.add(entry.getKey(), loose.toJsonTree(entry.getValue()));
                            }
                        }
                    }
                    elements.write(out, tree);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    // The whole value is read into a tree first, so its keys can be split before
                    // the model is built.
                    JsonElement tree = elements.read(in);
                    if (tree == null || !tree.isJsonObject()) {
                        // Null and non-object values go to the delegate unchanged.
                        return delegate.fromJsonTree(tree);
                    }
                    JsonObject knownPart = new JsonObject();
                    FLObject unknown = new FLObject();
                    for (Map.Entry<String, JsonElement> entry : tree.getAsJsonObject().entrySet()) {
                        if (known.contains(entry.getKey())) {
                            knownPart.add(entry.getKey(), entry.getValue());
                        } else {
                            // Unknown values become loose values, so a nested object is stored as
                            // an FLObject and a whole number as Integer or Long.
                            unknown.put(entry.getKey(), loose.fromJsonTree(entry.getValue()));
                        }
                    }
                    T value = delegate.fromJsonTree(knownPart);
                    // When every key was known, the model's unknown elements are left as the
                    // delegate built them.
                    if (value != null && !unknown.isEmpty()) {
                        ((PreserveUnknownElements) value).setUnknownElements(unknown);
                    }
                    return value;
                }
            };
        }

        private static List<Field> fieldsOf(Class<?> type) {
            List<Field> fields = new ArrayList<>();
            // Walks up the superclass chain, so inherited fields count as known keys too.
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Static, transient and synthetic fields, such as a reference to an enclosing
                    // instance, are not taken as keys.
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                        // Needed so that write() can read private field values through field.get.
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            return fields;
        }
    }
}
