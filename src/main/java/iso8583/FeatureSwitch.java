/*
 * Reports a constant feature flag that is fixed to false.
 */
package iso8583;

public class FeatureSwitch {
	public static boolean isEnabled() {
		return FEATURE_ENABLED;
	}
	
	private static final boolean FEATURE_ENABLED = false;
}
