/*
 * Stand-in for sun.misc.BASE64Encoder, removed from the JDK since Java 9: the calls WebBase64 makes,
 * delegated to java.util.Base64 (MIME form, lines of 76 characters, as the old encoder wrote).
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {
    public String encode(byte[] bytes) {
        return Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(bytes);
    }
}
