package com.telvarel.util;

import java.util.Arrays;

/**
 * Codage et décodage en base 64 avec un alphabet propre
 */
public class Codage64 {
	/**
	 * Same 64-character layout as standard base 64 but a different order, so output is not
	 * readable by standard decoders; all 64 chars must stay distinct.
	 */
	static private final char[] alphabet = "0aAbBc1CdDeE2fFgGh3HiIkK4lLmMn5NoOpP6qQrR7sStTu8UvVxX9yYzZ-jJ,wW"
			.toCharArray();

	static private final int[] decodeTable = new int[256];
	static {
		// -1 marks characters outside the alphabet; the decoder skips them only at the ends of the
		// string.
		Arrays.fill(decodeTable, -1);
		for (int i = 0; i < alphabet.length; i++)
			decodeTable[alphabet[i]] = i;
		// Caractère de bourrage '=' : vaut 0
		decodeTable['='] = 0;
	}

	/**
	 * Codage en base 64 des octets et retour en un tableau de caractères
	 * 
	 * @param binaryData
	 *            data a encoder
	 * @return data encodes
	 */
	final static public char[] encodeToChar(byte[] binaryData) {
		// null and empty input both give an empty array.
		int lengthDataBits = ((binaryData != null) ? binaryData.length : 0);
		if (lengthDataBits == 0) {
			return new char[0];
		}

		// calcul du nombre de groupes de 4 caractères de 6 bits
		int divide = lengthDataBits / 3;
		// Every 3 bytes give 4 chars, plus one padded group of 4 for a remainder; 5 bytes give 8
		// chars.
		int returnChars = divide * 4;
		int tripletCount = divide;
		int remainder = lengthDataBits - 3 * tripletCount;
		if (remainder > 0) {
			returnChars += 4;
		}

		//allocation du buffer de sortie
		char av_return[] = new char[returnChars];

		int byte1, byte2, byte3;

		int encodedIndex = 0;
		int dataIndex = 0;
		int d;
		for (int i = 0; i < tripletCount; i++) {
			byte1 = binaryData[dataIndex++] & 0xff;
			byte2 = binaryData[dataIndex++] & 0xff;
			byte3 = binaryData[dataIndex++] & 0xff;

			d = (byte1 << 16) | (byte2 << 8) | byte3;
			av_return[encodedIndex++] = alphabet[(d >>> 18) & 0x3f];
			av_return[encodedIndex++] = alphabet[(d >>> 12) & 0x3f];
			av_return[encodedIndex++] = alphabet[(d >>> 6) & 0x3f];
			av_return[encodedIndex++] = alphabet[d & 0x3f];

		}
		//cas residu
		if (remainder > 0) {
			byte1 = binaryData[dataIndex] & 0xff;
			// One byte left gives 2 chars and "=="; two bytes give 3 chars and "=". The byte sits
			// at bit 10 so the top 6 bits land at bits 12 to 17.
			d = (byte1 << 10);
			if (remainder == 2) {
				byte2 = binaryData[lengthDataBits - 1] & 0xff;
				d |= (byte2 << 2);
			}
			// d is at most 18 bits, so the shift alone gives a value under 64 and needs no mask.
			av_return[returnChars - 4] = alphabet[d >> 12];
			av_return[returnChars - 3] = alphabet[(d >>> 6) & 0x3f];
			av_return[returnChars - 2] = remainder == 2 ? alphabet[d & 0x3f]
					: '=';
			av_return[returnChars - 1] = '=';
		}
		return (av_return);
	}

	/**
	 * 
	 * Encode sous forme de string
	 * @param binaryData
	 */
	final static public String encodeToString(byte[] binaryData) {
		return new String(encodeToChar(binaryData));
	}

	/**
	 * Encode chaine to string
	 * 
	 * @param original
	 */
	final static public String encodeString(String original) {
		// Uses the platform default charset, so decodeString must run with the same one to
		// round-trip.
		return new String(encodeToChar(original.getBytes()));
	}

	/**
	 * Décode la chaine passée en param et retourne un tableau d'octets
	 * 
	 * @param s
	 */
	final static public byte[] decodeToByte(String s) {
		int len = s.length();
		if (len == 0) {
			return new byte[0];
		}

		int sIx = 0, eIx = len - 1; // start and end index of encoded data
		// Trims unknown characters only at both ends; chars & 0xff keeps the table index under
		// 256.
		while (sIx < eIx && decodeTable[s.charAt(sIx) & 0xff] < 0)
			sIx++;
		while (eIx > 0 && decodeTable[s.charAt(eIx) & 0xff] < 0)
			eIx--;

		// Padding count comes from the last one or two kept chars; eIx - 1 needs at least two kept
		// chars.
		int pad = s.charAt(eIx) == '=' ? (s.charAt(eIx - 1) == '=' ? 2 : 1) : 0;
		int cCnt = eIx - sIx + 1; // count of chars from sIx to eIx

		// 6 bits per char, in whole bytes, less padding: 8 chars with one '=' give 6 - 1 = 5
		// bytes.
		int sLen = (cCnt * 6 >> 3) - pad; // the number of decoded
											// bytes
		byte[] dArr = new byte[sLen]; // decoded data bytes

		for (int d = 0, eLen = (sLen / 3) * 3; d < eLen;) {
			// Assemble three bytes into an int from four "valid" characters.
			int i = decodeTable[s.charAt(sIx++)] << 18
					| decodeTable[s.charAt(sIx++)] << 12
					| decodeTable[s.charAt(sIx++)] << 6
					| decodeTable[s.charAt(sIx++)];

			// Add the bytes
			dArr[d++] = (byte) (i >> 16);
			dArr[d++] = (byte) (i >> 8);
			dArr[d++] = (byte) i;
		}

		if (sLen % 3 != 0) {
			int eLen = (sLen / 3) * 3;
			int b = 0;
			int i = 0, v;
			// Stops before the padding, packing leftover chars from bit 18 downwards.
			while (sIx <= eIx - pad) {
				v = decodeTable[s.charAt(sIx++)];
				i |= v << 18 - b * 6;
				b++;

			}

			// Takes bytes from bits 16 and then 8 of the packed value for the 1 or 2 trailing
			// bytes.
			for (int r = 16; eLen < sLen; eLen++, r -= 8) {
				dArr[eLen] = (byte) (i >> r);
			}
		}
		return dArr;
	}

	/**
	 * Décode la chaine et la retourne
	 * 
	 * @param s
	 */
	final static public String decodeString(String s) {
		return new String(decodeToByte(s));
	}

}
