package com.fenrenix.tde.core;

/**
 * The "net use" command of a host connect and its outcome: id 0 when it succeeded, -1 when it
 * failed without a number, -1111 after a time-out, else the Windows error number; the message is
 * the command's error text. The connect task writes it on another thread than its reader.
 */
public class OS2200ConnectBean {
	/**
	 * volatile makes each write visible to the reader at once. Fields are not set together, so a
	 * reader may see a new id with an old message.
	 */
	private volatile String connectCmd;
	private volatile long id;
	private volatile String host;
	private volatile String message;

	public String getConnectCmd() {
		return connectCmd;
	}

	public void setConnectCmd(String connectCmd) {
		this.connectCmd = connectCmd;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
