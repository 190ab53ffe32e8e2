/*
 * Computes a 32-bit hash in the Murmur style; Bucketer uses it to spread IDs over buckets. Long,
 * Integer, Double and Float values are hashed from their bits through hashLong, and any other
 * object is hashed through its toString. Strings are hashed from their bytes in the default
 * charset, four bytes at a time, and each result goes through a final shift-and-multiply mix.
 */
package flipboard.abtest;

/**
 * A variant of the Murmur hash.
 */
public final class MurmurHash {
    public static int hash(Object obj) {
        if (obj == null) {
            return 0;
        } else if (obj instanceof Long) {
            return hashLong((Long) obj);
        } else if (obj instanceof Integer) {
            return hashLong((Integer) obj);
        } else if (obj instanceof Double) {
            return hashLong(Double.doubleToRawLongBits((Double) obj));
        } else if (obj instanceof Float) {
            return hashLong(Float.floatToRawIntBits((Float) obj));
        }
        if (!(obj instanceof String)) {
            return hash(obj.toString());
        }
        byte[] data = ((String) obj).getBytes();
        int length = data.length;
        int h = length ^ -1;
        int i = 0;
        int roundedEnd = length >> 2;
        while (i < roundedEnd) {
            // Assembles bytes 4i to 4i+3 little-endian. The highest byte's sign-extension bits are
            // shifted out past bit 31.
            int k = (data[i << 2] & 255) | (((((data[(i << 2) + 3] << 8) | (data[(i << 2) + 2] & 255)) << 8) | (data[(i << 2) + 1] & 255)) << 8);
            k *= 1540483477;
            i++;
            h = (h * 1540483477) ^ (((k ^ (k >>> 24)) * 1540483477) ^ 0);
        }
        // Mixes in the one to three bytes left after the whole words. Each case falls into the
        // next, so a 7-byte string adds bytes 4, 5 and 6.
        switch (length - (roundedEnd << 2)) {
            case 0:
                break;

            case 3:
                h ^= data[length - 3] << 16;
                // fall through
            case 2:
                h ^= data[length - 2] << 8;
                // fall through
            case 1:
                h ^= data[length - 1];
                h = 1540483477 * h;
                break;
        }
        int h2 = (h ^ (h >>> 13)) * 1540483477;
        return h2 ^ (h2 >>> 15);
    }

    /**
     * Mixes the low and high 32-bit halves separately and then combines them. Integer and Float
     * inputs are widened first, so their high half is all zeros or all ones, depending on the
     * sign.
     */
    private static int hashLong(long key) {
        int k1 = ((int) key) * 1540483477;
        int k2 = 1540483477 * ((int) (key >> 32));
        int h = ((((k1 ^ (k1 >>> 24)) * 1540483477) ^ 0) * 1540483477) ^ ((k2 ^ (k2 >>> 24)) * 1540483477);
        int h2 = 1540483477 * (h ^ (h >>> 13));
        return h2 ^ (h2 >>> 15);
    }
}
