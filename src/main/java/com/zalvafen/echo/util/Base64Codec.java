package com.zalvafen.echo.util;

/**
 * Handles assorted conversions regarding the Base64 encoding scheme.
 */
public final class Base64Codec {
    /**
     * Logging related tag String.
     */
    private static final String TAG = Base64Codec.class.getName();

    /**
     * Size of the US-ASCII character range.
     */
    private static final int ASCII_LIMIT = 0x80;

    /**
     * Boundary for six-bit portions of a byte value.
     */
    private static final int SIX_BIT_LIMIT = 0x40;

    /**
     * Number of bits used in a Base64 data triplet.
     */
    private static final int BITS_PER_TRIPLET = 24;

    /**
     * Number of bits used in a byte.
     */
    private static final int BITS_PER_BYTE = 8;

    /**
     * Number of bits used in a 16 bit remainder.
     */
    private static final int REMAINDER_16_BITS = 16;

    /**
     * Number of characters in a Base64 group.
     */
    private static final int GROUP_SIZE = 4;

    /**
     * Sign bit of a byte.
     */
    private static final int BYTE_SIGN_BIT = -128;

    /**
     * Padding character.
     */
    private static final char PAD_CHAR = '=';

    /**
     * Strict decoding mode status flag.
     */
    private static final boolean STRICT_MODE = false;

    /**
     * Encoding table.
     */
    private static final char[] ENCODE_TABLE;

    /**
     * Decoding table.
     */
    private static final byte[] DECODE_TABLE;

    /**
     * Builds the encoding and decoding tables.
     */
    static {
        int index = 0;

        DECODE_TABLE = new byte[ASCII_LIMIT];
        ENCODE_TABLE = new char[SIX_BIT_LIMIT];

        // Every entry starts as -1, so only the 64 alphabet characters overwritten below count as
        // valid.
        for (index = 0; index < ASCII_LIMIT; ++index) {
            DECODE_TABLE[index] = -1;
        }
        for (index = 'Z'; index >= 'A'; --index) {
            DECODE_TABLE[index] = (byte) (index - 'A');
        }

        for (index = 'z'; index >= 'a'; --index) {
            DECODE_TABLE[index] = (byte) (index - 'a' + 0x001A);
        }
        for (index = '9'; index >= '0'; --index) {
            DECODE_TABLE[index] = (byte) (index - '0' + 0x0034);
        }

        // '+' decodes to 62 and '/' to 63, after A-Z (0-25), a-z (26-51) and 0-9 (52-61).
        DECODE_TABLE['+'] = 0x3E;
        DECODE_TABLE['/'] = 0x3F;

        for (index = 0x0000; index <= 0x0019; ++index) {
            ENCODE_TABLE[index] = (char) ('A' + index - 0x0000);
        }
        for (index = 0x001A; index <= 0x0033; ++index) {
            ENCODE_TABLE[index] = (char) ('a' + index - 0x001A);
        }
        for (index = 0x0034; index <= 0x003D; ++index) {
            ENCODE_TABLE[index] = (char) ('0' + index - 0x0034);
        }

        ENCODE_TABLE[0x003E] = '+';
        ENCODE_TABLE[0x003F] = '/';
    }

    /**
     * Returns true if the character is a space, tab, carriage return or
     * line feed character.
     * @param c The character to test.
     * @return True if character is a space character.
     */
    private static boolean isWhitespace(final char c) {
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }

    /**
     * Returns true if the character is an equals character.
     * @param c The character to test.
     * @return True if character is an equals character.
     */
    private static boolean isPadding(final char c) {
        return c == PAD_CHAR;
    }

    /**
     * Returns true if the character belongs to the Base64 alphabet.
     * @param c The character to test.
     * @return True if character is a Base64 alphabet character.
     */
    private static boolean isBase64Char(final char c) {
        // The range check must come first because the table covers only 0-127, so a non-ASCII char
        // would index past its end.
        return c < ASCII_LIMIT && DECODE_TABLE[c] != -1;
    }

    /**
     * Encodes a provided byte array into a String using Base64 encoding.
     * @param data The data to be encoded.
     * @return The Base64 encoded String.
     */
    public static String encode(final byte[] data) {
        if (data == null) {
            return null;
        }

        final int bits = data.length * BITS_PER_BYTE;
        if (bits == 0) {
            return "";
        }

        // The remainder is 0, 8 or 16, which means 0, 1 or 2 leftover bytes. For example, 5 bytes
        // give 40 bits: 1 full triplet, a remainder of 16, 2 groups and 8 chars.
        final int rem = bits % BITS_PER_TRIPLET;
        final int triplets = bits / BITS_PER_TRIPLET;
        int groups = triplets;
        if (rem != 0) {
            groups++;
        }

        final char[] chars = new char[groups * GROUP_SIZE];

        int a = 0;
        int b = 0;
        int c = 0;

        int dataIndex = 0;
        int charIndex = 0;

        for (int index = 0; index < triplets; index++) {
            a = data[dataIndex++];
            b = data[dataIndex++];
            c = data[dataIndex++];

            final byte byte1 = (byte) (b & 0xF);
            final byte byte2 = (byte) (a & 0x3);

            // Java bytes are signed, so shifting a negative value drags in one-bits. The XOR
            // clears them, which keeps ra in 0-63, rb in 0-15 and rc in 0-3. For example, a = -1
            // gives ra = 63.
            final byte ra = (a & 0xFFFFFF80) == 0 ? (byte) (a >> 2)
                    : (byte) ((a >> 2) ^ 0xC0);
            final byte rb = (b & 0xFFFFFF80) == 0 ? (byte) (b >> 4)
                    : (byte) ((b >> 4) ^ 0xF0);
            final byte rc = (c & 0xFFFFFF80) == 0 ? (byte) (c >> 6)
                    : (byte) ((c >> 6) ^ 0xFC);

            chars[charIndex++] = ENCODE_TABLE[ra];
            // The second char joins the low 2 bits of a (as bits 4-5) with the high 4 bits of b.
            chars[charIndex++] = ENCODE_TABLE[rb | (byte2 << 4)];
            chars[charIndex++] = ENCODE_TABLE[rc | (byte1 << 2)];
            // The mask keeps the low 6 bits, which is correct even for a negative c.
            chars[charIndex++] = ENCODE_TABLE[c & 0x3F];
        }

        // One leftover byte becomes two chars plus "==". For example, 0x4D becomes "TQ==".
        if (rem == BITS_PER_BYTE) {
            a = data[dataIndex++];
            final byte byte2 = (byte) (0x3 & a);
            final byte ra = (a & 0xFFFFFF80) == 0 ? (byte) (a >> 2)
                    : (byte) ((a >> 2) ^ 0xC0);
            chars[charIndex++] = ENCODE_TABLE[ra];
            chars[charIndex++] = ENCODE_TABLE[byte2 << 4];
            chars[charIndex++] = PAD_CHAR;
            chars[charIndex++] = PAD_CHAR;
        } else if (rem == REMAINDER_16_BITS) {
            a = data[dataIndex++];
            b = data[dataIndex++];

            final byte byte1 = (byte) (b & 0xF);
            final byte byte2 = (byte) (a & 0x3);

            final byte ra = (a & 0xFFFFFF80) == 0 ? (byte) (a >> 2)
                    : (byte) ((a >> 2) ^ 0xC0);
            final byte rb = (b & 0xFFFFFF80) == 0 ? (byte) (b >> 4)
                    : (byte) ((b >> 4) ^ 0xF0);

            chars[charIndex++] = ENCODE_TABLE[ra];
            chars[charIndex++] = ENCODE_TABLE[rb | byte2 << 4];
            chars[charIndex++] = ENCODE_TABLE[byte1 << 2];
            chars[charIndex++] = PAD_CHAR;
        }

        return new String(chars);
    }

    /**
     * Decodes a provided String using Base64 decoding.
     * @param str The String to decode.
     * @return The byte array of decoded data.
     */
    public static byte[] decode(final String str) {
        if (str == null)
            return null;
        char[] chars = str.toCharArray();
        // Whitespace is removed in place first, so line breaks anywhere in the input are accepted
        // and len counts only the remaining chars.
        final int len = stripWhitespace(chars);
        
        // Unpadded input whose length is not a multiple of 4 is rejected with null. Empty or
        // all-whitespace input reaches the empty-array return below.
        if (len % GROUP_SIZE != 0) {
        	Logger2.log("msg", "base64:len:null:"+len);
            return null;
        }

        final int groups = len / GROUP_SIZE;

        if (groups == 0) {
            return new byte[0];
        }

        // The buffer is sized for full groups and is trimmed to a shorter copy when the last group
        // is padded.
        final byte[] bytes = new byte[groups * 3];
        int bytesIndex = 0;

        char a, b, c, d;
        byte ra, rb, rc, rd;

        int index = 0;

        // Every group except the last must be four alphabet chars, so '=' in an earlier group
        // yields null.
        for (index = 0; index < (groups - 1); index++) {
            a = chars[bytesIndex++];
            if (!isBase64Char(a)) {
                return null;
            }
            b = chars[bytesIndex++];
            if (!isBase64Char(b)) {
                return null;
            }
            c = chars[bytesIndex++];
            if (!isBase64Char(c)) {
                return null;
            }
            d = chars[bytesIndex++];
            if (!isBase64Char(d)) {
                return null;
            }

            ra = DECODE_TABLE[a];
            rb = DECODE_TABLE[b];
            rc = DECODE_TABLE[c];
            rd = DECODE_TABLE[d];

            // Decoded table values are 0-63 and never negative, so the shifts cannot sign-extend.
            // For example, "TWFu" decodes to "Man".
            bytes[index * 3 + 0] = (byte) (ra << 2 | rb >> 4);
            bytes[index * 3 + 1] = (byte) (((rb & 0xF) << 4) | ((rc >> 2) & 0xF));
            bytes[index * 3 + 2] = (byte) (rc << 6 | rd);
        }

        // Handle final group.
        a = chars[bytesIndex++];
        b = chars[bytesIndex++];
        if (! (isBase64Char(a) && isBase64Char(b))) {
            return null;
        }
        ra = DECODE_TABLE[a];
        rb = DECODE_TABLE[b];

        c = chars[bytesIndex++];
        d = chars[bytesIndex++];

        if (isBase64Char(c) && isBase64Char(d)) {
            rc = DECODE_TABLE[c];
            rd = DECODE_TABLE[d];

            bytes[index * 3 + 0] = (byte) (ra << 2 | rb >> 4);
            bytes[index * 3 + 1] = (byte) (((rb & 0xF) << 4) | ((rc >> 2) & 0xF));
            bytes[index * 3 + 2] = (byte) (rc << 6 | rd);

            return bytes;
        } else if (isPadding(c) && isPadding(d)) {
            // With "xx==", the unused low 4 bits of the second char must be zero. "TQ==" is
            // accepted and "TR==" gives null.
            if ((rb & 0xF) != 0) {
                return null;
            }

            final byte[] tmp = new byte[index * 3 + 1];
            System.arraycopy(bytes, 0, tmp, 0, index * 3);
            tmp[index * 3] = (byte) ((ra << 2) | (rb >> 4));
            return tmp;
        } else if (isBase64Char(c) && isPadding(d)) {
            rc = DECODE_TABLE[c];
            // With "xxx=", the unused low 2 bits of the third char must be zero.
            if ((rc & 0x3) != 0) {
                return null;
            }

            final byte[] tmp = new byte[index * 3 + 2];
            System.arraycopy(bytes, 0, tmp, 0, index * 3);
            tmp[index * 3] = (byte) (ra << 2 | rb >> 4);
            tmp[index * 3 + 1] = (byte) (((rb & 0xF) << 4) | ((rc >> 2) & 0xF));
            return tmp;
        } else {
        	Logger2.log("msg", "base64:null!");
            return null;
        }
    }
    
    /**
     * Moves all non-whitespace characters to the front of the array.
     * @return The number of non-whitespace characters.
     */
    private static int stripWhitespace(char elementData[]) {
        int numElements = 0;
        // A null array counts as having zero characters.
        if (elementData != null) {
            for (int i = 0, ct = elementData.length; i < ct; i++) {
            	if (!isWhitespace(elementData[i])) {
            		elementData[numElements++] = elementData[i];
            	}
            }
        }
        return numElements;
    }
}
