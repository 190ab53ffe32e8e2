/*
 * Turns a JsonReader into an Iterator that yields one value of the given class per next(). On the
 * first hasNext() it checks whether the stream opens with an array and, if so, yields that array's
 * elements; otherwise it yields top-level values one after another. Any read error sets done,
 * after which hasNext() is false. The caller owns it and must close it.
 */
package flipboard.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import flipboard.util.Log;

/**
 * Reads the values of a JSON stream one at a time: either values written one after another or the
 * elements of one array. A value that can't be read ends the iteration.
 */
public final class JsonIterator<T> implements Iterator<T>, Closeable {
    private final Gson gson;
    private final JsonReader reader;
    private final Class<T> type;
    /**
     * started: the array check has run; inArray: values are array elements; done: nothing more
     * will be returned.
     */
    private boolean started;
    private boolean inArray;
    private boolean done;

    JsonIterator(Gson gson, JsonReader reader, Class<T> type) {
        this.gson = gson;
        this.reader = reader;
        this.type = type;
        // Lenient mode lets the reader accept several top-level values in a row instead of
        // stopping after the first.
        reader.setLenient(true);
    }

    @Override
    public boolean hasNext() {
        if (done) {
            return false;
        }
        try {
            if (!started) {
                started = true;
                // Only the very first token decides the mode; a stream like "[1,2][3]" yields 1
                // and 2, then ends at the first ']'.
                if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                    reader.beginArray();
                    inArray = true;
                }
            }
            JsonToken next = reader.peek();
            done = next == JsonToken.END_DOCUMENT || (inArray && next == JsonToken.END_ARRAY);
        } catch (IOException | IllegalStateException e) {
            Log.mainLog.warn("json stream ended: %E", e);
            done = true;
        }
        return !done;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        try {
            // Reads exactly one value from where the reader stands, so a later hasNext() sees the
            // token after it.
            return gson.fromJson(reader, type);
        } catch (JsonParseException e) {
            Log.mainLog.warn("bad value in json stream: %E", e);
            done = true;
            // The bad value comes back as null and ends the iteration, so callers must check the
            // last value for null.
            return null;
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void close() {
        // Set first, so hasNext() is false afterwards even if closing the reader fails.
        done = true;
        try {
            reader.close();
        } catch (IOException e) {
            // nothing more will be read from it
        }
    }
}
