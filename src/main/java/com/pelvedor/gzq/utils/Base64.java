/*
 * Converts byte arrays to and from standard Base64 text (A–Z, a–z, 0–9, '+', '/', with '='
 * padding). The static block fills the 64-entry encode table and a 128-entry decode table once.
 * encode walks the input in 3-byte groups and pads a 1- or 2-byte tail. decode first squeezes
 * whitespace out of a char copy, checks that the length is a multiple of 4, turns 4 chars into 3
 * bytes, and accepts padding only in the final group. Malformed input gives null rather than an
 * exception.
 */
package com.pelvedor.gzq.utils;

/**
 * 实现Base64编解码的类
 */

public final class Base64 {
    private static final int BITS_PER_BYTE=8;

    // 编码时每24Bits组成一组，即3x8Bits,3Bytes,刚好对应于4x6Bits,4个Char
    private static final int BITS_PER_GROUP=BITS_PER_BYTE * 3;
    /**
     * The remainder when the input length leaves 2 bytes after whole groups.
     */
    private static final int BITS_PER_TWO_BYTES=16;
    private static final int CHARS_PER_GROUP=4;

    // 用于解码的码表，其中-1表示没有匹配的Char
    private static final int TABLE_SIZE=128;
    private static final int ALPHABET_SIZE=64;
    /**
     * Indexed by char code 0–127; -1 marks chars outside the alphabet, '=' included.
     */
    private static byte[] DECODE_TABLE=new byte[TABLE_SIZE];
    private static char[] ENCODE_TABLE=new char[ALPHABET_SIZE];
    private static char PAD_CHAR='=';

    /**
     * As an int this is 0xFFFFFF80, so b & mask is nonzero exactly when the byte is negative.
     */
    private static final int SIGN_BIT_MASK=-128;

    //初始化编解码用的码表
    static {
        // Filled with -1 first, so any code not set below counts as invalid.
        for (int i=0; i < TABLE_SIZE; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (int i='Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte)(i - 'A');
        }
        for (int i='z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte)(i - 'a' + 26);
        }
        for (int i='9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte)(i - '0' + 52);
        }
        DECODE_TABLE['+'] = (byte)62;
        DECODE_TABLE['/'] = (byte)63;

        // 索引的范围是0~63共64个，刚好64个Char字符(包含A-Z,a-z,0-9,+,/)
        for (int i = 0; i <= 25; i++)
            ENCODE_TABLE[i] = (char)('A' + i);
        for (int i = 26, j = 0; i <= 51; i++, j++)
            ENCODE_TABLE[i] = (char)('a' + j);
        for (int i = 52, j = 0; i <= 61; i++, j++)
            ENCODE_TABLE[i] = (char)('0' + j);
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    private static boolean isWhitespace(char ch){
        return (ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t');
    }

    private static boolean isPadding(char ch){
        return (ch == PAD_CHAR);
    }

    private static boolean isValidChar(char ch){
        // The range check keeps chars at or above 128 from indexing past the table.
        return ((ch >= 0 && ch < DECODE_TABLE.length) && DECODE_TABLE[ch] != -1);
    }

    // 编码
    public static String encode(final byte[] octets){
        if (octets == null)
            return null;

        // Example: 5 bytes give 40 bits, so numGroups is 1 and remainingBits is 16, and the output
        // holds 8 chars.
        int bitsToEncode=octets.length * BITS_PER_BYTE;  //将要编码的Bits总数
        if (bitsToEncode == 0)
            return "";
        // Can only be 0, 8 or 16, because the bit count is a multiple of 8.
        int remainingBits=bitsToEncode % BITS_PER_GROUP;  //最后不足一组的Bits数
        int numGroups=bitsToEncode / BITS_PER_GROUP;  //完整的3Bytes组数
        char[] out=new char[(remainingBits != 0 ? numGroups + 1 : numGroups) * CHARS_PER_GROUP];  //用于保存编码后的Char
        int dataIndex=0;
        int index=0;  //用于保存编码后的Char时作为当前数组索引使用
        for (int group = 0; group < numGroups; group++) {
            byte b1=octets[dataIndex++];
            byte b2=octets[dataIndex++];
            byte b3=octets[dataIndex++];
            byte low2=(byte)(b2 & 0xf);
            byte low1=(byte)(b1 & 3);
            // 负数右移后需清除符号扩展出来的高位
            byte val1=(b1 & SIGN_BIT_MASK) == 0 ? (byte)(b1 >> 2) : (byte)(b1 >> 2 ^ 0xc0);
            byte val2=(b2 & SIGN_BIT_MASK) == 0 ? (byte)(b2 >> 4) : (byte)(b2 >> 4 ^ 0xf0);
            byte val3=(b3 & SIGN_BIT_MASK) == 0 ? (byte)(b3 >> 6) : (byte)(b3 >> 6 ^ 0xfc);
            // Example: "Man" is 77, 97, 110, giving indices 19, 1<<4 | 6 = 22, 1<<2 | 1 = 5 and
            // 46, which is "TWFu". Shift binds tighter than |, so low bits land above val2 and
            // val3.
            out[index++]=ENCODE_TABLE[val1];
            out[index++]=ENCODE_TABLE[val2 | low1 << 4];
            out[index++]=ENCODE_TABLE[val3 | low2 << 2];
            out[index++]=ENCODE_TABLE[b3 & 0x3f];
        }
        // 如果所有Bit都处理完成刚好组成多个4Char组，则不需执行下面的细节处理
        if (remainingBits == BITS_PER_BYTE) { //只有1Byte(8bits)要进行编码
            byte b1=octets[dataIndex];
            byte low1=(byte)(b1 & 3);
            byte val1=(b1 & SIGN_BIT_MASK) == 0 ? (byte)(b1 >> 2) : (byte)(b1 >> 2 ^ 0xc0);
            out[index++]=ENCODE_TABLE[val1];
            // A lone byte gives 2 chars plus "==". For 77, the indices are 19 and 1<<4 = 16, which
            // is "TQ==".
            out[index++]=ENCODE_TABLE[low1 << 4];
            out[index++]=PAD_CHAR;
            out[index++]=PAD_CHAR;
        } else if (remainingBits == BITS_PER_TWO_BYTES) { //只有2Byte(16Bits)要进行编码
            byte b1=octets[dataIndex];
            byte b2=octets[dataIndex + 1];
            byte low2=(byte)(b2 & 0xf);
            byte low1=(byte)(b1 & 3);
            byte val1=(b1 & SIGN_BIT_MASK) == 0 ? (byte)(b1 >> 2) : (byte)(b1 >> 2 ^ 0xc0);
            byte val2=(b2 & SIGN_BIT_MASK) == 0 ? (byte)(b2 >> 4) : (byte)(b2 >> 4 ^ 0xf0);
            out[index++]=ENCODE_TABLE[val1];
            out[index++]=ENCODE_TABLE[val2 | low1 << 4];
            // Two bytes give 3 chars plus "=". For 77, 97, the last index is 1<<2 = 4, which is
            // "TWE=".
            out[index++]=ENCODE_TABLE[low2 << 2];
            out[index++]=PAD_CHAR;
        }

        return new String(out);
    }

    // 解码
    public static byte[] decode(String encodedStr){
        if (encodedStr == null)
            return null;
        // 去除无用的空白字符
        char[] encodedChars=encodedStr.toCharArray();
        // Compacts the copy from toCharArray in place; only the first numCharsToProcess entries
        // count after this.
        int numCharsToProcess=removeWhitespace(encodedChars);

        // 对于Base64编码的Byte序列来说，它的Char数应该是4的倍数
        if (numCharsToProcess % CHARS_PER_GROUP != 0)
            return null;
        // 如果是空串，直接返回一个新的byte[0]对象
        int numQuantums=numCharsToProcess / CHARS_PER_GROUP;
        // Empty or whitespace-only input decodes to an empty array.
        if (numQuantums == 0)
            return (new byte[0]);

        // Sized for whole groups; a shorter copy is returned when the last group is padded.
        byte[] decodedByteBuffer=new byte[numQuantums * 3];  //存放解码后的多个Byte
        int curCharIndex=0;
        int outIndex=0;
        int i;
        // 前numQuantums-1组不含填充字符，每4个Char解出3Bytes
        for (i = 0; i < numQuantums - 1; i++) {
            // '=' has -1 in the table, so padding before the final group fails here and gives
            // null.
            char c1=encodedChars[curCharIndex++];
            if (!isValidChar(c1))
                return null;
            char c2=encodedChars[curCharIndex++];
            if (!isValidChar(c2))
                return null;
            char c3=encodedChars[curCharIndex++];
            if (!isValidChar(c3))
                return null;
            char c4=encodedChars[curCharIndex++];
            if (!isValidChar(c4))
                return null;
            byte b1=DECODE_TABLE[c1];
            byte b2=DECODE_TABLE[c2];
            byte b3=DECODE_TABLE[c3];
            byte b4=DECODE_TABLE[c4];
            // Indices are 0–63 and never negative, so the shifts need no masking beyond the cast.
            // For "TWFu" (19, 22, 5, 46): 76|1 = 77, 96|1 = 97, and 320|46 = 366, which the byte
            // cast cuts to 110.
            decodedByteBuffer[outIndex++]=(byte)(b1 << 2 | b2 >> 4);
            decodedByteBuffer[outIndex++]=(byte)((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
            decodedByteBuffer[outIndex++]=(byte)(b3 << 6 | b4);
        }

        // 最后一组可能没有填充字符，也可能以一个或两个填充字符结尾
        char c1=encodedChars[curCharIndex++];
        if (!isValidChar(c1))
            return null;
        char c2=encodedChars[curCharIndex++];
        if (!isValidChar(c2))
            return null;
        byte b1=DECODE_TABLE[c1];
        byte b2=DECODE_TABLE[c2];
        char c3=encodedChars[curCharIndex++];
        // Not incremented because this is the last char.
        char c4=encodedChars[curCharIndex];
        if (isValidChar(c3) && isValidChar(c4)) { //没有填充字符
            byte b3=DECODE_TABLE[c3];
            byte b4=DECODE_TABLE[c4];
            decodedByteBuffer[outIndex++]=(byte)(b1 << 2 | b2 >> 4);
            decodedByteBuffer[outIndex++]=(byte)((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
            decodedByteBuffer[outIndex]=(byte)(b3 << 6 | b4);
            return decodedByteBuffer;
        }
        if (isPadding(c3) && isPadding(c4)) { //最后两个Char是填充字符
            // With "==" the second char's low 4 bits must be zero. "TQ==" (Q = 16) gives byte 77;
            // "TR==" gives null.
            if ((b2 & 0xf) == 0) {
                // After the loop i is numQuantums - 1 and outIndex is i * 3, so the single byte
                // lands right after the full groups.
                byte[] decodedBytes=new byte[i * 3 + 1];
                System.arraycopy(decodedByteBuffer, 0, decodedBytes, 0, i * 3);
                decodedBytes[outIndex]=(byte)(b1 << 2 | b2 >> 4);
                return decodedBytes;
            }
            return null;
        }
        if (!isPadding(c3) && isPadding(c4)) { //只有最后1个Char是填充字符
            byte b3=DECODE_TABLE[c3];
            // With one '=' the third char's low 2 bits must be zero. "TWE=" (E = 4) gives 77, 97.
            if ((b3 & 3) == 0) {
                byte[] decodedBytes=new byte[i * 3 + 2];
                System.arraycopy(decodedByteBuffer, 0, decodedBytes, 0, i * 3);
                decodedBytes[outIndex]=(byte)(b1 << 2 | b2 >> 4);
                decodedBytes[outIndex + 1]=(byte)((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
                return decodedBytes;
            }
        }
        // Reached on an invalid char, nonzero leftover bits, or '=' followed by a non-padding
        // char.
        return null;
    }

    /**
     * Copies each non-whitespace char forward and returns how many were kept. "TW Fu" becomes T,
     * W, F, u, u and returns 4.
     */
    private static int removeWhitespace(char[] encodedChars){
        if (encodedChars == null)
            return 0;
        int pos = 0;
        for (int i = 0; i < encodedChars.length; i++) {
            if (!isWhitespace(encodedChars[i]))
                encodedChars[pos++] = encodedChars[i];
        }
        return pos;
    }
}
