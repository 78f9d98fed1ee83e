package Renvetix;

import java.io.InputStream;

public class StreamUtil {

    static void touch() {}

    /**
     * A single read call fills up to len bytes. All exceptions are ignored, so a failed read
     * leaves the buffer as it was.
     */
    static void readFully(InputStream in, byte[] buf, int len) {
        try {
            in.read(buf, 0, len);
            in.close();
        }
        catch(Exception e) {
        }
    }
}
