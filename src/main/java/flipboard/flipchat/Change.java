/*
 * Pairs a value with the kind of change applied to it. Two changes are equal when both their
 * values and their types match, and the hash code combines the same two fields using 31.
 */
package flipboard.flipchat;

public final class Change<T> {
    public Change(T value, Change$Type type) {
        this.value = value;
        this.type = type;
    }

    @Override public final boolean equals(Object o) {
        return (o instanceof Change) ? value.equals(((Change) o).value) && type.equals(((Change) o).type) : false;
    }

    @Override public final int hashCode() {
        int result = value != null ? value.hashCode() : 0;
        return 31 * result + (type != null ? type.hashCode() : 0);
    }

    T value;

    Change$Type type;
}
