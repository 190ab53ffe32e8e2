/*
 * Adapts JsonMapper to Retrofit's Converter interface. Incoming bodies are parsed from the body
 * stream into the requested type. Outgoing objects are serialized to a JSON string and wrapped as
 * UTF-8 bytes with a JSON content type.
 */
package flipboard.service;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import flipboard.json.JsonMapper;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/** A {@link retrofit.converter.Converter} that reads and writes JSON bodies through {@link JsonMapper}. */
public final class JsonBodyConverter implements Converter {
    @Override public Object fromBody(TypedInput body, Type type) throws ConversionException {
        try {
            Object result = JsonMapper.fromJson(body.in(), type);
            // A null parse result is treated as a failure, so fromBody never returns null to
            // Retrofit.
            if (result == null) {
                throw new ConversionException("Result was null");
            }
            return result;
        } catch (IOException e) {
            throw new ConversionException(e);
        }
    }

    @Override public TypedOutput toBody(Object object) {
        try {
            return new TypedByteArray("application/json; charset=UTF-8",
                    JsonMapper.toJson(object).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch cannot run in practice; the
            // AssertionError marks it as unreachable.
            throw new AssertionError(e);
        }
    }
}
