/*
 * Disk cache that keeps each entry as its own file under directory, named by the URL-encoded key.
 * put, get and remove all map a key to a file the same way, and the serializer decides the file's
 * format.
 */
package flipboard.toolbox.cache;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

/**
 * 把数据保存到磁盘目录中的 Cache.
 *
 * 具体保存的时 调用 传入的 序列化组件 来进行序列化.
 */
public final class DiskCache implements Cache {

    //内置序列化组建
    private final Serializer serializer;
    //内置文件夹
    public final File directory;

    /**
     * 创建一个 Disk 的缓存体, 每个 key 经过 URL 编码后作为 directory 下的文件名.
     *
     * @param directory 应该要保存的目录.因为是做disk 缓存,所以要传入一个文件路径.
     * @param serializer 序列化组建,必须实现一个序列化组建来进行处理.
     */
    public DiskCache(final File directory, final Serializer serializer) {
        this.directory = directory;
        this.serializer = serializer;
    }

    @Override
    public final void put(final String key, final Object object) {
        // URL encoding turns characters such as '/' into %2F, so a key like "a/b" becomes the file
        // "a%2Fb" and cannot point into a subdirectory.
        final String encodedKey = encodeKey(key);
        serializer.write(new File(directory, encodedKey), object);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T get(final String key, final Type type) {
        final String encodedKey = encodeKey(key);
        return (T)serializer.read(new File(directory, encodedKey), type);
    }

    @Override
    public final void remove(final String key) {
        final String encodedKey = encodeKey(key);
        // The boolean from delete is ignored, so removing a key that has no file does nothing.
        new File(directory, encodedKey).delete();
    }

    //编码失败时返回原始 key
    private static String encodeKey(final String key) {
        String str = key;
        try {
            str = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

}
