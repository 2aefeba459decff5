/*
 * Holds a target string, and its getter turns null into an empty string.
 */
package cncn.mochou.hybrid.param;

/**
 * 预登陆接口data返回体
 *
 */

public class MCHybridParamLogin {
	private String target;

	public String getTarget() {
		return target == null ? "" : target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
