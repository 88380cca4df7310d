/* Stand-in for the support library's Pair: the platform's Pair, with the same first and second. */
package android.support.v4.util;

public class Pair<F, S> extends android.util.Pair<F, S> {

	public Pair(F first, S second) {
		super(first, second);
	}
}
