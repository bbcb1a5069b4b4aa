/*
 * Holds two values of any types in public final fields, made only through of().
 */
package torrotia.com.avivutil;

/**
 * An immutable pair.
 */
public final class Tuple<A, B> {

	public final A a;
	public final B b;

	private Tuple(A a, B b) {
		this.a = a;
		this.b = b;
	}

	public static <A, B> Tuple<A, B> of(A a, B b) {
		return new Tuple<>(a, b);
	}
}
