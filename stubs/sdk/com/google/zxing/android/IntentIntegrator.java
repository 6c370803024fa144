// Stand-in for the in-app scanner's IntentIntegrator: the format list a scan request names.
package com.google.zxing.android;

import java.util.Collection;
import java.util.Collections;

public final class IntentIntegrator {
	public static final Collection<String> QR_CODE_TYPES = Collections.singletonList("QR_CODE");
}
