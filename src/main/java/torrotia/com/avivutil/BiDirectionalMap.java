/*
 * Two HashMaps are held as inverse views of one one-to-one relation, and put and the remove
 * methods update both maps together.
 */
package torrotia.com.avivutil;

import java.util.HashMap;
import java.util.Map;

public class BiDirectionalMap<A, B> {

	private final Map<A, B> atb = new HashMap<>();
	private final Map<B, A> bta = new HashMap<>();

	public void addAllA(Map<A, B> map) {
		map.forEach(this::put);
	}

	public void addAllB(Map<B, A> map) {
		map.forEach((b, a) -> put(a, b));
	}

	/**
	 * Clears stale pairs on both sides: with 1→x, put(1, y) drops x from the reverse map, then
	 * put(2, y) drops 1 from the forward map, leaving only 2↔y.
	 */
	public void put(A a, B b) {
		B oldB = atb.put(a, b);
		if (oldB != null) bta.remove(oldB);
		A oldA = bta.put(b, a);
		if (oldA != null) atb.remove(oldA);
	}

	public B removeB(A a) {
		B b = atb.remove(a);
		if (b == null) return null;
		bta.remove(b);
		return b;
	}

	public A removeA(B b) {
		A a = bta.remove(b);
		if (a == null) return null;
		atb.remove(a);
		return a;
	}

	public A getA(B b) {
		return bta.get(b);
	}
	public B getB(A a) {
		return atb.get(a);
	}

	public boolean containsA(A a) {
		return atb.containsKey(a);
	}

	public boolean containsB(B b) {
		return bta.containsKey(b);
	}

	/**
	 * Returns the live field, so writes through it skip the other map.
	 */
	public Map<A, B> getA() {
		return atb;
	}

	public Map<B, A> getB() {
		return bta;
	}
}
