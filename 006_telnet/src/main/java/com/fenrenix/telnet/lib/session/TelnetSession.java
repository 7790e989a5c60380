/*
 * Opens a telnet socket for a login account, then hands off to the base session's login and sends
 * commands over that socket. A synchronous send returns as soon as the line is written. An
 * asynchronous send registers this object as an output listener and blocks on its monitor until
 * newOutput sees the end-of-output marker, a host retry notice or certain pre-login rejections.
 * The waitingforSOE flag, retrycount and lastOutput are shared between the sending thread and the
 * listener thread, so they are changed and waited on under this object's lock. Logout sets the
 * socket to null, after which the control methods do nothing and active reports false.
 */
package com.fenrenix.telnet.lib.session;

import com.fenrenix.telnet.lib.Messages;
import com.fenrenix.telnet.lib.TelnetLogger;
import com.fenrenix.telnet.lib.TelnetSocket.TelnetSocket;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;

public class TelnetSession extends Session {
	// telnet specific
	private static final int NO = 0;
	private static final int YES = 1;
	private static final int RETRY = 2;
	/**
	 * NO while no command is waiting, YES while a command waits for the end-of-output marker, and
	 * RETRY when the host asked for the line again; volatile because the listener thread writes
	 * it.
	 */
	private volatile int waitingforSOE = NO;
	private static final int MAXRETRY = 3;
	/**
	 * Incremented by newOutput on each retry notice; compared with MAXRETRY and also used as the
	 * number of seconds to sleep before resending.
	 */
	private volatile int retrycount = 0;
	/**
	 * Holds the last value passed to setLocalEcho, which can differ from the socket's own echo
	 * state that SendCommand_ProtocolSpecific also checks.
	 */
	private boolean myLocalEcho = false;
	private long sTime, fTime;
	private TelnetSocket telnet = new TelnetSocket();
	/**
	 * Output that carried the end-of-output marker; the waiting sender compares it across 500 ms
	 * waits to detect when output has settled.
	 */
	String lastOutput = "";

	public TelnetSession(LoginAccount acc) {
		super(acc);
		// The listener shares this session and the socket, but it is started only in Login, after
		// the socket opens.
		ProtocolListener = new TelnetListener(this, telnet);
	}

	// attempts to open telnet socket. If successful, calls Session.Login
	@Override
	public String Login() {
		String sOpenStatus = "";
		String Host = "";
		int hostportNUM = 0;
		String lastOutput = "";
		String w = "";
		MyHostAccount = MyLoginAccount.getHostAccount();
		try {
			if (MyLoginAccount.ValidateHostAccount()) {
				Host = MyHostAccount.getHostId();
				String wsHostport = MyProtocol.getProperty("Property.Port");
				String wsCharset = MyProtocol.getProperty("Property.CharSet");
				boolean bSecureSocket = MyProtocol.getSecureSocket();
				telnet.setCharSet(wsCharset);
				// An unparsable port falls back to 23, so "abc" connects on 23 and logs an info
				// message; an empty port also becomes 23.
				if (!wsHostport.equals("")) {
					try {
						hostportNUM = Integer.parseInt(wsHostport);
					} catch (Exception e) {
						wsHostport = "23";
						hostportNUM = Integer.parseInt(wsHostport);
						TelnetLogger
								.log(TelnetLogger.info, Messages
										.getString("TelnetSession.4",
												wsHostport, "23"));
					}
				} else {
					wsHostport = "23";
					hostportNUM = Integer.parseInt(wsHostport);
					TelnetLogger.log(TelnetLogger.info, Messages
							.getString("TelnetSession.6", "23"));
				}

				// An empty return means the socket opened; any other text is the error that is
				// reported and returned as the login status.
				sOpenStatus = telnet.open(Host, hostportNUM, bSecureSocket);
				if (sOpenStatus.length() == 0) {
					TelnetLogger.log(TelnetLogger.debug, "telnet open, "
							+ Host + " " + wsHostport);
					// The listener starts only after a successful open and before the base login
					// runs.
					ProtocolListener.start();
					sOpenStatus = super.Login();
				} else {
					lastOutput = Messages.getString("TelnetSession.1", Host
							+ "/" + wsHostport, sOpenStatus);

					TelnetLogger.log(TelnetLogger.fatal, lastOutput);
					fireNewOutput(sOpenStatus);
				}
			} else {
				// A failed account validation returns a message built with the empty string w, and
				// no socket is opened.
				sOpenStatus = Messages.getString("TelnetSession.5", w);
				TelnetLogger.log(TelnetLogger.fatal, Messages.getString(
						"TelnetSession.5", w));
			}
		} catch (Exception e) {
			// Any exception still gives the caller a non-empty status string, so it cannot be
			// mistaken for a successful open.
			sOpenStatus = Messages.getString("TelnetSession.7");
			TelnetLogger.log(TelnetLogger.fatal, Messages
					.getString("InternalError"), e);
		}
		TelnetLogger.log(TelnetLogger.debug, "Telnet Login exit");
		return sOpenStatus;
	}

	// calls Session.Logout and then closes telnet socket
	@Override
	public int Logout() {
		try {
			// The base logout runs first, and then the socket is closed and cleared; a null socket
			// makes SendCommand return 1 and the control methods do nothing.
			super.Logout();
			if (telnet != null) {
				telnet.close();
			}
			telnet = null;
		} catch (Exception e) {
			TelnetLogger.log(TelnetLogger.info, Messages
					.getString("TelnetSession.2"), e);
		}
		// Returns 0 even when logout or close throws, because the exception is only logged.
		return 0;
	}

	@Override
	public int SendCommand_ProtocolSpecific(String msg, boolean bSynch) {
		int iRC = 0;
		String c = "";
		// After Logout the socket is null, so every command fails with 1.
		if (telnet == null) {
			return (1);
		}
		// don't log uid/pwd
		if (!myLocalEcho && telnet.getLocalEcho()) {
			// When the socket echoes locally and the session was not set to local echo, the
			// command is passed to output listeners and logged in full.
			fireNewOutput(msg);
			TelnetLogger.log(TelnetLogger.debug, "SendCommand: " + msg);
		} else if (msg.contains("/")) {
			// Text before the first "/" with no space is treated as uid/pwd and masked in the log,
			// so "abc/xyz" is hidden and "run a/b" is logged; a leading "/" also gives an empty
			// prefix and is masked.
			c = msg.substring(0, msg.indexOf("/"));
			if (!c.contains(" ")) {
				TelnetLogger.log(TelnetLogger.debug,
						"SendCommand: (telnet) uid/pwd");
			} else {
				TelnetLogger.log(TelnetLogger.debug,
						"SendCommand: (telnet) " + msg);
			}
		} else {
			TelnetLogger.log(TelnetLogger.debug,
					"SendCommand: (telnet) " + msg);
		}

		// Leaving the flag at NO skips the wait loop below, so a synchronous send returns right
		// after the line is written.
		if (bSynch) {
			waitingforSOE = NO;
		} else {
			// The flag is set and the listener registered before sending, so a fast reply is not
			// missed.
			synchronized (this) {
				waitingforSOE = YES;
			}
			addOutputListener(this);
			TelnetLogger.log(TelnetLogger.debug, "SOE wait loop");
		}

		telnet.sendLine(msg);

		// The loop ends when newOutput resets the flag, or on cancel, on interrupt, on an error,
		// or when retries run out.
		synchronized (this) {
			while (waitingforSOE != NO) {
				if (CommandCancel) {
					TelnetLogger.log(TelnetLogger.debug,
							"synchronous command canceled");
					iRC = 1;
					break;
				}
				try {
					// wait() releases the lock, which lets newOutput run on the listener thread
					// and notify.
					wait();
					if (waitingforSOE != RETRY) {

						// wait until the output stops changing
						String temp = lastOutput;
						// After a normal wake the sender keeps waiting in 500 ms steps until
						// lastOutput is unchanged over one step, then re-checks the flag.
						boolean equal = true;
						while (equal) {
							wait(500);
							if (lastOutput.equals(temp)) {
								equal = false;
							}
							temp = lastOutput;
						}
					} else {
						// With MAXRETRY 3, the first notice makes retrycount 1, sleeps 1 s and
						// resends; the second sleeps 2 s and resends; the third gives up with 1.
						if (retrycount < MAXRETRY) {
							waitingforSOE = YES;
							TelnetLogger.log(TelnetLogger.debug,
									"command retry");
							try {
								Thread.sleep(retrycount * 1000);
							} catch (Exception x) {
							}
							telnet.sendLine(msg);
							// continue re-checks the flag, which is YES again, so the sender waits
							// for the resent command's output.
							continue;
						}
						// The fatal message names the command only when the socket echoes locally.
						if (telnet.getLocalEcho()) {
							TelnetLogger.log(TelnetLogger.fatal, Messages
									.getString("TelnetSession.5", msg));
						} else {
							TelnetLogger.log(TelnetLogger.fatal, Messages
									.getString("TelnetSession.22"));
						}
						iRC = 1;
						break;
					}
				} catch (InterruptedException x) {
					TelnetLogger.log(TelnetLogger.debug,
							"synchronous command interrupted");
					iRC = 1;
					break;
				} catch (Exception x) {
					TelnetLogger.log(TelnetLogger.error, Messages
							.getString("InternalError"), x);
					iRC = 1;
					break;
				}
			}
		}
		// Every break above falls through to this point, so the listener is removed on cancel and
		// error paths as well.
		if (!bSynch) {
			removeOutputListener(this);
		}
		TelnetLogger.log(TelnetLogger.debug, "SendCommand(ps) exit:"
				+ iRC);
		return iRC;
	}

	// catches SOE from command listener
	@Override
	public void newOutput(String SessionOutput) {
		synchronized (this) {
			try {
				// Output that arrives while no command is waiting is ignored.
				if (waitingforSOE == NO) {
					return;
				}
				// Output ending with the base session's SOE completes the wait and is saved for
				// the settle check.
				if (SessionOutput.endsWith(SOE)) {
					TelnetLogger.log(TelnetLogger.debug, "found SOE");
					waitingforSOE = NO;
					lastOutput = SessionOutput;
					notifyAll();
				} else if (MyHostAccount.getOS2200()
						&& (Compareit("*WAIT-LAST INPUT IGNORED*",
								SessionOutput))) {
					// On an OS2200 host, a notice that the last input was ignored sets RETRY; the
					// sender decides whether to resend.
					TelnetLogger.log(TelnetLogger.debug, "Retry command");
					waitingforSOE = RETRY;
					retrycount++;
					notifyAll();
				} else if (!loggedon && MyHostAccount.getOS2200()
						&& ((SessionOutput.startsWith("*NO RUN ACTIVE*"))
								|| (SessionOutput.startsWith("*ILLEGAL ACCOUNT")) || (SessionOutput
									.startsWith("*MISSING ACCOUNT")))) {
					// Before logon, these OS2200 rejection lines end the wait without the marker,
					// so the sender returns 0.
					waitingforSOE = NO;
					notifyAll();
				}
			} catch (Exception x) {
				// Notifying even on failure lets a waiting sender wake and re-check the flag
				// instead of blocking.
				try {
					notifyAll();
				} catch (Exception e) {
				}
				TelnetLogger.log(TelnetLogger.error, Messages
						.getString("InternalError"), x);
			}
		}
	}

	@Override
	public void Break() {
		if (telnet != null) {
			telnet.Break();
		}
	}

	@Override
	public void InterruptProcess() {
		// CommandCancel is set even without a socket; a waiting sender sees it only when it next
		// wakes and loops.
		CommandCancel = true;
		if (telnet != null) {
			telnet.InterruptProcess();
		}
	}

	@Override
	public void AbortOutput() {
		if (telnet != null) {
			telnet.AbortOutput();
		}
	}

	@Override
	public void setLocalEcho(boolean state) {
		// After Logout the requested echo state is discarded.
		if (telnet != null) {
			this.myLocalEcho = state;
			telnet.setLocalEcho(state);
		}
	}

	@Override
	public boolean getLocalEcho() {
		if (telnet != null) {
			return (telnet.getLocalEcho());
		}
		// Reports true when no socket exists.
		return (true);
	}

	@Override
	public boolean active() {
		// Active means Logout has not yet released the socket.
		if (telnet != null) {
			return (true);
		} else {
			return (false);
		}
	}
}
