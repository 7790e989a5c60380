package com.fenrenix.telnet.lib.TelnetSocket;

import com.fenrenix.tde.core.characterset.OS2200CharSetPlugin;
import com.fenrenix.telnet.lib.Messages;
import com.fenrenix.telnet.lib.TelnetLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

public class TelnetSocket implements TelnetConstants {

	// property members

	// telnet socket
	protected Socket telnetSocket;

	// telnet main input stream
	protected InputStream InStream;

	// telnet main output stream
	protected OutputStream OutStream;

	// temporary vars.
	private int blockCount = 0;

	// subneg buffer, seems enough to be 256 here.
	private byte subnbuf[] = new byte[256];

	// Terminal type descriptions ...
	private ArrayList terminalTypes = new ArrayList(3);

	// The next terminal type to be sent according to TTYPE negotiation
	private int currentTermType = 0;

	// Terminal options
	private boolean TOM_TXBINARY = false;

	private boolean TOM_LOCAL_ECHO = true;

	private boolean TOM_NOGA = false;

	private String TOM_TERMTYPE = "dumb";

	// This variable holds the indication of the type of
	// subnegotiation currently going on
	private byte subneg_type;

	// A function-status-machine ID
	private int fsmState = 1;
	// values are:
	// 1 = Disconnected
	// 2 = GOOD_STATE
	// 3 = IAC recvd.
	// 4 = WILL option
	// 5 = WONT option
	// 6 = DO option
	// 7 = DONT option
	// 8 = processing Sub-Neg
	// 9 = IAC recvd at start of Sub-Neg
	// 10 = collecting Sub-Neg data
	// 11 = IAC recvd during Sub-Neg data

	private String strCharSet = "<NONE>";

	int crlf[] = new int[3];

	/**
	 * The constructor for the TelnetSocket class.
	 */
	public TelnetSocket() {
		super();
		TelnetLogger.log(TelnetLogger.debug, "");

	} // end TelnetSocket

	/**
	 * Underlying procedure to open out/in streams and create the telnet socket
	 * for communicating with the Host system. Also implemented here is the
	 * usage of SSL.
	 * 
	 * @param hostName
	 *            The hostname to connect to
	 * @param port
	 *            The port to connect to
	 * @param useSSL
	 *            Flag for using SSL
	 * @return String The message provided to a consumer for display
	 */
	public String open(String hostName, int port, boolean useSSL) {
		TelnetLogger.log(TelnetLogger.debug, "");

		String strMsg = "";

		// Opening works only from the disconnected state with no socket. Otherwise a message is
		// returned and the current connection is left as it is.
		if ((fsmState == 1) && (telnetSocket == null)) {
			try {

				// The default type is registered before connecting, so it is in the list when the
				// host first asks for a terminal type.
				addTermType(TOM_TERMTYPE);

				if (!(useSSL)) { // uses Standard Telnet Socket
					telnetSocket = new Socket(hostName, port);
				} else {
					// uses SSL socket
					telnetSocket = new TelnetSSLSocket(hostName, port)
							.openSSL();
					telnetSocket.setTcpNoDelay(true);
				}

				InStream = telnetSocket.getInputStream();
				OutStream = telnetSocket.getOutputStream();

				// State 2 marks a connected socket ready for data. Every failure path sets state 1
				// instead, and the finally block then closes whatever was opened.
				fsmState = 2;
				TelnetLogger.log(TelnetLogger.debug, "open of port is successful");

			} catch (UnknownHostException uhe) {

				strMsg = Messages.getString("TelnetSocket.3", hostName);
				fsmState = 1;
				return strMsg;

			} catch (ConnectException ce) {

				strMsg = Messages.getString("TelnetSocket.5", hostName);
				fsmState = 1;
				return strMsg;

			} catch (SSLHandshakeException e) {

				strMsg = "Unable to make SSL connection. \n"
						+ e.getLocalizedMessage();
				TelnetLogger.log(TelnetLogger.error, Messages.getString("InternalError"), e);
				fsmState = 1;
				return strMsg;

			} catch (SSLException e) {

				strMsg = "Unable to make SSL connection. \n"
						+ e.getLocalizedMessage();
				TelnetLogger.log(TelnetLogger.error, Messages.getString("InternalError"), e);
				fsmState = 1;
				return strMsg;

			} catch (CertificateException ce) {

				strMsg = "Unable to make SSL connection. Certficate denied. \n"
						+ ce.getLocalizedMessage();
				TelnetLogger.log(TelnetLogger.error, Messages.getString("InternalError"), ce);
				fsmState = 1;
				return strMsg;

			} catch (IOException ioe) {

				strMsg = Messages.getString("TelnetSocket.5", hostName) + "\n"
						+ ioe.getLocalizedMessage();
				TelnetLogger.log(TelnetLogger.error, Messages.getString("InternalError"), ioe);
				fsmState = 1;
				return strMsg;

			} catch (Throwable t) {

				strMsg = Messages.getString("TelnetSocket.4");
				TelnetLogger.log(TelnetLogger.fatal, Messages.getString("InternalError"), t);
				fsmState = 1;
				return strMsg;

			} finally {

				// This runs after every catch. Streams and the socket are released on any failed
				// open, including failures thrown after the socket was created.
				if (fsmState == 1) {
					close();
				}
			}

		} else {

			strMsg = Messages.getString("TelnetSocket.2");
			TelnetLogger.log(TelnetLogger.error, strMsg);
			return strMsg;
		}

		return strMsg;

	} // end: open

	public void setCharSet(String ConfiguredCharSet) {
		strCharSet = ConfiguredCharSet;
	}

	/**
	 * Method used to close the input stream, output stream and socket
	 */
	public void close() {
		TelnetLogger.log(TelnetLogger.debug, "");
		// call closeSocket to perform cleanup...
		closeSocket();
	} // end Close

	/**
	 * Method is used cleanup resources and ensure proper closure of Socket.
	 * 
	 * @return boolean true if closed without exception
	 */
	private boolean closeSocket() {

		// The steps close in order: input stream, output stream, then the socket. An exception in
		// one step skips the later steps. The state always ends as disconnected.
		boolean SocketClosed = true;

		int Step = 0;

		try {

			// close input stream
			if (Step < 1) {
				Step = 1;
				if (InStream != null) {
					InStream.close();
					TelnetLogger.log(TelnetLogger.debug, "InStream closed.");
				} else {
					TelnetLogger.log(TelnetLogger.debug, "InStream null.");
				}
			}

			// close output stream
			if (Step < 2) {
				Step = 2;
				if (OutStream != null) {
					OutStream.close();
					TelnetLogger.log(TelnetLogger.debug, "OutStream closed.");
				} else {
					TelnetLogger.log(TelnetLogger.debug, "OutStream null.");
				}
			}

			// close socket
			if (Step < 3) {
				Step = 3;
				if (telnetSocket != null) {
					telnetSocket.close();
					TelnetLogger.log(TelnetLogger.debug, "telnetSocket closed.");
				} else {
					TelnetLogger.log(TelnetLogger.debug, "telnetSocket null.");
				}
			}

		} catch (IOException ioe) {
			SocketClosed = false;
			TelnetLogger.log(TelnetLogger.debug, "Internal Exception", ioe);
		} catch (Throwable t) {
			SocketClosed = false;
			TelnetLogger.log(TelnetLogger.debug, Messages.getString("TelnetSocket_31"), t);
		} finally {
			// Later open calls rely on state 1 and a null telnetSocket.
			telnetSocket = null;
			fsmState = 1;
		}
		return SocketClosed;

	} // end closeSocket

	/**
	 * Add a terminal type description to the negotiated terminal types.
	 * Duplicates are ignored and descriptions longer than 40 characters are
	 * truncated.
	 * 
	 * @param type
	 *            - The string of the terminal type.
	 */
	public void addTermType(String type) {
		TelnetLogger.log(TelnetLogger.debug, "Terminal type is: " + type);
		String dType = type.trim();

		try {

			// Types are trimmed and cut to 40 characters before the duplicate check. Comparison
			// ignores case, so "VT100" and "vt100" are one entry.
			if (dType.length() > 40) {
				TelnetLogger.log(TelnetLogger.error, Messages.getString("TelnetSocket.12", dType));
				dType = dType.substring(0, 40);
			}

			// ensure this terminal type is not already set.
			for (int x = 0; x < terminalTypes.size(); x++) {
				if (dType.compareToIgnoreCase((String) terminalTypes.get(x)) == 0) {
					TelnetLogger.log(TelnetLogger.debug, "This is a duplicate terminal type: " + type);
					return;
				}
			}
			// ok, store terminal type
			terminalTypes.add(dType);

		} catch (Throwable t) {
			TelnetLogger.log(TelnetLogger.fatal, Messages.getString("InternalError"), t);
		}
	}

	/**
	 * Get one line of data from the connected telnet socket, processing IAC
	 * commands.
	 * 
	 * @param b
	 *            byte array
	 * 
	 * @return number of bytes read, -1 on exception or end of stream.
	 */
	public int getLine(byte[] b) {

		int bytesRead = 0;
		int bcount = 0;
		int count = 0;
		try {
			// ensure a buffer is passed in
			if (null == b) {
				TelnetLogger.log(TelnetLogger.error, Messages.getString("TelnetSocket.16"));
				return -1;
			}
			int bLen = b.length;

			if (bLen <= 0) {
				TelnetLogger.log(TelnetLogger.error, Messages.getString("TelnetSocket.17"));
				return -1;
			}

			// If the ever present length check returns 0, just return
			if (bLen <= 0) {

				return 0;

			}

			// Each half-size buffer is used so that the bytes converted to Unicode fit into b.
			// Example: with a 512-byte b, at most 256 bytes are read per call.
			byte[] inputBuffer = new byte[bLen / 2];

			byte[] outputBuffer = new byte[bLen / 2];

			// Read standard binary data (no conversion, etc.)
			int bytesReceived = InStream.read(inputBuffer);
			if (bytesReceived < 0) {
				return -1;
			}

			// check for IAC commands
			bytesReceived = IAC_check(inputBuffer, bytesReceived, outputBuffer);

			// if no bytes recd. then just return 0
			if (bytesReceived <= 0) {
				return 0;
			}

			// Only the first bytesReceived bytes of outputBuffer are converted, using the
			// character set from setCharSet.
			byte[] converted = OS2200CharSetPlugin.ConvertBufferToUnicode(outputBuffer, bytesReceived, strCharSet);
			System.arraycopy(converted, 0, b, 0, converted.length);
			return converted.length;
		} catch (SocketException e) {
			TelnetLogger.log(TelnetLogger.info, e);
			return -1;

		} catch (Throwable t) {
			TelnetLogger.log(TelnetLogger.error, Messages.getString("InternalError"), t);
			return -1;
		}

	} // end getLine

	/**
	 * Send one line of data, with the data passed in to this function.
	 * 
	 * @param line
	 *            the text to send
	 */
	public boolean sendLine(String line) {
		TelnetLogger.log(TelnetLogger.debug, "");
		try {
			// send line, converted to the configured character set.

			if (!line.isEmpty()) {
				sendData(OS2200CharSetPlugin.ConvertBufferToFenrenixNoSring(line, strCharSet));
			}
			return true;

		} catch (Throwable t) {
			TelnetLogger.log(TelnetLogger.fatal, Messages.getString("InternalError"), t);
			return false;
		}

	} // end sendLine

	/**
	 * request some information from the telnet host to make sure the front end
	 * synched with the host on the set options.
	 * 
	 */
	public void refreshStatus() {
		TelnetLogger.log(TelnetLogger.debug, "");
		// Ask host for current status of relavent options (IAC DO STATUS)
		synchronized (this) {
			// Sends IAC DO STATUS as three single-byte writes, held under one lock so no other
			// command is interleaved.
			sendCmd((byte) IAC);
			sendCmd((byte) DO);
			sendCmd((byte) 0x05);

		} // end sync

	} // end refreshStatus

	/**
	 * request the current echo setting
	 * 
	 * @return true if echo is True
	 */
	public boolean getLocalEcho() {
		TelnetLogger.log(TelnetLogger.debug, "Echo setting is: " + TOM_LOCAL_ECHO);
		return TOM_LOCAL_ECHO;
	}

	/**
	 * request the current terminal type setting
	 * 
	 * @return the current terminal type
	 */
	public String getTermType() {
		TelnetLogger.log(TelnetLogger.debug, "TermType setting is: " + TOM_TERMTYPE);
		return TOM_TERMTYPE;
	}

	/**
	 * Ask if we are in Binary mode
	 * 
	 * @return true if Binary = True
	 */
	public boolean getTextBinary() {
		TelnetLogger.log(TelnetLogger.debug, "Text Binary setting is:" + TOM_TXBINARY);
		return TOM_TXBINARY;
	}

	/**
	 * sets up the ECHO for remote telnet host
	 * 
	 * @param a
	 *            true = set echo on / false = turn echo off
	 */
	public void setLocalEcho(boolean a) {
		TelnetLogger.log(TelnetLogger.debug, "Setting echo to " + a);
		if (a == TOM_LOCAL_ECHO) {
			return;
		}

		TOM_LOCAL_ECHO = a;

		byte[] b = new byte[3];

		// Turning local echo off asks the host to echo (DO ECHO). Turning it on sends DONT ECHO.
		// Nothing is sent when the setting is unchanged.
		if (a == false) {
			TelnetLogger.log(TelnetLogger.debug, "CLIENT: DO ECHO");
			b[1] = (byte) DO;
		} else {
			TelnetLogger.log(TelnetLogger.debug, "CLIENT: DONT ECHO");
			b[1] = (byte) DONT;
		}

		b[0] = (byte) IAC;
		b[2] = (byte) 0x01;

		TelnetLogger.log(TelnetLogger.debug, "Bytes sent are: " + b);

		sendCmd(b);

	} // end setLocalEcho

	/**
	 * Function to send the BREAK command to your host
	 */
	public void Break() {
		byte b[] = new byte[2];
		b[0] = (byte) IAC;
		b[1] = (byte) BRK;
		sendCmd(b);
	} // end break

	/**
	 * Function to send the IP command to your host
	 */
	public void InterruptProcess() {
		byte b[] = new byte[2];
		b[0] = (byte) IAC;
		b[1] = (byte) IP;
		sendCmd(b);
	} // end InterruptProcess

	/**
	 * Function to send the AO command to your host
	 */
	public void AbortOutput() {
		byte b[] = new byte[2];
		b[0] = (byte) IAC;
		b[1] = (byte) AO;
		sendCmd(b);
	} // end AbortOutput

	/**
	 * Checks for IAC commands from the remote telnet host and responds
	 * accordingly.
	 * 
	 * 
	 * @param inputHostData
	 *            input byte array
	 * @param numBytesRead
	 *            number of bytes to read
	 * @param outputBuffer
	 *            output buffer
	 * @return number of data bytes placed in the output buffer
	 * 
	 */
	private int IAC_check(byte[] inputHostData, int numBytesRead, byte[] outputBuffer) {

		int i = 0;
		int bytesForOutputBuffer = 0;
		// bytes
		byte[] databyte = new byte[3];
		long testit = 0;

		while (i < numBytesRead) {

			int present_data = 0;
			// Converts the signed byte to 0 to 255 so it can be compared with command codes such
			// as 0xff.
			testit = inputHostData[i];

			if (testit < 0) {
				testit += 256;
			}

			present_data = (int) testit;

			// This state machine runs across calls: fsmState survives between reads, so an IAC
			// command split over two socket reads resumes where the last read stopped.
			switch (fsmState) {

			// do we have an IAC yet?
			case 2:
				// A single 0xff starts a command and is never copied as data. NUL bytes are
				// dropped from the data stream here.
				if (present_data == IAC) {
					fsmState = 3;
				} else if (present_data != 0x00) {
					outputBuffer[bytesForOutputBuffer++] = (byte) present_data;
				}
				break;

			// we got the IAC, what is next?
			case 3:
				switch (present_data) {

				// escaped IAC data byte, so just place it in the
				// buffer and go back to reading normal data
				case IAC: // IAC
					// IAC IAC is an escaped data byte 0xff. It goes to the output as a single
					// 0xff, and the machine returns to plain data.
					outputBuffer[bytesForOutputBuffer++] = (byte) present_data;
					fsmState = 2;
					break;

				// We recd. IAC SB block. Let's get started...
				case SB: // SB
					fsmState = 8;
					blockCount = 0;
					break;

				// Host has sent the WILL-looking for
				case WILL: // WILL
					fsmState = 4;
					break;

				// Host has sent the WONT-looking for
				case WONT: // WONT
					fsmState = 5;
					break;

				// Host has sent a DO-looking for
				case DO: // DO
					fsmState = 6;
					break;

				// Host has sent a DONT-looking for
				case DONT: // DONT
					fsmState = 7;
					break;

				// return to good state
				default:
					fsmState = 2;
					break;
				} // end switch
				break;

			// Host has sent the WILL-looking for
			case 4:
				int rspns = 0;

				switch (present_data) {

				case 0x01: // ECHO
					TelnetLogger.log(TelnetLogger.debug, "HOST: WILL ECHO");
					rspns = 0;
					fsmState = 2;
					// The reply is sent only when the local echo setting actually changes. Echoing
					// DO back for an option already agreed would restart the negotiation loop.
					if (TOM_LOCAL_ECHO == true) {
						rspns = DO; // DO
						TOM_LOCAL_ECHO = false;
					}
					break;

				case 0x05: // STATUS
					rspns = 0; // means don't do anything to the
					// socket.
					// IAC SB STATUS SEND IAC SE
					synchronized (this) {
						databyte[0] = (byte) IAC;
						databyte[1] = (byte) SB;
						databyte[2] = (byte) 0x05;
						sendCmd(databyte);
						databyte[0] = (byte) 0x01;
						databyte[1] = (byte) IAC;
						databyte[2] = (byte) SE;
						sendCmd(databyte);
					}
					fsmState = 2;
					break;

				case 0xef: // EOR
				case 0x00: // BINARY
				case 0x03: // SUPPRESS-GO-AHEAD

					// EOR, BINARY and SUPPRESS-GO-AHEAD are refused just like any unknown option.
					// The separate labels only document which options are known.
					rspns = DONT; // DONT
					fsmState = 2;
					break;

				default:
					rspns = DONT; // DONT
					fsmState = 2;
					break;
				}

				if (rspns != 0) {
					databyte[0] = (byte) IAC;
					databyte[1] = (byte) rspns;
					databyte[2] = (byte) present_data;
					sendCmd(databyte);
				}
				break;

			// Host has sent the WONT-looking for
			case 5:

				int rspns2 = 0;

				switch (present_data) {

				case 0x01: // ECHO
					TelnetLogger.log(TelnetLogger.debug, "HOST: WONT ECHO");
					rspns2 = 0; // means don't do anything to the
					// socket.
					fsmState = 2;
					// This mirrors the WILL ECHO case: DONT is sent only when local echo turns
					// back on, so repeated WONT ECHO messages get no reply.
					if (TOM_LOCAL_ECHO == false) {
						rspns2 = DONT; // DONT
						TOM_LOCAL_ECHO = true;
					}
					break;

				case 0xef: // EOR
				case 0x00: // BINARY
				case 0x03: // SUPPRESS-GO-AHEAD

					rspns2 = DONT; // DONT
					fsmState = 2;
					break;

				default:
					rspns2 = DONT; // DONT
					fsmState = 2;
					break;
				}

				if (rspns2 != 0) {
					databyte[0] = (byte) IAC;
					databyte[1] = (byte) rspns2;
					databyte[2] = (byte) present_data;
					sendCmd(databyte);
				}

				break;

			// Host has sent a DO-looking for
			case 6:

				int rspns3;

				switch (present_data) {

				default:
					rspns3 = WONT; // WONT
					fsmState = 2;
					break;

				case 0x18: // TERMINAL-TYPE

					rspns3 = WILL; // WILL
					fsmState = 2;
					break;
				}

				// rspns3 is always WILL or WONT here, so every DO gets an answer. TERMINAL-TYPE is
				// the only option this client agrees to perform.
				if (rspns3 != 0) {

					databyte[0] = (byte) IAC;
					databyte[1] = (byte) rspns3;
					databyte[2] = (byte) present_data;
					sendCmd(databyte);
				}
				break;

			// Host has sent a DONT-looking for
			case 7:

				int rspns4 = 0;

				switch (present_data) {

				case 0x01: // ECHO
					TelnetLogger.log(TelnetLogger.debug, "HOST: DONT ECHO");
					TOM_LOCAL_ECHO = false;
					rspns4 = WONT; // WONT
					fsmState = 2;
					break;

				default:
					rspns4 = WONT; // WONT
					fsmState = 2;
					break;
				}

				if (rspns4 != 0) {

					databyte[0] = (byte) IAC;
					databyte[1] = (byte) rspns4;
					databyte[2] = (byte) present_data;
					sendCmd(databyte);
				}
				break;

			// Have started processing Sub-Neg.
			case 8:
				switch (present_data) {
				case IAC: // IAC
					fsmState = 9;
					break;
				default:
					blockCount = 0;
					// The first byte after IAC SB names the option. Later bytes are payload,
					// collected from index 0 of subnbuf.
					subneg_type = (byte) present_data;
					fsmState = 10;
				}

				break;

			// A strange IAC nested into SB block.
			case 9:
				switch (present_data) {
				case IAC: // IAC
					blockCount = 0;
					subneg_type = (byte) present_data;
					fsmState = 10;
					break;

				default:
					fsmState = 2;

				}

				break;

			// Get ready for SE. Stuff incoming data into a temp
			// byte for now.
			case 10:
				// Once 99 bytes of subnegotiation data have gathered, they are handed to handleSB
				// and the count restarts, so subnbuf, sized 256, is never filled past its first
				// 100 slots, even when an escaped IAC is added in state 11.
				if (blockCount >= 99) {
					// parse what we have and reset the
					// counter
					handleSB(subneg_type, subnbuf, blockCount);
					blockCount = 0;
				}
				switch (present_data) {
				case IAC: // IAC
					fsmState = 11;
					break;
				default:
					subnbuf[blockCount++] = (byte) present_data;

				}

				break;

			// IAC received inside a subneg block
			case 11:
				switch (present_data) {
				// put Sub-negotiation character back into stream
				case IAC: // IAC
					subnbuf[blockCount++] = (byte) present_data;
					fsmState = 10;
					break;

				// end of Subnegotiation marker.
				case SE: // SE
					// IAC SE ends the block. handleSB ignores a block with zero collected bytes.
					handleSB(subneg_type, subnbuf, blockCount);
					fsmState = 2;
					subneg_type = 0;
					break;

				// another subnegotiation follows
				case SB: // SB
					// IAC SB directly inside a block closes the current one and starts collecting
					// the next.
					handleSB(subneg_type, subnbuf, blockCount);
					fsmState = 8;
					break;

				default:
					fsmState = 2;
				}

				break;

			default:
				break;

			}

			i++;
		} // end while loop for IAC

		return bytesForOutputBuffer;

	} // end IAC_check

	/**
	 * Handles a completed subnegotiation: STATUS replies update the Binary,
	 * Echo and Suppress-Go-Ahead settings, and Terminal type requests are
	 * answered with the terminal in use here.
	 * 
	 * @param type
	 *            - byte sub negotiation type
	 * @param buffer
	 *            - byte array
	 * @param length
	 *            - the number of bytes in the buffer param
	 */
	private void handleSB(byte type, byte[] buffer, int length) {

		TelnetLogger.log(TelnetLogger.debug, "length is: " + length);
		if (length <= 0) {
			return;
		}

		switch (type) {

		// This is the subnegotiation for related options we have on/off
		case 0x05: // STATUS
			TelnetLogger.log(TelnetLogger.debug, "Type is Status Send ");

			int x = 0;
			if (length < 3) {
				TelnetLogger.log(TelnetLogger.debug, "Malformed subneg clause.");
				return;
			}

			// A STATUS payload must begin with 0 (IS). Pairs follow as state byte, then option
			// byte. A state byte of 4 (WILL) means on; any other value means off. Example: payload
			// 0,4,1 has length 3 and turns local echo on.
			if (buffer[x++] != 0) {
				return;
			}

			// go through the entire subnegotiation buffer.
			// Processing two bytes at a time,
			// one is the on/off state, one is the option
			while (x < length) {
				// The loop reads buffer[x + 1], so with an even length the final pair reads one
				// byte past the collected data.
				switch (buffer[x + 1]) {

				case 0x00: // BINARY
					TOM_TXBINARY = (buffer[x] == 4) ? true : false;
					TelnetLogger.log(TelnetLogger.debug, "Setting TXBINARY to " + (buffer[x] == 4));
					break;

				case 0x01: // ECHO
					TOM_LOCAL_ECHO = (buffer[x] == 4) ? true : false;
					TelnetLogger.log(TelnetLogger.debug, "Setting Local Echo to " + (buffer[x] == 4));
					break;

				case 0x03: // SUPPRESS-GO-AHEAD
					TOM_NOGA = (buffer[x] == 4) ? true : false;
					TelnetLogger.log(TelnetLogger.debug, "Setting SGA to " + (buffer[x] == 4));
					break;

				default:
					TelnetLogger.log(TelnetLogger.debug, "Unknown STATUS byte " + buffer[x + 1]);
					break;

				}
				x += 2;
			} // end while
			break;

		// Subnegotiation for Terminal type
		case 0x18: // TERMINAL-TYPE
			TelnetLogger.log(TelnetLogger.debug, "Type is TerminalType");
			// IAC SB TERMINAL-TYPE IS <type> IAC SE
			synchronized (this) {
				sendCmd((byte) IAC);
				sendCmd((byte) SB);
				sendCmd((byte) 0x18);
				sendCmd((byte) 0x00);
				// retrieve the _next_ terminal type available.
				String s = getNextTermType();
				// there were no more terminal types to send
				if (s == null)
					s = TOM_TERMTYPE;
				TelnetLogger.log(TelnetLogger.debug, "Adding " + s + " to list.");
				sendCmd(s.getBytes());
				sendCmd((byte) IAC);
				sendCmd((byte) SE);

			} // end sync lock
			break;

		default:
			break;
		}
		// end case

	} // end handleSB

	/**
	 * Return the current Terminal Type.
	 * 
	 * @return the current terminal type, or null if none is available
	 */
	private String getNextTermType() {

		TelnetLogger.log(TelnetLogger.debug, "");

		String s = null;

		try {

			// we have exceeded the valid types
			if (currentTermType >= terminalTypes.size()) {
				s = (String) terminalTypes.get(terminalTypes.size() - 1);
				// setup the next terminal type index
				currentTermType = 0;
				return s;
			}

			// we still have more buffered terminal types.
			s = (String) terminalTypes.get(currentTermType);
			currentTermType++;

		} // end try

		catch (Throwable t) {
			TelnetLogger.log(TelnetLogger.fatal, Messages.getString("InternalError"), t);
		}

		TelnetLogger.log(TelnetLogger.debug, "Returning: " + s);
		return s;

	} // end getNextTermType.

	/**
	 * A function to send a single byte over the OutStream to the host.
	 * 
	 * @param b
	 *            byte - the byte to send to the host
	 * @return boolean - true if write succeeded, else false.
	 */
	private boolean sendCmd(byte b) {

		try {
			long l = b;

			if (l < 0) {
				l += 256;
			}

			TelnetLogger.log(TelnetLogger.debug, "sendCmd() of one byte " + l);
			OutStream.write(b);
			return true;
		} // end try

		catch (IOException ioe) {

			// Any write failure closes the whole connection, moving the state machine to
			// disconnected.
			TelnetLogger.log(TelnetLogger.fatal, Messages.getString("TelnetSocket.49"), ioe);
			closeSocket();
			return false;

		} catch (Throwable t) {
			TelnetLogger.log(TelnetLogger.fatal, Messages.getString("InternalError"), t);
			closeSocket();
		}
		return false;

	} // end sendCmd a 1 byte

	/**
	 * Place the given byte array in the output stream for the remote host to
	 * interpret.
	 * 
	 * @param b
	 * @return boolean - true if write succeeded, else false.
	 */
	private boolean sendCmd(byte[] b) {
		try {

			// The write is locked so multi-byte commands from different threads are not mixed on
			// the stream.
			synchronized (this) {
				OutStream.write(b);
			}

			TelnetLogger.log(TelnetLogger.debug, "sendCmd() of " + strByte(b));
			return true;

		} // end try

		catch (IOException ioe) {

			TelnetLogger.log(TelnetLogger.fatal, Messages.getString("TelnetSocket.49"), ioe);
			closeSocket();
			return false;

		} catch (Throwable t) {
			t.printStackTrace();
			TelnetLogger.log(TelnetLogger.fatal, Messages.getString("InternalError"), t);
			closeSocket();
		}

		return false;

	} // end sendCmd byte[] of n bytes.

	/**
	 * Formats the bytes as unsigned decimal values for logging.
	 * 
	 */
	private String strByte(byte[] b) {

		String s = "";

		for (int x = 0; x < b.length; x++) {

			int y = b[x];

			// Java bytes are signed, so 256 is added to log values 0 to 255. Example: -1 becomes
			// 255.
			if (y < 0)
				y += 256;

			s += " " + Integer.toString(y);
		} // end for

		return s;

	} // end strByte

	// *************************************************************************
	// *************************************************************************

	/**
	 * Send data to the host, DOUBLING every IAC byte in the given buffer.
	 * 
	 * @see sendLine()
	 * @param b
	 *            The data to send to the host
	 * @return boolean - true if write succeeded, else false.
	 */
	private boolean sendData(byte[] b) {

		int startPos = 0;
		int length = 0;

		try {

			synchronized (this) {

				for (int x = 0; x < b.length; x++) {

					length++;

					// Every 0xff in the data is written twice, so the host reads it as data rather
					// than as IAC. Example: bytes 41 FF 42 go out as 41 FF FF 42.
					if (b[x] == (byte) IAC) {
						OutStream.write(b, startPos, length);
						OutStream.write((byte) IAC);
						TelnetLogger.log(TelnetLogger.debug,
								"Number of bytes written to stream: " + length
										+ ", followed by IAC");
						startPos = x + 1;
						length = 0;
					}
				} // end b for loop

				// This writes the remainder after the last 0xff, or the whole buffer when it holds
				// no 0xff.
				if (length > 0) {

					OutStream.write(b, startPos, length);
					TelnetLogger.log(TelnetLogger.debug, "Number of bytes written to stream:"
							+ length);
				} // end length>=1

			} // end sync block

			return true;

		}// end try

		catch (IOException ioe) {

			TelnetLogger.log(TelnetLogger.fatal, Messages.getString("TelnetSocket.49"), ioe);
			closeSocket();
			return false;

		} catch (Throwable t) {
			TelnetLogger.log(TelnetLogger.fatal, Messages.getString("InternalError"), t);
			closeSocket();
			return false;
		}

	} // end sendData

} // end TelnetSocket
