package torrotia.com.avivutil;

import java.lang.reflect.InvocationTargetException;

/**
 * Builds an instance of a class named at run time through one of its public constructors.
 */
public class ReflectBuilder<T> {

	private final String className;
	private Class<?>[] paramClasses = new Class<?>[0];
	private Object[] params = new Object[0];

	public ReflectBuilder(String className) {
		this.className = Require.notNull(className, "className");
	}

	public ReflectBuilder<T> withConstructorParamClasses(Class<?>... paramClasses) {
		this.paramClasses = paramClasses;
		return this;
	}

	public ReflectBuilder<T> withConstructorParams(Object... params) {
		this.params = params;
		return this;
	}

	/**
	 * An exception thrown by the constructor comes out as it is when unchecked; any other failure
	 * comes out as an IllegalStateException naming the class.
	 */
	@SuppressWarnings("unchecked")
	public <R extends T> R get() {
		try {
			return (R) Class.forName(className).getConstructor(paramClasses).newInstance(params);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException r) throw r;
			throw new IllegalStateException("Could not build " + className, e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Could not build " + className, e);
		}
	}
}
