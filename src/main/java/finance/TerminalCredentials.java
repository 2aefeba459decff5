/*
 * Stores a key string and a secret string behind getters and setters, whose parameters are named
 * index and key. Both are null until set.
 */
package finance;

/**
 * 终端密钥实体类
 * 用于存储终端的密钥标识和密钥值，继承自 TransBase 基类
 */
public class TerminalCredentials extends TransBase{

	private String terminalKey;
	private String terminalSecret;
	
	public String getTerminalKey() {
		return terminalKey;
	}
	public void setTerminalKey(String index) {
		this.terminalKey = index;
	}
	public String getTerminalSecret() {
		return terminalSecret;
	}
	public void setTerminalSecret(String key) {
		this.terminalSecret = key;
	}
	
}
