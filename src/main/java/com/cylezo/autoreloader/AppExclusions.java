/*
 * Lists package names that the target picker drops from its choices.
 */
package com.cylezo.autoreloader;

import java.util.Arrays;
import java.util.List;

final class AppExclusions {

	public interface ExcludedPackages {
		public static final List<String> packageNames = Arrays.asList(
			"com.cylezo.autoreloader",
			"de.cylezo.cocshield"
		);
	}

}
