/*
 * Captures a generic type at run time for JsonMapper. The constructor reads the type argument from
 * the subclass's generic superclass, and getType returns it.
 */
package flipboard.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Names a generic type for JsonMapper: a subclass, usually anonymous, keeps the type argument in
 * its class signature, e.g. {@code new TypeReference<List<TocSection>>() {}}.
 */
public abstract class TypeReference<T> {
    private final Type type;

    protected TypeReference() {
        Type superclass = getClass().getGenericSuperclass();
        // A raw subclass fails here at once. So does a subclass of a subclass, because its direct
        // superclass is a plain class with no type argument.
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("TypeReference made without a type argument");
        }
        // Index 0 is the only argument TypeReference declares. For new TypeReference<List<X>>()
        // {}, this is the parameterized List<X>.
        type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
