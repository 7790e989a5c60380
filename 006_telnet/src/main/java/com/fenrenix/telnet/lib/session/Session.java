/*
 * Implements the protocol-independent part of a terminal session. A factory picks the Telnet
 * protocol for an account. Host text arriving through fireNewOutput is appended to a shared buffer
 * and forwarded to listeners. Every send first empties that buffer under the object lock and then
 * calls the subclass's SendCommand_ProtocolSpecific, so after a send the buffer holds only what
 * the host returned since. Login runs a numbered state machine that matches the buffer against
 * expected prompts and answers with stored credentials, stored scriptlets or replies typed into a
 * UserPrompt dialog, optionally recording those replies as scriptlets. After an OS2200 logon the
 * next SendCommand switches the start-of-entry marker before sending.
 */
package com.fenrenix.telnet.lib.session;

import com.fenrenix.tde.core.characterset.OS2200CharSetPlugin;
import com.fenrenix.telnet.lib.Messages;
import com.fenrenix.telnet.lib.TelnetLogger;
import com.fenrenix.telnet.lib.hostaccount.HostAccount;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;
import com.fenrenix.telnet.lib.hostaccount.Protocol;
import com.fenrenix.telnet.lib.hostaccount.Scriptlet;
import com.fenrenix.telnet.ui.UserPrompt;
import com.fenrenix.telnet.ui.UserPromptData;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Point;

abstract public  class Session implements ISession, IOutputListener
{
	/**
	 * Listeners notified by fireNewOutput; Logout empties it.
	 */
	private Vector ClientListeners = new Vector();
	public  LoginAccount MyLoginAccount;
	public  HostAccount MyHostAccount;
	public  Protocol MyProtocol; 
	public  Thread ProtocolListener;
	/**
	 * Checked once per pass of the Login loop to abandon the login; each send resets it to false,
	 * so a cancel set before a send is discarded.
	 */
	public volatile boolean CommandCancel = false;
	/**
	 * Host text received since the last send or getOutput call; appended by the listener thread
	 * and cleared under the object lock, while Login reads it directly to match prompts.
	 */
	private volatile String commandoutput = "";	
	/**
	 * Start-of-entry marker; New sets it from the protocol's Property.SOE and SendCommand replaces
	 * it after an OS2200 logon.
	 */
	public  String SOE = ">";
	private String SOE2 = "129";
	public boolean loggedon;
	private byte[] bSOE2=new byte[]{0,(byte)129};
	/**
	 * Set by Login after an OS2200 logon so the next SendCommand first switches the start-of-entry
	 * marker; cleared as soon as that switch is made.
	 */
	boolean switchSOE = false;
	/**
	 * Scriptlets built by recordscript while recording; replaced by an empty vector when an OS2200
	 * host rejects the account during recording.
	 */
	private Vector script = new Vector();
	public UserPrompt prompt = new UserPrompt();
	/**
	 * One prompt-data object reused for every dialog, so settings such as donebutton carry over
	 * between prompts.
	 */
	private UserPromptData data = new UserPromptData();
	/**
	 * True only while LoginRecord runs Login; makes Login skip stored scripts and record each user
	 * reply.
	 */
	private boolean recording = false;

	public void setPoint(Point apoint)
	{
		prompt.MyLocation = apoint;
	} 
	public Session(LoginAccount LA)
	{
		MyLoginAccount = LA;
		commandoutput="";
	}


	/**
	 * Reads the static last error from TelnetLogger, which every session shares.
	 */
	public String getLastError()
	{
		return TelnetLogger.LastError;
	}

	/**
	 * Count the two-second pauses in the OS2200 password step: the first before sending when local
	 * echo is on, the second after sending when it is off.
	 */
	public static long sleepnumber1 = 0;
	public static long sleepnumber2 = 0;

	/**
	 * Returns a TelnetSession bound to the first Telnet protocol of the account, with SOE taken
	 * from Property.SOE or set to ">" when that is empty. Returns null when the host account fails
	 * validation, when no Telnet protocol exists, or when any step throws.
	 */
	public static ISession New(LoginAccount aLoginAccount)
	{
		TelnetLogger.log(TelnetLogger.debug,"New Session");
		Session myconnection = null;
		try
		{  

			if (aLoginAccount.ValidateHostAccount() == true)
			{
				Protocol[] p = aLoginAccount.getProtocols();
				TelnetLogger.log(TelnetLogger.debug,"Find Protocol");
				for (int i = 0; i < p.length; i++)
				{
					TelnetLogger.log(TelnetLogger.debug,"Protocol " + p[i].getConnectionType().toString());
					// Value comparison: this matches any connection type whose text is "Telnet".
					if ("Telnet".equals(p[i].getConnectionType()))
					{
						TelnetLogger.log(TelnetLogger.debug,"new Telnet Session"); 
						myconnection = new TelnetSession(aLoginAccount);
						myconnection.MyProtocol = p[i];
						break;
					}
				}
				if (myconnection != null)
				{
					String s = myconnection.MyProtocol.getProperty("Property.SOE");
					if (s.length()>0)
					{
						myconnection.SOE = s;
					}
					else
					{
						myconnection.SOE = ">";
					}
				}
				else
				{
					TelnetLogger.log(TelnetLogger.fatal,Messages.getString("InternalError"));  	
					TelnetLogger.log(TelnetLogger.debug,"Login information incomplete.  Missing protocol object.");
				}
			}
		}
		catch (Exception e)
		{
			TelnetLogger.log(TelnetLogger.fatal,Messages.getString("InternalError"), e);   		 		
			myconnection = null;
		}
		return myconnection;
	}

	/**
	 * Returns 0 when the listener was added and 1 when the vector reports no change; duplicates
	 * are not filtered, so a listener added twice is notified twice.
	 */
	public int addOutputListener(IOutputListener aListener)
	{
		TelnetLogger.log(TelnetLogger.debug,"Session addoutputlistener " + aListener.toString());
		int returncode = 0;
		if (ClientListeners.add(aListener)==false)
		{
			returncode = 1 ;
		}
		return returncode;
	}

	/**
	 * Returns 1 when the listener was not registered; Vector.remove drops only its first
	 * occurrence.
	 */
	public int removeOutputListener(IOutputListener aListener)
	{
		TelnetLogger.log(TelnetLogger.debug,"Session removeoutputlistener " + aListener.toString());
		int returncode = 0;
		if (ClientListeners.remove(aListener)==false)
		{
			returncode = 1;
		}
		return returncode;
	}

	public void fireNewOutput(String text)
	{
		// The lock keeps this append from interleaving with the clears in getOutput and
		// SendCommandCommon.
		synchronized (this)
		{
			String s = commandoutput;
			s = s + text;
			commandoutput = s;
		}
		// Notify a copy so listeners may be added or removed meanwhile
		Vector copylisteners;
		copylisteners = (Vector)ClientListeners.clone();
		for (int i=0;i<copylisteners.size();i++)
		{
			// A failing listener is logged and skipped so the rest still receive the text.
			try
			{
				IOutputListener client = (IOutputListener)copylisteners.get(i);
				client.newOutput(text);
			}
			catch (Exception e)
			{
				TelnetLogger.log(TelnetLogger.debug,"Internal error, session listener exception",e);
			}
		}
	}

	/**
	 * Drains the buffer, returning everything received since the last send or drain and leaving it
	 * empty, atomically with respect to fireNewOutput.
	 */
	public String getOutput()
	{
		String s ="";
		synchronized (this)
		{
			s = commandoutput;
			commandoutput = "";
		}
		return s;
	}

	/**
	 * Runs Login in recording mode; the replies typed during it can then be read back with
	 * getLoginScripts.
	 */
	public String LoginRecord()
	{
		recording = true;
		String returncode=Login();
		recording = false;
		return returncode;
	}

	/**
	 * Loops until state 7 and returns Message, which stays empty unless a cancel, refusal,
	 * host-type mismatch or exception path set it. States: 0 waits for a prompt, 1 sends the user
	 * id, 2 sends the password, 3 changes the password, 4 saves it, 5 plays stored scriptlets, 6
	 * asks the user, 7 ends. Each pass re-reads commandoutput, so the next step depends on what
	 * the host sent after the last send.
	 */
	public String Login()
	{
	
		TelnetLogger.log(TelnetLogger.debug, "super.Login");
	
		String Message ="";
		// Counts password prompts and rejections; the stored password is used only while it is 0
		// or less, and once positive a later accepted password is saved in state 4. Example: a
		// stored password refused by an OS2200 host gives 1, the next pass prompts with
		// Session.30, the reply makes 2, and acceptance leads to state 4.
		int loginstatus = 0;
		String Password = "";

		int state = 0;
		loggedon = false;
		switchSOE = false;

		try
		{
			Scriptlet[] sl;
			if (recording==true)
			{
				sl = new Scriptlet[0];
			}
			else
			{
				sl = MyProtocol.getScripts();
			}
			int scriptlet = 0;
			int lastlogin_state = -1;

			// Without a host account or user id the loop is skipped and Login returns an empty
			// message.
			if (MyHostAccount == null)
			{
				state = 7;
			}
			else if (MyHostAccount.getUserId().length()==0)
			{
				state = 7;
			}
			if (recording==true && MyHostAccount != null && MyHostAccount.getOS2200() != true)
			{
				// Offer a done button while recording
				data.donebutton = true;
			}

			while (state!=7)
			{        		
				// Cancel takes priority over every state and ends the loop on this pass.
				if (CommandCancel==true)
				{
					TelnetLogger.log(TelnetLogger.info,Messages.getString("Session.19"));
					Message = Messages.getString("Session.19");
					state = 7; 
				}
				else
				{
					if (state!=lastlogin_state)
					{
						lastlogin_state = state;
						TelnetLogger.log(TelnetLogger.debug,"--login_state: " + state);
					}
					// For OS2200 hosts these checks run on every pass before the state switch: the
					// logon banner sets loggedon, and an illegal-account reply ends the login or,
					// while recording, restarts it from state 0 with an empty script.
					if (MyHostAccount.getOS2200()==true)
					{
						// Compareit matches the words in order, so "DATE: 1 TIME: 2" matches
						// because TIME: follows DATE:.
						if (Compareit("DATE: TIME: ", commandoutput)==true)
						{
							loggedon = true;
							if (sl.length>0)
							{
								try {Thread.sleep(300);} catch(InterruptedException e){}
							}	
						} else
							if (Compareit("*ILLEGAL ACCOUNT", commandoutput)==true)
							{
								TelnetLogger.log(TelnetLogger.error,Messages.getString("Session.34"));
								Message = Messages.getString("Session.34")+ "\n";
								if (recording==true)
								{	
									state = 0;
									SendCommandAsync("\n");
									script = new Vector();
									Thread.sleep(1000);
								}
								else
								{
									state = 7;
								}
							}
					}

					switch (state)
					{
					case 0:  // Loop waiting for promt
						TelnetLogger.log(TelnetLogger.info, "Enter "+ commandoutput);
						// No text yet: wait a second and look again; text showing neither prompt
						// sends the login to the scriptlets in state 5.
						if (commandoutput.length() == 0)        		
						{
							try
							{
								Thread.sleep(1000);        		
							}
							catch(InterruptedException e)
							{
							}        		 
						}
						else
						{
							// The OS2200 combined user-id/password prompt leads to state 2; on a
							// non-OS2200 account it ends the login with Session.32.
							if (Compareit("Enter your user-id/password", commandoutput) == true)
							{
								if (MyHostAccount.getOS2200() == true)
								{
									state = 2;
								}
								else
								{
									Message = Messages.getString("Session.32");
									state = 7;
								}	
							}
							else
							{
								// A login: prompt leads to state 1 on non-OS2200 accounts and ends
								// the login with Session.33 otherwise.
								if (Compareit("login:", commandoutput) == true)
								{	
									if (MyHostAccount.getOS2200() != true)
									{
										state = 1; // request userid
									}
									else
									{
										Message = Messages.getString("Session.33");
										state = 7;
									}
								}
								else
								{
									state = 5; // See if any script comands exist
								}	
							}
						}               
						break;

					case 1:	// Send your userid 
						if (MyHostAccount.getOS2200() == true)
						{	
							state = 7;
						} 
						else
						{
							// Sends the user id and waits for the reply to settle; output ending
							// in Password: leads to state 2, anything else to the scriptlets.
							SendCommandAsync(MyHostAccount.getUserId() + "\n");
							SimulatedSynchronous();
							if (commandoutput.trim().endsWith("Password:")==true)
							{
								state = 2;
							}
							else
							{
								state = 5; // See if any script comands exist
							}
						} 
						break;			
					case 2:                // Send password, asking the user if none is stored or it was refused
						String promptText = "";
						// The stored password is used only on the first try; an empty stored
						// password or an earlier rejection opens a hidden-input prompt, and
						// dismissing it cancels the login.
						if (loginstatus<=0 && MyHostAccount.getPassword().length()!=0)
						{
							Password = MyHostAccount.getPassword();
						}
						else
						{
							if (loginstatus==0)
							{
								promptText = Messages.getString("Session.29",MyHostAccount.getUserId());   
							}
							else
							{
								promptText = Messages.getString("Session.30",MyHostAccount.getUserId());   
							}
							data.echo = false;
							data.Prompt = promptText;
							Message = "";
							if (prompt.show(data)==true)
							{
								Password = data.Reply;
								loginstatus++;				        		
							}
							else
							{
								TelnetLogger.log(TelnetLogger.info,Messages.getString("Session.19"));
								state = 7;
								Message = Messages.getString("Session.19");
							}
						}
						if (state!=7)
						{
							if (MyHostAccount.getOS2200() == true)
							{
								if(getLocalEcho()==true)
								{
									try {
										Thread.sleep(2000);
										sleepnumber1++;
									}catch(Exception e){}
								}
								// OS2200 gets user id and password in one line through
								// SendCommand, the non-async send, before the reply is examined.
								SendCommand(MyHostAccount.getUserId()+"/"+Password+"\n");

								// The same prompt again means the pair was refused: loginstatus
								// rises and the state stays 2, so the next pass prompts for a
								// password.
								if (Compareit("Enter your user-id/password", commandoutput) == true)             		
								{
									loginstatus++;
								}
								else
								{
									if (Compareit("Enter your new password:", commandoutput) == true)
									{
										state = 3;
									}
									else
									{
										if(getLocalEcho()==false)
										{
											try {
												Thread.sleep(2000);
												sleepnumber2++;
											}catch(Exception e){}
										}	
										if (loginstatus>0)
										{
											state = 4;
										}
										else
										{
											state = 5;
										}
									}
								}
							}
							else        	    
							{
								SendCommandAsync(Password+"\n");
								SimulatedSynchronous();
								// A fresh login: prompt after the password means rejection, so the
								// user id is sent again from state 1.
								if (commandoutput.trim().endsWith("login:")==true)
								{
									state = 1;
									loginstatus++;
								}
								else
								{
									if (loginstatus>0)
									{
										state = 4; // Save Password
									}
									else
									{
										state = 5; // See if any script comands exist
									}
								}
							}
						}
						break;
					case 3:                 // Change password
						// Prompts with the host text, sends the new password and stays in this
						// state while the host still asks for a new password; on non-OS2200
						// accounts this state ends the login with Session.31.
						if (MyHostAccount.getOS2200() == true)
						{
							data.echo = false;
							data.Prompt = Message+ commandoutput;
							Message = "";
							if (prompt.show(data)==true)
							{
								Password = data.Reply;
								loginstatus++;				        		
								SendCommand(Password+"\n");
								if (Compareit("Enter new password", commandoutput) == false)
								{
									state = 4; // Save Password	
								}
								// otherwise stay here and ask again
							}
							else
							{
								TelnetLogger.log(TelnetLogger.info,Messages.getString("Session.19"));
								Message = Messages.getString("Session.19");
								state = 7;
							}	
						}
						else
						{			
							TelnetLogger.log(TelnetLogger.fatal,Messages.getString("InternalError"));	
							Message = Messages.getString("Session.31");
							state = 7;	
						}
						break; 
					case 4:   // save password
						TelnetLogger.log(TelnetLogger.debug,"Password saved");	 				
						// Stores the accepted password as both the login and the CIFS password and
						// saves the host accounts before the scriptlets run.
						MyHostAccount.setPassword(Password);
						MyHostAccount.setCifsPassword(Password); // keep the CIFS password the same
						HostAccount.Save();
						state = 5; // Jump see if any script commands exist
						break;        	

					case 5:	// Run script

						// Plays stored scriptlets in order, one per pass: one whose host prompt
						// matches the current output has its response sent, a non-matching
						// optional one is skipped, and a non-matching required one hands control
						// to the user in state 6. Recording goes straight to state 6.
						if (recording == true)
						{
							state = 6;
						}
						else if (scriptlet < sl.length)
						{
							TelnetLogger.log(TelnetLogger.debug,"Script:" + sl[scriptlet].getHostPrompt() + " > " + sl[scriptlet].getClientResponse());
							if (Compareit(sl[scriptlet].getHostPrompt(), commandoutput) == true)
							{
								String response = sl[scriptlet].getClientResponse();
								if (MyHostAccount.getOS2200() == true)
								{
									SendCommandAsync(response+"\n");
									SimulatedSynchronous();
								}
								else
								{
									// Unix responses pass through unixsubstitution so %userid% and
									// %password% can stand for the credentials.
									response = unixsubstitution(response);
									SendCommandAsync(response+"\n");
									SimulatedSynchronous();
								}
							}
							else
							{
								if (sl[scriptlet].getOptional()==false)
								{
									state = 6; // Do not continue script if standard login not satisfied
								}
							}
							scriptlet++;
						}
						else if (MyHostAccount.getOS2200()==true)
						{
							if (loggedon==true)
							{
								state = 7;
							}
							else
							{
								state = 6;
							}
						}
						else
						{
							state = 7;
						}
						break;
					case 6:                 // Ask the user for the response to the host prompt
						// Shows the latest host text with visible input and sends the reply,
						// staying in this state until logon is seen, the user cancels or, while
						// recording, presses done.
						if  (loggedon==true)
						{
							state=7;
						}
						else
						{
							data.echo = true;
							data.Prompt = Message+ commandoutput;
							Message = "";
							if (prompt.show(data)==true)
							{
								String input = data.Reply;
								if (recording==true)
								{	
									// Records the reply against the prompt before sending, because
									// the send clears commandoutput.
									recordscript(true,commandoutput,input);
									if (data.done==true)
									{
										state = 7;
									}
								}
								if (MyHostAccount.getOS2200() == true)
								{
									SendCommandAsync(input+"\n");
									SimulatedSynchronous();       
								}
								else
								{
									SendCommandAsync(input+"\n");
									SimulatedSynchronous();
								}	
							}
							else
							{
								state = 7;
							}
						}
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception ends the login with the TelnetSession.7 message.
			TelnetLogger.log(TelnetLogger.fatal,Messages.getString("InternalError"), e);   
			Message = Messages.getString("TelnetSession.7");
		}
		TelnetLogger.log(TelnetLogger.debug,"Login return, "+Message);
		// Arms the start-of-entry switch for the next SendCommand after an OS2200 logon.
		if (MyHostAccount != null && MyHostAccount.getOS2200()==true)
		{	
			if (loggedon==true)
			{
				switchSOE = true;
			}
		}
		return Message;
	}

	/**
	 * Builds a scriptlet from host text and the user's reply. With parseprompt the prompt is cut
	 * to its last line: the text is scanned backwards, words are prepended with single spaces, and
	 * the scan stops at a line-break character that follows other whitespace once more than two
	 * characters are kept. Example: "Welcome\r\nUser name: " yields "User name: ".
	 */
	private void recordscript(boolean parseprompt,String prompt,String reply)
	{
		Scriptlet sl = new Scriptlet();
		if (parseprompt==true)
		{
			String parsedprompt="";
			String word = "";

			boolean addspace = true;
			char chars[] = prompt.toCharArray();
			int current = chars.length-1;
			while (current >= 0)
			{
				boolean eol = false;
				byte bytes[] = new byte[1];
				bytes[0] = (byte)chars[current];
				if (bytes[0] == 10 || bytes[0]== 13)
				{
					eol = true;
				}

				if (Character.isWhitespace(chars[current]))
				{
					if (word.length()>=1)
					{
						if (addspace==true)
						{
							parsedprompt = word + " " + parsedprompt;
						}
						word = "";
						addspace = true;
					}
					else
					{
						if (eol==true && parsedprompt.length()>2)
						{
							current = -99; // stop at second return
						}
					}
				}
				else
				{
					word = chars[current] + word;
				}
				current--;
			}
			sl.setHostPrompt(parsedprompt);

		}
		else
		{
			sl.setHostPrompt(prompt);
		}
		sl.setClientResponse(reply);
		script.add(sl);
	}

	/**
	 * Returns the recorded scriptlets in recording order and stamps each stored object with its
	 * index as sequence number.
	 */
	public Scriptlet[] getLoginScripts()
	{
		Scriptlet[] sl =new Scriptlet[script.size()];
		for (int i =0;i<script.size();i++)
		{		
			Scriptlet s = (Scriptlet)script.get(i);
			s.setSequenceNumber(i);
			sl[i] = s; 
		}
		return sl;
	}


	/**
	 * Replaces the whole response, not only the token: a response containing %userid% becomes the
	 * user id, otherwise one containing %password% becomes the password, otherwise it is
	 * unchanged. Example: "su %userid%" becomes just the user id.
	 */
	private String unixsubstitution(String inputstring)
	{
		String outputstring = "";
		if (inputstring.indexOf("%userid%")>=0)
		{
			TelnetLogger.log(TelnetLogger.debug,"userid substitution");	
			outputstring = MyHostAccount.getUserId();
		}
		else
		{
			if (inputstring.indexOf("%password%")>=0)
			{
				TelnetLogger.log(TelnetLogger.debug,"password substitution");	
				outputstring = MyHostAccount.getPassword();
			}
			else
			{
				outputstring = inputstring;
			}
		}
		return outputstring;
	}

	/**
	 * Waits for the reply to settle by polling commandoutput every 300 ms and restarting the count
	 * whenever the trimmed text changes; it returns once the same non-empty text has held for 4
	 * more polls (more than 1000/300 = 3), about 1.2 s. With no text it gives up after 17 polls,
	 * about 5.1 s; text that keeps changing keeps it waiting, and an interrupt ends it at once.
	 */
	private void SimulatedSynchronous()
	{
		int maxtime = 5000;
		int consistenttime = 1000;

		int sleeptime = 300;

		int maxloop = maxtime/sleeptime;
		int consistentloop=consistenttime/sleeptime;

		int i = -1; 
		String lastcommandoutput="";
		String thiscommandoutput = "";
		while (i<maxloop)
		{
			i++;
			thiscommandoutput = commandoutput.trim();
			if (thiscommandoutput.length()==0)				
			{
				// No data returned
			}
			else
			{
				if (lastcommandoutput.equals(thiscommandoutput)==false)
				{
					i = 0;
					lastcommandoutput = thiscommandoutput;
				}
				else
				{
					if (i > consistentloop)
					{
						break;
					}
				}
			}
			try
			{
				Thread.sleep(sleeptime);        		
			}
			catch(InterruptedException e)
			{
				break;
			}        		 
		}
	}



	/**
	 * Splits String1 on whitespace and looks for each word in String2 starting just after the
	 * previous match. Example: "DATE: TIME: " against "DATE: 12 TIME: 3" finds DATE: at 0, resumes
	 * at 5 and finds TIME: at 9. A String1 with no words gives true; the appended space flushes
	 * the last word.
	 */
	public boolean Compareit(String String1, String String2)
	{
		// true if the words of String1 appear in String2 in the same order
		boolean returncode = true;
		String line = "";
		int index1 = 0;
		String compare = String1+" ";
		char chars[] = compare.toCharArray();

		for (int i=0;i<chars.length;i++)
		{
			if (Character.isWhitespace(chars[i]))
			{
				if (line.length()>0)
				{
					index1 = String2.indexOf(line,index1);
					if (index1<0)
					{
						returncode=false;
						break;
					}
					else
					{
						index1 = index1 + line.length();
						line = "";
					}
				}
			}
			else
			{
				line = line + chars[i];
			}
		}
		return returncode;		
	}

	/**
	 * Interrupts the protocol listener thread, drops every output listener and clears loggedon;
	 * failures are logged and 0 is returned regardless.
	 */
	public int Logout()
	{
		TelnetLogger.log(TelnetLogger.debug,"Session Logout");
		try
		{
			ProtocolListener.interrupt();
			ClientListeners.removeAllElements();
			loggedon = false;
		}
		catch (Exception e)
		{
			TelnetLogger.log(TelnetLogger.debug,Messages.getString("InternalError"), e);
		}
		return 0;
	}

	public int SendCommand(String command)
	{
		TelnetLogger.log(TelnetLogger.debug,"Session SendCommand");
		if (switchSOE==true)
		{
			// After an OS2200 logon switch the start of entry character
			switchSOE = false;
			try
			{
				SOE = new String(bSOE2,"UTF-16");
			}
			catch (UnsupportedEncodingException e)
			{
				SOE = new String(bSOE2);
			}
			try {Thread.sleep(300);} catch(Exception e){}
			SendCommandCommon("@@TTY S," + SOE2 + "\n",true);
			try {Thread.sleep(300);} catch(Exception e){}
		}
		return SendCommandCommon(command,false);
	}

	public int SendCommandAsync(String command)
	{
		TelnetLogger.log(TelnetLogger.debug,"Session SendCommandAsync");
		return SendCommandCommon(command,true);
	}

	/**
	 * Assigns static loggers, so it affects every session and the character-set plugin.
	 */
	public void setLog(Logger logger)
	{
		TelnetLogger.logger = logger;
		OS2200CharSetPlugin.logger = logger;
	}

	/**
	 * Clears the reply buffer and any pending cancel before delegating, so commandoutput
	 * afterwards holds only text received after this send.
	 */
	private int SendCommandCommon(String command,boolean async)
	{      				
		synchronized (this)
		{
			commandoutput = "";
		}
		CommandCancel = false;

		int returncode = SendCommand_ProtocolSpecific(command,async);
		return returncode;
	}
}
