/* Stand-in for commons-lang's StringUtils under a short name: a(text, search) is contains. */
package org.apache.a.a;

import org.apache.commons.lang3.StringUtils;

public class b {

	public static boolean a(CharSequence text, CharSequence search) {
		return StringUtils.contains(text, search);
	}
}
