package torrotia.com.avivutil;

/**
 * Runs code that may throw a checked exception and rethrows it unchecked.
 */
public class Try<T> {

	@FunctionalInterface
	public interface ThrowingSupplier<T> {
		T get() throws Exception;
	}

	@FunctionalInterface
	public interface ThrowingRunnable {
		void run() throws Exception;
	}

	private final ThrowingSupplier<T> supplier;

	private Try(ThrowingSupplier<T> supplier) {
		this.supplier = supplier;
	}

	public static <T> Try<T> of(ThrowingSupplier<T> supplier) {
		return new Try<>(supplier);
	}

	public static void run(ThrowingRunnable runnable) {
		of(() -> {
			runnable.run();
			return null;
		}).get();
	}

	/**
	 * A RuntimeException passes as it is; a checked one is wrapped in a RuntimeException.
	 */
	public T get() {
		try {
			return supplier.get();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
