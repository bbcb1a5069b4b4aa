package torrotia.com.darkmagic.io.graphics.util;

import torrotia.com.avivutil.Require;

import org.lwjgl.BufferUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

public class IOUtil {

    private IOUtil() {
    }

    /**
     * Reads a file, relative to the working directory, or else a classpath resource, into a
     * direct, flipped buffer. A resource found in neither place throws NullPointerException.
     */
    public static ByteBuffer ioResourceToByteBuffer(String resource) throws IOException {
        byte[] bytes;
        Path path = Path.of(resource);
        if (Files.isReadable(path)) {
            bytes = Files.readAllBytes(path);
        } else {
            try (InputStream in = Require.notNull(IOUtil.class.getClassLoader().getResourceAsStream(resource))) {
                bytes = in.readAllBytes();
            }
        }
        ByteBuffer buffer = BufferUtils.createByteBuffer(bytes.length);
        buffer.put(bytes);
        buffer.flip();
        return buffer;
    }
}
