/*
 * Encoding XORs with one key, Base64-encodes, XORs the text with a second key, then wraps it;
 * decoding runs the same steps backwards, since XOR with the same key undoes itself.
 */
package torrotia.com.avivutil;

import java.util.Base64;

/**
 * XOR and Base64 encoding/decoding, with a line break after every 98 characters
 */
public class SiCheck {

	private static final byte[] firstKey = new byte[]{1, 2, 3, 4, 5, 6};
	private static final byte[] secondKey = new byte[]{1, 2, 3, 4, 5};

	private SiCheck() {}

	public static byte[] encode(byte[] data) {
		step(data, firstKey);
		data = Base64.getEncoder().encode(data);
		step(data, secondKey);
		data = insertNewlines(data);
		return data;
	}

	public static byte[] decode(byte[] data) {

		data = removeNewlines(data);
		step(data, secondKey);
		data = Base64.getDecoder().decode(data);
		step(data, firstKey);

		return data;
	}

	/**
	 * Works in place, so encode and decode also change the array passed in; byte i uses key[i %
	 * key.length], so byte 7 with a six-byte key uses key[1].
	 */
	private static void step(byte[] data, byte[] key) {
		int keyIndex = 0;
		for(int i = 0; i < data.length; i++) {
			data[i] ^= key[keyIndex++ % key.length];
		}
	}

	private static byte[] insertNewlines(byte[] data) {

		String out = new String(data);
		StringBuilder builder = new StringBuilder();
		int index = 0;
		for (char c : out.toCharArray()) {

			builder.append(c);
			index++;

			if (index == 98) {
				builder.append('\n');
				index = 0;
			}
		}

		return builder.toString().getBytes();
	}

	private static byte[] removeNewlines(byte[] data) {

		String out = new String(data);
		StringBuilder builder = new StringBuilder();
		int index = 0;
		for (char c : out.toCharArray()) {

			// Drops the 99th character of each group, the position where insertNewlines put its
			// line break after 98 characters.
			if (index++ == 98) {
				index = 0;
				continue;
			}

			builder.append(c);
		}

		return builder.toString().getBytes();
	}
}
