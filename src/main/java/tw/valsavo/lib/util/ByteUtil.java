/*
 * Static helpers for byte arrays: bounds-checked copies, hex and UTF-8 string conversion,
 * big-endian packing and unpacking of 2-, 3- and 4-byte integers, and setting or clearing single
 * bits. Most checks log through OrangeLogger and return false, null, 0 or the input unchanged
 * rather than throwing; concate throws instead. The int readers funnel into byteArrayToInt and
 * fourByteArrayToInt, while getTwoBytesFrom and getFourBytesFrom produce the matching big-endian
 * layouts. The test methods only log results for inspection.
 */
package tw.valsavo.lib.util;

import java.nio.charset.StandardCharsets;

import tw.valsavo.lib.log.OrangeLogger;

public class ByteUtil {
	/**
	 * Copies the first len bytes of source to the start of des after checking that both arrays are
	 * non-null and long enough; returns false without copying when any check fails.
	 */
	public static boolean copy(byte[] des, byte[] source, int len) {
		if (des == null) { OrangeLogger.errorModule("copy byte array with null destination."); return false; }
		if (source == null) { OrangeLogger.errorModule("copy byte array with null source."); return false; }
		if (des.length < len) {
			OrangeLogger.errorModule("copy byte array, destination length insufficient: " + des.length + " < " + len);
			return false;
		}
		if (source.length < len) {
			OrangeLogger.errorModule("copy byte array, source length insufficient: " + source.length + " < " + len);
			return false;
		}
		System.arraycopy(source, 0, des, 0, len);
		return true;
	}
	
	/**
	 * Logs copies of the same four-byte input across destination offsets 0 to 13 and source
	 * offsets 0 to 20, exercising the bounds checks of the offset-based copy.
	 */
	public static void testByteCopy() {
		testByteCopy(0, "01020a0b", 0);
		testByteCopy(1, "01020a0b", 0);
		testByteCopy(2, "01020a0b", 0);
		testByteCopy(10, "01020a0b", 0);
		testByteCopy(11, "01020a0b", 0);
		testByteCopy(12, "01020a0b", 0);
		testByteCopy(13, "01020a0b", 0);
		testByteCopy(0, "01020a0b", 0);
		testByteCopy(0, "01020a0b", 1);
		testByteCopy(0, "01020a0b", 2);
		testByteCopy(0, "01020a0b", 3);
		testByteCopy(0, "01020a0b", 4);
		testByteCopy(0, "01020a0b", 5);
		testByteCopy(0, "01020a0b", 6);
		testByteCopy(0, "01020a0b", 7);
		testByteCopy(0, "01020a0b", 8);
		testByteCopy(0, "01020a0b", 9);
		testByteCopy(0, "01020a0b", 10);
		testByteCopy(0, "01020a0b", 20);
		testByteCopy(1, "01020a0b", 1);
	}
	
	public static void testByteCopy(int desPos, String inputStr, int startPos) {
		byte[] des = new byte[16];
		byte[] source = hexStringToByte(inputStr);
		// The length is whatever remains after startPos, so a startPos at or beyond the input's
		// end makes it zero or negative and the copy is refused.
		copy(des, desPos, source, startPos, source.length - startPos);
		OrangeLogger.debugModule(bytesToHexString(source) + ", " + startPos + " => " + bytesToHexString(des) + ", " + desPos );
	}
	
	/**
	 * The source check counts from sourcePos: source.length - sourcePos < length logs and
	 * returns false.
	 */
	public static boolean copy(byte[] destination, int destPos, byte[] source, int sourcePos, int length) {
		if (destination == null) { OrangeLogger.errorModule("copy byte array with null destination."); return false; }
		if (source == null) { OrangeLogger.errorModule("copy byte array with null source."); return false; }
		
		if (destPos < 0) { OrangeLogger.errorModule("copy byte array with negative destPos."); return false; }
		if (sourcePos < 0) { OrangeLogger.errorModule("copy byte array with negative sourcePos."); return false; }
		
		if ( destination.length - destPos < length) {
			OrangeLogger.errorModule("copy byte array, destination length insufficient: "
			+ "destPos : " + destPos + ", " + "length: " + destination.length + " < " + length);
			return false;
		}
		if ( source.length - sourcePos < length) {
			OrangeLogger.errorModule("copy byte array, source length insufficient: "
			+ "sourcePos : " + sourcePos + ", " + "length: " + source.length + " < " + length);
			return false;
		}
		
		// Zero and negative lengths are refused here, so a true return always means at least one
		// byte was copied.
		if (length < 1) {
			OrangeLogger.errorModule("copy byte array, copy length error : " + length);
			return false;
		}
		System.arraycopy(source, sourcePos, destination, destPos, length);
		return true;
	}
	
	/**
	 * Copies length bytes from the start of source to destPos in destination. Unlike the
	 * five-argument form it has no zero-length check, so length 0 returns true without copying.
	 */
	public static boolean copy(byte[] destination, int destPos, byte[] source, int length) {
		if (destination == null) { OrangeLogger.errorModule("copy byte array with null destination."); return false; }
		if (source == null) { OrangeLogger.errorModule("copy byte array with null source."); return false; }
		
		if (destPos < 0) { OrangeLogger.errorModule("copy byte array with negative destPos."); return false; }
		
		if ( destination.length - destPos < length) {
			OrangeLogger.errorModule("copy byte array, destination length insufficient: "
			+ "destPos : " + destPos + ", " + "length: " + destination.length + " < " + length);
			return false;
		}
		if ( source.length < length) {
			OrangeLogger.errorModule("copy byte array, source length insufficient: " + source.length + " < " + length);
			return false;
		}
		System.arraycopy(source, 0, destination, destPos, length);
		return true;
	}
	
	
	public static String bytesToHexString(byte[] b) {
		if (b == null) { OrangeLogger.errorModule("ByteUtil: bytesToHexString null input: "); return null; }
		StringBuilder ret = new StringBuilder();
		for (byte element : b) {
			// Adding 0x100 forces three hex digits and substring(1) drops the leading 1, giving a
			// zero-padded pair: 0x0a becomes 0x10a, then "10a", then "0a".
			ret.append(Integer.toString((element & 0xff) + 0x100, 16).substring(1));
		}
		return ret.toString();
	}

	public static String bytesToHexString(byte[] b, int start) {
		if (b == null) { OrangeLogger.errorModule("ByteUtil: bytesToHexString null input: "); return null; }
		// A start at or past the end returns null rather than an empty string.
		if (start >= b.length) { 
			OrangeLogger.errorModule("ByteUtil: bytesToHexString start index error: array size=" + b.length + ", index = " + start);
			return null;
		}
		StringBuilder ret = new StringBuilder();
		for (int i = start; i < b.length; i++) {
			ret.append(Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1));
		}
		return ret.toString();
	}
	
	public static String bytesToString(byte[] b) {
		if (b == null) { OrangeLogger.errorModule("ByteUtil: bytesToHexString null input: "); return null; }
		return new String(b, StandardCharsets.UTF_8);
	}
	
	public static byte[] hexStringToByte(String s) {
		if (s == null) { OrangeLogger.errorModule("ByteUtil: hexStringToByte null input: "); return null; }
		// Odd-length input is refused because each byte needs two hex characters.
		if ( s.length()%2 != 0 ) { OrangeLogger.errorModule("ByteUtil: hexStringToByte with odd length input: " + s); return null; }
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			// The first character gives the high nibble and the second the low one; "1f" gives 1
			// << 4 plus 15, which is 31.
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	// [0] : 高 byte
	public static int twoBytesArrayToInt(byte[] data, int stratAddress) {
		// Reads data[stratAddress] as the high byte, so 0x01 0x02 gives 258; the result is
		// unsigned, from 0 to 65535.
		return twoBytesToInt(data[stratAddress], data[stratAddress + 1] );
	}
	
	public static boolean twoBytesArrayToBoolean(byte[] data, int stratAddress) {
		// True only when the two bytes hold exactly 1 (0x00 0x01); any other value, including 2,
		// is false.
		return twoBytesToInt(data[stratAddress], data[stratAddress + 1] ) == 1 ? true : false; 
	}

	// input : 0x 00 01 => return : 1
	public static int twoBytesToInt(byte b1, byte b2) {
		return byteArrayToInt(new byte[]{ b1, b2 });
	}
	
	// [0] : 高 byte
	public static int fourBytesToInt(byte[] data, int startAddress) {
		return fourBytesToInt(data[startAddress], 
		                      data[startAddress + 1], 
		                      data[startAddress + 2], 
		                      data[startAddress + 3] );
	}
	
	// input : 0x 00 00 00 01 => return : 1
	public static int fourBytesToInt(byte b1, byte b2, byte b3, byte b4) {
		return byteArrayToInt(new byte[]{ b1, b2, b3, b4 });
	}
	
	
	/**
	 * Right-aligns up to the last four bytes into a big-endian int and zero-fills the top: {0x01,
	 * 0x02, 0x03} becomes {0, 1, 2, 3}, which is 66051. Inputs longer than four keep only their
	 * last four bytes, and inputs shorter than four can never come out negative.
	 */
	public static int byteArrayToInt(byte[] b) {
		if (b == null) { OrangeLogger.errorModule("byteArrayToInt, null input"); return 0; }
		if (b.length == 0) { OrangeLogger.errorModule("byteArrayToInt, 0 length input"); return 0; }
		if (b.length == 4) { return fourByteArrayToInt(b); }
		else {
			byte[] b4 = new byte[]{0, 0, 0, 0};
			b4[3] = b[b.length-1];
			if (b.length > 1) { b4[2] = b[b.length-2]; }
			if (b.length > 2 ) { b4[1] = b[b.length-3]; }
			if (b.length > 3 ) { b4[0] = b[b.length-4]; }
			return fourByteArrayToInt(b4);
		}
	}

	public static int fourByteArrayToInt(byte[] b) {
		// Masking each byte with 255 stops sign extension, so 0xFF contributes 255 rather than -1
		// before shifting; b[0] is the most significant byte.
		return b[3] & 255 | (b[2] & 255) << 8 | (b[1] & 255) << 16 | (b[0] & 255) << 24;
	}

	/**
	 * Writes the low 16 bits of i high byte first at ret[atByte] and ret[atByte + 1]; the caller
	 * must leave room for both.
	 */
	void saveTwoBytesToByteArray(int i, byte[] ret, int atByte) {
		byte[] b = getTwoBytesFrom(i);
		ret[atByte] = b[0];
		ret[atByte + 1] = b[1];
	}

	/**
	 * Writes all 32 bits of i high byte first over four positions starting at atByte.
	 */
	void saveFourBytesToByteArray(int i, byte[] ret, int atByte) {
		byte[] b = getFourBytesFrom(i);
		ret[atByte] = b[0];
		ret[atByte + 1] = b[1];
		ret[atByte + 2] = b[2];
		ret[atByte + 3] = b[3];
	}

	/**
	 * Returns a new array holding input1 followed by input2; a null input throws instead of
	 * logging.
	 */
	public static byte[] concate(byte[] input1, byte[] input2) {
		if (input1 == null) {
			throw new IllegalArgumentException("src1 is required.");
		} 
		if (input2 == null) {
			throw new IllegalArgumentException("src2 is required.");
		} 

		byte[] joined = new byte[input1.length + input2.length];
		System.arraycopy(input1, 0, joined, 0, input1.length);
		System.arraycopy(input2, 0, joined, input1.length, input2.length);
		return joined;
	}
	
	/**
	 * 
	 * @param input signed 3-byte value
	 * @param highByteFirst true: msb first, false: lsb first
	 * @return sign-extended int value
	 */
	public static int threeByteArrayToInt(byte[] input, boolean highByteFirst) {
		
		if (input == null || input.length != 3) {
			OrangeLogger.errorModule("threeByteArrayToInt, invalid input: " + bytesToHexString(input)); 
			return 0;
		}
		
		int ret = 0;
		
		// The flag chooses which end holds the most significant byte; either way the three bytes
		// form a 24-bit value in the low bits of ret.
		if (highByteFirst) {
			ret = input[2] & 255
			 | (input[1] & 255) << 8
			 | (input[0] & 255) << 16;
		}
		else {
			ret = input[0] & 255
					 | (input[1] & 255) << 8
					 | (input[2] & 255) << 16;
		}
		
		// Bit 23 is the 24-bit sign bit, and filling the top byte with ones sign-extends it: FF FF
		// FE (high first) becomes 0xFFFFFE, then 0xFFFFFFFE, which is -2.
		if ( (ret & 0x800000) != 0) { return ret | 0xFF000000; }
		else { return ret; }
	}
	
	// 把第 x 位設成 true
	public static byte setByteTrue(byte b, int digit0to7) {
		if (digit0to7 < 0 || digit0to7 > 7) {
			OrangeLogger.errorModule("setByteTrue wrong input: digit0to7= " + digit0to7);
			return b;
		}
		// OR-ing the single-bit mask sets bit digit0to7 and leaves the others as they were; bit 0
		// is the least significant.
		return (byte) (b | (byte) (1<<digit0to7) );
	}
	
	// 把第 x 位設成 false
	public static byte setByteFalse(byte b, int digit0to7) {
		if (digit0to7 < 0 || digit0to7 > 7) {
			OrangeLogger.errorModule("setByteFalse wrong input: digit0to7= " + digit0to7);
			return b;
		}
		
		byte bitFalseVal = (byte) (1<<digit0to7);
		byte bitVal = (byte) (bitFalseVal & b);
		
		// Subtracting the bit clears it only when it is set, so an already-clear bit returns b
		// unchanged.
		if (bitVal == 0) {
			return b;
		}
		else {
			// This also works for bit 7, where the mask is the byte -128: for 0x8A (-118), -118 -
			// (-128) is 10, or 0x0A, after the cast back to byte.
			return (byte) (b - bitVal);
		}
	}
	
	/**
	 * Logs setByteFalse for 0x00, 0x0A, 0x8A and 0xFF at every bit position.
	 */
	public static void testModule() {
		testFunc((byte)0, 0);
		testFunc((byte)0, 1);
		testFunc((byte)0, 2);
		testFunc((byte)0, 3);
		testFunc((byte)0, 4);
		testFunc((byte)0, 5);
		testFunc((byte)0, 6);
		testFunc((byte)0, 7);
		testFunc((byte)10, 0);
		testFunc((byte)10, 1);
		testFunc((byte)10, 2);
		testFunc((byte)10, 3);
		testFunc((byte)10, 4);
		testFunc((byte)10, 5);
		testFunc((byte)10, 6);
		testFunc((byte)10, 7);
		testFunc((byte)0x8A, 0);
		testFunc((byte)0x8A, 1);
		testFunc((byte)0x8A, 2);
		testFunc((byte)0x8A, 3);
		testFunc((byte)0x8A, 4);
		testFunc((byte)0x8A, 5);
		testFunc((byte)0x8A, 6);
		testFunc((byte)0x8A, 7);
		testFunc((byte)0xFF, 0);
		testFunc((byte)0xFF, 1);
		testFunc((byte)0xFF, 2);
		testFunc((byte)0xFF, 3);
		testFunc((byte)0xFF, 4);
		testFunc((byte)0xFF, 5);
		testFunc((byte)0xFF, 6);
		testFunc((byte)0xFF, 7);
	}

	public static void testFunc(byte sour, int digit7to0) {
		bytesToHexString(new byte[]{sour});
		byte[] del = new byte[]{setByteFalse(sour, digit7to0)};
		OrangeLogger.debugModule("setByteFalse(" + bytesToHexString(new byte[]{sour}) + ", " + digit7to0 + " )=>  " + bytesToHexString(del));
	}
	
	public static int byteToUnsignedInt(byte x) {
		// Masking removes sign extension, so (byte)0xFF gives 255 instead of -1.
		return ((int) x) & 0xff;
	}
	
	/**
	 * Big-endian split, the inverse of fourByteArrayToInt: 258 gives {0, 0, 1, 2}.
	 */
	public static byte[] getFourBytesFrom(int i) {
		return new byte[] {
				(byte) (i >> 24),
				(byte) (i >> 16),
				(byte) (i >> 8),
				(byte) i };
	}

	/**
	 * Keeps only the low 16 bits, high byte first, so 0x10102 and 258 both give {1, 2}.
	 */
	public static byte[] getTwoBytesFrom(int i) {
		return new byte[] {
				(byte) (i >> 8),
				(byte) i };
	}
	
	public static byte[] getTwoBytesFrom(boolean i) {
		byte[] ret = new byte[2];
		// True gives {0, 1} and false gives {0, 0}, which twoBytesArrayToBoolean reads back as
		// true and false.
		if (i) ret[1] = 0x1;
		return ret;
	}
	
	
}
