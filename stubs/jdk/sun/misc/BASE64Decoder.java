/*
 * Stand-in for sun.misc.BASE64Decoder, removed from the JDK since Java 9: the call WebBase64
 * makes, delegated to java.util.Base64 (line breaks are skipped).
 */
package sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {
    public byte[] decodeBuffer(String s) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
