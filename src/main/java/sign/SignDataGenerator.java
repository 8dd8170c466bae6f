/*
 * Turns a 1024-byte block of an input buffer into a response frame. packBits skips 62 input bytes,
 * inverts the next 1024 and transposes their 64-row by 128-column bit grid into 8 bands of
 * vertical bytes through setBit. signData then writes a two-byte length, made by decodeHex from
 * the decimal total, followed by a challenge string and the packed bytes into the caller's
 * response array. toHexString renders arrays for the two System.out trace lines. No state is kept
 * between calls, and every buffer is either local or owned by the caller.
 */
package sign;

import java.io.PrintStream;
import java.util.Arrays;

public class SignDataGenerator {

    /**
     * Requires strInput.length >= 1086, because bytes 62..1085 are read and a shorter array throws
     * ArrayIndexOutOfBoundsException; the result is a new 1024-byte array.
     */
    public byte[] packBits(byte[] strInput) {

        byte unPacketData[] = new byte[1024];
        byte packetData[] = new byte[1024];

        Arrays.fill(packetData, (byte) 0);
        Arrays.fill(unPacketData, (byte) 0);

        // XOR with 255 inverts every bit, so clear input bits become set output bits.
        for (int i = 62; i < 1024 + 62; ++i) {
            unPacketData[i - 62] = (byte) (strInput[i] ^ 255);
        }

        for (int i = 0; i < 1024; ++i) {

            if (unPacketData[i] < 0) {
                unPacketData[i] = (byte) (unPacketData[i] + 256);
            }
        }


        // Reads the input as 64 rows of 16 bytes (128 bit columns, most significant bit first) and
        // sets the matching output bit for each set input bit; for example bit 0x20 of input byte
        // 16*10+3 becomes setBit(26, 10).
        for (int i = 0; i < 64; i++) {
            for (int j = 0; j < 16; j++) {

                if ((unPacketData[16 * i + j] & 0x80) != 0) {
                    setBit(j * 8 + 0, i, packetData);
                }

                if ((unPacketData[16 * i + j] & 0x40) != 0) {
                    setBit(j * 8 + 1, i, packetData);
                }

                if ((unPacketData[16 * i + j] & 0x20) != 0) {
                    setBit(j * 8 + 2, i, packetData);
                }

                if ((unPacketData[16 * i + j] & 0x10) != 0) {
                    setBit(j * 8 + 3, i, packetData);
                }

                if ((unPacketData[16 * i + j] & 0x08) != 0) {
                    setBit(j * 8 + 4, i, packetData);
                }

                if ((unPacketData[16 * i + j] & 0x04) != 0) {
                    setBit(j * 8 + 5, i, packetData);
                }

                if ((unPacketData[16 * i + j] & 0x02) != 0) {
                    setBit(j * 8 + 6, i, packetData);
                }

                if ((unPacketData[16 * i + j] & 0x01) != 0) {
                    setBit(j * 8 + 7, i, packetData);
                }
            }
        }

        return packetData;
    }

    /**
     * Produces lowercase hex, two characters per byte; masking with 0xFF stops sign extension, and
     * prefixing "0" then keeping the last two characters pads small values, so 0x0A gives "0a" and
     * 0xFF gives "ff".
     */
    public StringBuffer toHexString(byte b[]) {
        StringBuffer buffer = new StringBuffer(b.length * 2);

        for (int i = 0; i < b.length; i++) {
            String tmp = "0" + Integer.toHexString(((int) b[i] & 0x0FF));
            buffer.append(tmp.substring(tmp.length() - 2));
        }
        return buffer;
    }


    /**
     * The output is 8 bands of 128 bytes, and each byte holds 8 consecutive rows of one column
     * with the top row in bit 0. Example: col 5, row 10 gives offset 1*128+5 = 133 and bit 0x04.
     * Rows 0..63 and cols 0..127 keep the offset below 1024; bits are only ORed in, never cleared,
     * so packetData must start zeroed.
     */
    public void setBit(int col, int row, byte[] packetData) {
        int offset;
        offset = (row / 8) * 128 + col;

        if (row % 8 == 0) packetData[offset] |= 0x01;

        if (row % 8 == 1) packetData[offset] |= 0x02;

        if (row % 8 == 2) packetData[offset] |= 0x04;

        if (row % 8 == 3) packetData[offset] |= 0x08;

        if (row % 8 == 4) packetData[offset] |= 0x10;

        if (row % 8 == 5) packetData[offset] |= 0x20;

        if (row % 8 == 6) packetData[offset] |= 0x40;

        if (row % 8 == 7) packetData[offset] |= 0x80;
    }

    /**
     * Writes 2 length bytes, then the challenge string's bytes, then the 1024 packed bytes into
     * response. response must be at least that long or System.arraycopy throws
     * IndexOutOfBoundsException. The decimal total is formatted with %04d and its digits are read
     * as hex, so a total of 1046 becomes "1046" and then bytes 0x10 0x46. Returns 1 whenever it
     * completes.
     */
    public int signData(byte[] aSignToken, byte[] response) {
        String _challengeData = "00                    ";
        PrintStream _printstream = null;
        byte _param1[] = null;
        StringBuffer _stringbuffer = null;
        // aSignToken needs at least 1086 bytes, since packBits reads through index 1085.
        byte _packdata[] = packBits(aSignToken);

        _stringbuffer = toHexString(_packdata);

        _printstream = System.out;
        // First trace line: the four-digit decimal total, fixed hex text, then the packed data in
        // hex.
        _printstream.println("SIGNDATA1 : " + String.format("%04d", new Object[]{(_packdata.length + _challengeData.getBytes().length)}) + "30" + "30" + "2020202020202020202020202020202020202020" + _stringbuffer.toString());

        /* 총 Length param1에 넣기 */
        _param1 = decodeHex(String.format("%04d", new Object[]{(_packdata.length + _challengeData.getBytes().length)}).getBytes(), 4);

        /* ChallengeData param2에 넣기 */
        byte _param2[] = _challengeData.getBytes();


        /* 총 Length,  ChallengeData 합치기 */
        System.arraycopy(_param1, 0, response, 0, 2);
        // The challenge is copied at its default-charset byte length, and the same length places
        // the packed data right after it.
        System.arraycopy(_param2, 0, response, 2, _challengeData.getBytes().length);

        /* 총 Length + ChallengeData + SignData 합치기 */
        System.arraycopy(_packdata, 0, response, 2 + _challengeData.getBytes().length, _packdata.length);

        /* 총 Length와 SignData 값 한번에 Print */
        _stringbuffer = toHexString(response);
        // Second trace line dumps the whole response array in hex, including any bytes past the
        // written frame.
        _printstream.println("SIGNDATA2 : " + _stringbuffer.toString());

        return 1;

    }

    /**
     * Decodes index hex characters, two per output byte, into a fresh 1024-byte array whose unused
     * tail stays zero. index should be even and at most 2048, and hex_data must hold index bytes.
     * Example: "1046" with index 4 yields 0x10 and 0x46, followed by 1022 zeros.
     */
    public byte[] decodeHex(byte[] hex_data, int index) {
        byte char_data[] = new byte[2];
        byte hex_decode_data[] = new byte[1024];
        Arrays.fill(char_data, (byte) 0);
        Arrays.fill(hex_decode_data, (byte) 0);

        int decodedHight = 0; int decodedLow = 0;
        char ch_sum = 0x00;
        int data_idx = 0;

        for (int idx = 0; idx < index; idx += 2) {
            char_data[0] = hex_data[idx];
            char_data[1] = hex_data[idx + 1];

            // The high digit maps to a multiple of 0x10, and upper and lower case are both
            // accepted.
            switch (char_data[0]) {
                case '0':
                    decodedHight = 0x00;
                    break;
                case '1':
                    decodedHight = 0x10;
                    break;
                case '2':
                    decodedHight = 0x20;
                    break;
                case '3':
                    decodedHight = 0x30;
                    break;
                case '4':
                    decodedHight = 0x40;
                    break;
                case '5':
                    decodedHight = 0x50;
                    break;
                case '6':
                    decodedHight = 0x60;
                    break;
                case '7':
                    decodedHight = 0x70;
                    break;
                case '8':
                    decodedHight = 0x80;
                    break;
                case '9':
                    decodedHight = 0x90;
                    break;
                case 'a':
                case 'A':
                    decodedHight = 0xa0;
                    break;
                case 'b':
                case 'B':
                    decodedHight = 0xb0;
                    break;
                case 'c':
                case 'C':
                    decodedHight = 0xc0;
                    break;
                case 'd':
                case 'D':
                    decodedHight = 0xd0;
                    break;
                case 'e':
                case 'E':
                    decodedHight = 0xe0;
                    break;
                case 'f':
                case 'F':
                    decodedHight = 0xf0;
                    break;
            }

            // an unknown low digit leaves the high value as it is
            decodedLow = decodedHight;
            switch (char_data[1]) {
                case '0':
                    decodedLow = decodedHight;
                    break;
                case '1':
                    decodedLow = decodedHight + 0x01;
                    break;
                case '2':
                    decodedLow = decodedHight + 0x02;
                    break;
                case '3':
                    decodedLow = decodedHight + 0x03;
                    break;
                case '4':
                    decodedLow = decodedHight + 0x04;
                    break;
                case '5':
                    decodedLow = decodedHight + 0x05;
                    break;
                case '6':
                    decodedLow = decodedHight + 0x06;
                    break;
                case '7':
                    decodedLow = decodedHight + 0x07;
                    break;
                case '8':
                    decodedLow = decodedHight + 0x08;
                    break;
                case '9':
                    decodedLow = decodedHight + 0x09;
                    break;
                case 'A':
                case 'a':
                    decodedLow = decodedHight + 0x0a;
                    break;
                case 'B':
                case 'b':
                    decodedLow = decodedHight + 0x0b;
                    break;
                case 'C':
                case 'c':
                    decodedLow = decodedHight + 0x0c;
                    break;
                case 'D':
                case 'd':
                    decodedLow = decodedHight + 0x0d;
                    break;
                case 'E':
                case 'e':
                    decodedLow = decodedHight + 0x0e;
                    break;
                case 'F':
                case 'f':
                    decodedLow = decodedHight + 0x0f;
                    break;
            }

            // Values stay within 0..0xFF, so the narrowing casts keep the same 8 bits; values from
            // 0x80 up only read back as negative bytes.
            ch_sum = (char) decodedLow;
            hex_decode_data[data_idx++] = (byte) ch_sum;
            // an unknown high digit in the next pair keeps this decoded value
            decodedHight = ch_sum;
            Arrays.fill(char_data, (byte) 0);
        }

        return hex_decode_data;
    }
}
