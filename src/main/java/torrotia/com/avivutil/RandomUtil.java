/*
 * Holds one shared Random seeded from SecureRandom and prints each seed; reset rebuilds it from
 * the same seed to replay the sequence, while reseed draws a new seed first.
 */
package torrotia.com.avivutil;

import java.security.SecureRandom;
import java.util.Random;

public class RandomUtil {

	private static long seed = new SecureRandom().nextLong();

	private static Random random = getRandom();

	private static Random getRandom() {
		Random r = new Random();
		r.setSeed(seed);
		System.out.println("seed = " + seed);
		return r;
	}

	public static Random get() {
		return random;
	}

	public static void reseed() {
		seed = new SecureRandom().nextLong();
		random = getRandom();
	}

	public static void reset() {
		random = getRandom();
	}

	private RandomUtil() {}
}
