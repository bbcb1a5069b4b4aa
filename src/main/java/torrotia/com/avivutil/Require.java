/*
 * Guard helpers that return the checked reference or throw NullPointerException, and that throw
 * IllegalStateException for a false condition.
 */
package torrotia.com.avivutil;

import java.util.function.Supplier;

public class Require {

	public static <T> T notNull(T reference) {
		return notNull(reference, () -> null);
	}

	public static <T> T notNull(T reference, String message) {
		return notNull(reference, () -> message);
	}

	/**
	 * The supplier is only called on failure, so building the message costs nothing when the check
	 * passes; the overloads without a message yield a null message.
	 */
	public static <T> T notNull(T reference, Supplier<String> message) {
		if (reference == null) {
			throw new NullPointerException(message.get());
		} else {
			return reference;
		}
	}

	public static void isTrue(boolean shouldHold) {
		isTrue(shouldHold, () -> null);
	}

	public static void isTrue(boolean shouldHold, String message) {
		isTrue(shouldHold, () -> message);
	}

	public static void isTrue(boolean shouldHold, Supplier<String> message) {
		if (!shouldHold) {
			throw new IllegalStateException(message.get());
		}
	}

	private Require() {}
}
