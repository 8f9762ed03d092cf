package cn.emagsoftware.util;

/**
 * Stand-in for the emagsoftware framework's StringUtilities (not served). bytesToHexString writes
 * bytes as lower-case hex. hexStringToBytes is only called to decode a number the code hides from
 * a reader; by the project's rules no working decoder is written, so it refuses.
 */
public final class StringUtilities {

    private StringUtilities() {
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    public static byte[] hexStringToBytes(String hex) {
        throw new UnsupportedOperationException("hidden strings are not decoded");
    }
}
