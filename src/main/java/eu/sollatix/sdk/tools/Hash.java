package eu.sollatix.sdk.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hash {

    /**
     * @return the SHA-1 digest of the UTF-8 bytes of the text, as lower case hex
     */
    public static String sha1(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            return Tools.bytesToHex(md.digest(text.getBytes("UTF-8"))).toLowerCase();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
