package app.crypto;

/**
 * Converts bytes to lowercase hex text and back.
 */
public class HexBase64Util {

    /**
     * Two lowercase hex digits per byte: {0x0A, 0xFF} gives "0aff".
     */
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The mask drops sign extension: byte 0xFF >> 4 is -1, and & 0xF makes it 15, which
            // prints as 'f'.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * Hex digits, either case, two per byte: "0aFF" gives {0x0A, 0xFF}.
     */
    public static byte[] fromHex(String hex) {
        // An odd length ignores the last digit ("abc" gives {0xAB}), and a non-hex pair throws
        // NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
