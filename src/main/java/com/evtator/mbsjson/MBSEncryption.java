/*
 * Reversibly scrambles strings into uppercase hex text and back, using a running 16-bit key. Each
 * output byte depends on the key, and the key is then advanced from that output byte. Two variants
 * share the algorithm. The ASCII one takes one byte per character. The Unicode one takes the
 * UTF-16LE bytes, and its output is prefixed with six zeros so the decoder can tell the two apart.
 * Encrypt picks the variant from a static setting shared by all callers, ASCII by default.
 */
package com.evtator.mbsjson;

import java.nio.charset.StandardCharsets;

public class MBSEncryption {

	private static EncDecASCII encDecASCII = new EncDecASCII();
	private static EncDecUNICODE encDecUNICODE = new EncDecUNICODE();

	/**
	 * 1 selects ASCII and 2 selects Unicode; Encrypt treats any value other than 2 as ASCII.
	 */
	private static int defaultEnc = 1;

	public static String EncryptStringToHexStringASCII(String value) {
		return encDecASCII.EncryptStringToHexString(value);
	}

	public static String EncryptStringToHexStringUnicode(String value) {
		final String PREFIX = "000000";
		return PREFIX + encDecUNICODE.EncryptStringToHexString(value);
	}

	public static String DecryptHexStringToString(String value) {
		String result;

		final String PREFIX = "000000";
		// Any input beginning with six zeros is decoded as Unicode with the prefix removed;
		// everything else is decoded as ASCII.
		boolean bIsUnicode = value.startsWith(PREFIX);
		if (bIsUnicode) {
			String strValue = value.substring(PREFIX.length());
			result = encDecUNICODE.DecryptHexStringToString(strValue);
		} else {
			result = encDecASCII.DecryptHexStringToString(value);
		}
		return result;
	}

	public static void SetDefaultToASCII() {
		defaultEnc = 1;
	}

	public static void SetDefaultToUNICODE() {
		defaultEnc = 2;
	}

	public static String Encrypt(String value) {
		String strResult;
		if(defaultEnc == 2) {
			strResult = EncryptStringToHexStringUnicode(value);
		} else {
			strResult = EncryptStringToHexStringASCII(value);
		}
		return strResult;
	}

	public static class EncryptionException extends RuntimeException {
		public EncryptionException(String Msg) {
			super(Msg);
		}
	};

	public static abstract class EncDec {
		/**
		 * Number of hex digits per encoded character: 2 for one ASCII byte, 4 for the two bytes of
		 * a UTF-16 code unit. Input that is empty, or whose length is not a multiple of it,
		 * decodes to an empty string.
		 */
		protected int FByteSize;

		private final int StartKey = 981;
		private final int MultKey = 12674;
		private final int AddKey = 35891;
		private final String HexVals = "0123456789ABCDEF";

		public String DecryptHexStringToString(String value) {
			String result;
			if (value.length() == 0 || (value.length() % FByteSize) != 0) {
				result = "";
			} else {
				int[] encodedValues = new int[value.length() / 2];
				char[] hexValues = value.toCharArray();
				int index = 0;
				int valueIndex = 0;
				// Decode each pair of hex digits into one value
				while (index < hexValues.length) {
					// HexVals holds only uppercase digits, so lowercase hex or any other character
					// makes the whole result empty.
					if (HexVals.indexOf(hexValues[index]) == -1) {
						return "";
					}
					char ch = hexValues[index];
					index++;
					if (HexVals.indexOf(hexValues[index]) == -1) {
						return "";
					}
					encodedValues[valueIndex] = Integer.decode("0x" + ch + hexValues[index]);
					index++;
					valueIndex++;
				}
				result = Decrypt(encodedValues);
			}
			return result;
		}

		private String Decrypt(int[] encodedValues) {
			StringBuilder resultBuffer = new StringBuilder();
			char Key = StartKey;

			int idx;
			int endIdx = encodedValues.length;
			int iCurVal;
			// Mirrors Encrypt. XOR with the key's high byte restores the plain byte, and the key
			// advances from the encoded value just read, the same value Encrypt used, so both
			// sides stay in step.
			for (idx = 0; idx != endIdx; idx++) {
				iCurVal = encodedValues[idx];
				encodedValues[idx] = (iCurVal ^ (Key >> 8));
				// The product fits in an int (at most 65790 * 12674), and the char cast keeps its
				// low 16 bits.
				Key = (char) ((iCurVal + Key) * MultKey + AddKey);
			}

			String res = EncodingGetString(encodedValues);
			return res;
		}

		public String EncryptStringToHexString(String value) {
			if (value == null) {
				value = "";
			}

			int encodedValues[] = Encrypt(value);
			int iValue;
			StringBuilder resultBuffer = new StringBuilder();
			for (iValue = 0; iValue != encodedValues.length; iValue++) {
				resultBuffer.append(IntToHexStr(encodedValues[iValue]));
			}

			String sResult = resultBuffer.toString();
			sResult = sResult.toUpperCase();

			return sResult;
		}

		private int[] Encrypt(String value) {
			if (value == null) {
				value = "";
			}

			int iValue;
			byte[] valueBuf = EncodingGetBytes(value);
			char Key = StartKey;
			int[] coded = new int[valueBuf.length];
			int encodedValue;
			for (iValue = 0; iValue != valueBuf.length; iValue++) {
				// The key's high byte is XORed with the plain byte. Example for 'A' (65): the
				// start key 981 gives 981 >> 8 = 3, and 65 ^ 3 = 66, written as "42". The key
				// becomes (66 + 981) * 12674 + 35891 = 13305569, whose low 16 bits are 1761, so
				// the next byte is XORed with 6.
				encodedValue = (Key >> 8) ^ (valueBuf[iValue] & 0xFF);
				Key = (char) ((encodedValue + Key) * MultKey + AddKey);

				// Both operands are already in 0..255, so the mask leaves the value unchanged and
				// each entry is one byte.
				coded[iValue] = encodedValue & 0xFF;
			}

			return coded;
		}

		private String IntToHexStr(int iValue) {
			String result = "";

			// Values 1..255 already give two digits (5 gives "05"); only zero gives nothing here,
			// and it is padded to "00" below.
			if (iValue != 0) {
				result = result + HexVals.charAt(iValue / 0x10);
				result = result + HexVals.charAt(iValue % 0x10);
			}
			while (result.length() < 2) {
				result = "0" + result;
			}
			return result;
		}

		protected abstract String EncodingGetString(int[] encodedValues);

		protected abstract byte[] EncodingGetBytes(String value);
	}

	public static class EncDecUNICODE extends EncDec {
		public EncDecUNICODE() {
			FByteSize = 4;
		}

		@Override
		protected String EncodingGetString(int[] encodedValues) {
			byte[] bytes = new byte[encodedValues.length];
			for (int i = 0; i < encodedValues.length; i++) {
				bytes[i] = (byte) encodedValues[i];
			}
			// Pairs of decoded bytes are read back as UTF-16LE code units, matching
			// EncodingGetBytes.
			String result = new String(bytes, StandardCharsets.UTF_16LE);
			return result;
		}

		@Override
		protected byte[] EncodingGetBytes(String value) {
			return value.getBytes(StandardCharsets.UTF_16LE);
		}
	}

	public static class EncDecASCII extends EncDec {
		public EncDecASCII() {
			FByteSize = 2;
		}

		@Override
		protected String EncodingGetString(int[] encodedValues) {
			String result;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < encodedValues.length; i++) {
				// Each decoded byte becomes the char with that code, so only characters up to 255
				// survive an ASCII round trip; EncodingGetBytes keeps just the low 8 bits of each
				// char.
				sb.append((char) encodedValues[i]);
			}
			result = sb.toString();
			return result;
		}

		@Override
		protected byte[] EncodingGetBytes(String value) {
			byte[] bytes;
			char[] chars = value.toCharArray();
			bytes = new byte[chars.length];
			for (int i = 0; i < chars.length; i++) {
				bytes[i] = (byte) chars[i];
			}
			return bytes;
		}
	}
}
