package torrotia.com.avivutil;

import java.util.function.Supplier;

/**
 * Computes its value on the first get() and keeps it.
 */
public class Lazy<T> {

	private Supplier<T> supplier;
	private T value;

	private Lazy(Supplier<T> supplier) {
		this.supplier = Require.notNull(supplier);
	}

	public static <T> Lazy<T> of(Supplier<T> supplier) {
		return new Lazy<>(supplier);
	}

	public T get() {
		if (supplier != null) {
			value = supplier.get();
			supplier = null;
		}
		return value;
	}

	/**
	 * True while the value has not been computed yet.
	 */
	public boolean isEmpty() {
		return supplier != null;
	}
}
