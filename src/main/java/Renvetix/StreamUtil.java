package Renvetix;

import java.io.InputStream;

public class StreamUtil {

    static void touch() {}

    /**
     * A single read call fills up to len bytes. All exceptions are ignored, so a failed read
     * leaves the buffer as it was; the stream is closed either way.
     */
    static void readFully(InputStream in, byte[] buf, int len) {
        try {
            in.read(buf, 0, len);
        }
        catch(Exception e) {
        }
        finally {
            try {
                in.close();
            }
            catch(Exception e) {
            }
        }
    }
}
