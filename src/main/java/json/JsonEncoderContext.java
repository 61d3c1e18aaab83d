/*
 * Streams objects as JSON through an Android JsonWriter, serving as both the object and the value
 * encoder context handed to registered encoders. encodeValue picks a form by checking types in a
 * fixed order: null, numbers, arrays (byte arrays as Base64), collections, maps with String keys,
 * registered object encoders, registered value encoders, enums by name, and finally the fallback
 * encoder inside a JSON object. encodeField writes a name and then delegates to encodeValue,
 * dropping null fields when ignoreNullValues is set. Most writes call assertOpen first, which
 * throws once open is false.
 */
package json;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import encoders.ValueEncoder;
import encoders.ValueEncoderContext;

public final class JsonEncoderContext implements ObjectEncoderContext, ValueEncoderContext {
    /**
     * Keyed by exact runtime class. encodeValue looks up obj.getClass(), so a subclass of a
     * registered class does not match its entry.
     */
    public final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    /**
     * Handles any non-null object that no earlier branch of encodeValue covers. Its output is
     * wrapped in beginObject and endObject.
     */
    public final ObjectEncoder<Object> fallbackEncoder;
    public final JsonWriter writer;
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    /**
     * When true, encodeField writes neither the name nor a value for a null field, instead of
     * writing a JSON null.
     */
    public final boolean ignoreNullValues;
    public boolean open = true;

    @Override
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, Object obj) throws IOException {
        return encodeField(obj, fieldDescriptor.name);
    }

    @Override
    public final ObjectEncoderContext addBoolean(FieldDescriptor fieldDescriptor, boolean z) throws IOException {
        // The primitive adders write the name unconditionally, because a primitive can never be
        // null.
        String str = fieldDescriptor.name;
        assertOpen();
        writer.name(str);
        assertOpen();
        writer.value(z);
        return this;
    }

    @Override
    public final ObjectEncoderContext addLong(FieldDescriptor fieldDescriptor, long j) throws IOException {
        String str = fieldDescriptor.name;
        assertOpen();
        writer.name(str);
        assertOpen();
        writer.value(j);
        return this;
    }

    @Override
    public final ObjectEncoderContext addInt(FieldDescriptor fieldDescriptor, int i) throws IOException {
        String str = fieldDescriptor.name;
        assertOpen();
        writer.name(str);
        assertOpen();
        writer.value(i);
        return this;
    }

    /**
     * The checks run in a fixed order. Built-in handling of numbers, arrays, collections and maps
     * therefore wins over any registered encoder for those classes, and enums reach the enum
     * branch only when no encoder is registered for their class.
     */
    public final JsonEncoderContext encodeValue(Object obj) throws IOException {
        if (obj == null) {
            writer.nullValue();
            return this;
        }
        if (obj instanceof Number) {
            writer.value((Number) obj);
            return this;
        }
        if (obj.getClass().isArray()) {
            if (obj instanceof byte[]) {
                assertOpen();
                // Flag 2 is Base64.NO_WRAP, so the whole array becomes one string with no line
                // breaks; for example, bytes {1, 2, 3} are written as "AQID".
                writer.value(Base64.encodeToString((byte[]) obj, 2));
                return this;
            }
            writer.beginArray();
            if (obj instanceof int[]) {
                for (int i : (int[]) obj) {
                    writer.value(i);
                }
            } else if (obj instanceof long[]) {
                for (long j : (long[]) obj) {
                    assertOpen();
                    writer.value(j);
                }
            } else if (obj instanceof double[]) {
                for (double d : (double[]) obj) {
                    writer.value(d);
                }
            } else if (obj instanceof boolean[]) {
                for (boolean z : (boolean[]) obj) {
                    writer.value(z);
                }
            } else if (obj instanceof Number[]) {
                // Number[] elements go back through encodeValue, so a null entry becomes a JSON
                // null.
                for (Number number : (Number[]) obj) {
                    encodeValue(number);
                }
            } else {
                // Other object arrays, such as String[], recurse per element, so nested arrays
                // become nested JSON arrays.
                for (Object obj2 : (Object[]) obj) {
                    encodeValue(obj2);
                }
            }
            writer.endArray();
            return this;
        }
        if (obj instanceof Collection) {
            writer.beginArray();
            for (Object obj3 : (Collection) obj) {
                encodeValue(obj3);
            }
            writer.endArray();
            return this;
        }
        if (obj instanceof Map) {
            Map map = (Map) obj;
            writer.beginObject();
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                Object key = entry.getKey();
                try {
                    // Each entry becomes a field of one JSON object. A key that is not a String
                    // fails the cast, and that failure is rethrown as EncodingException naming the
                    // key and its class.
                    encodeField(entry.getValue(), (String) key);
                } catch (ClassCastException e) {
                    throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), e);
                }
            }
            writer.endObject();
            return this;
        }
        ObjectEncoder objectEncoder = objectEncoders.get(obj.getClass());
        // The registered encoder writes its fields into the object opened and closed here, through
        // this context's adders.
        if (objectEncoder != null) {
            writer.beginObject();
            objectEncoder.encode(obj, this);
            writer.endObject();
            return this;
        }
        ValueEncoder valueEncoder = valueEncoders.get(obj.getClass());
        if (valueEncoder != null) {
            valueEncoder.encode(obj, this);
            return this;
        }
        if (obj instanceof Enum) {
            // An enum with no registered encoder is written as its name() string, so a constant
            // RED becomes "RED".
            String name = ((Enum) obj).name();
            assertOpen();
            writer.value(name);
            return this;
        }
        writer.beginObject();
        fallbackEncoder.encode(obj, this);
        writer.endObject();
        return this;
    }

    /**
     * With ignoreNullValues false, a null value for "x" writes "x": null. With it true, nothing is
     * written and this is returned.
     */
    public final JsonEncoderContext encodeField(Object obj, String str) throws IOException {
        if (!ignoreNullValues) {
            assertOpen();
            writer.name(str);
            if (obj == null) {
                writer.nullValue();
                return this;
            }
            return encodeValue(obj);
        }
        // Null fields are left out entirely when nulls are ignored
        if (obj == null) {
            return this;
        }
        assertOpen();
        writer.name(str);
        return encodeValue(obj);
    }

    public JsonEncoderContext(Writer writer, HashMap map, HashMap map2, FallbackEncoder objectEncoder, boolean z) {
        // Wraps the given Writer; nothing in this class flushes or closes it.
        this.writer = new JsonWriter(writer);
        this.objectEncoders = map;
        this.valueEncoders = map2;
        this.fallbackEncoder = objectEncoder;
        this.ignoreNullValues = z;
    }

    @Override
    public final ValueEncoderContext addString(String str) throws IOException {
        assertOpen();
        writer.value(str);
        return this;
    }

    @Override
    public final ValueEncoderContext addBooleanValue(boolean z) throws IOException {
        assertOpen();
        writer.value(z);
        return this;
    }

    /**
     * Throws IllegalStateException instead of letting a write go ahead once open is false.
     */
    public final void assertOpen() throws IOException {
        if (!open) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }
}
