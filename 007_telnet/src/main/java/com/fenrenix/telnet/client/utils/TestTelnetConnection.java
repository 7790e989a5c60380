package com.fenrenix.telnet.client.utils;

import com.fenrenix.tde.core.OS2200CorePlugin;

import java.io.InputStream;
import java.io.PrintStream;

import org.apache.commons.net.telnet.TelnetClient;

public class TestTelnetConnection
{

	// OUR CONNECTION OBJECT FOR TELNET COMMUNICATIONS
	private TelnetClient telnet = new TelnetClient();
	// OUR INPUT STREAM FOR READING FROM THE HOST
	private InputStream inStream;
	// OUR OUTPUT STREAM FOR WRITING TO THE HOST
	private PrintStream outStream;
	
	// HOST NAME OF THE MAIN FRAME TO CONNECT TO
	private String machine;
	
	private String user;
	
	private String password;
	
	private int port;
	
	private String prompt;
	
	private boolean checkConnection()
	{
		try
		{
			telnet.connect(machine,port);
			
			inStream = telnet.getInputStream();
			
			outStream = new PrintStream(telnet.getOutputStream());
			
			readFromSocket(); // CONSUME //SES BANNER FIRST
			
			writeToSocket(user + "/" + password); // PASS WITH USERID
		
			// SUCCESS NEEDS A NON-EMPTY REPLY THAT NEITHER CONTAINS THE INVALID-LOGIN TEXT, CASE
			// IGNORED, NOR EQUALS THE PROMPT; ANY OTHER REPLY RETURNS FALSE.
			String reply = readFromSocket().trim();
			
			// OUR QUICK IN PROGRESS REPLY MAY RETURN NOT ONLY A SESSION ID, BUT
			// IT COULD RETURN ERROR MESSAGES
			if( reply.length() > 0 && 
				!reply.toLowerCase().contains(ConfigReader.TestTelnetConnection_InvalidLogin.toLowerCase()) &&
				!reply.equals(prompt))
			{
				reply = null;
				// WE WERE SUCCESSFUL IN CONNECTING TO THE HOST
				return true;
			}	
		}	
		catch(Exception ex)
		{
			OS2200CorePlugin.logger.info(ex.getMessage(), ex);		
			return false;
		}
		return false;
	}
	
	private String readFromSocket()
	{
		String response;
		
		try
		{
			byte buffer[] = new byte[4096];		
			inStream.read(buffer); // READ
			// TRIM ALSO STRIPS THE ZERO BYTES LEFT IN THE UNUSED END OF THE 4096-BYTE BUFFER.
			response = new String(buffer).trim();
		}
		catch(Exception ex)
		{
			OS2200CorePlugin.logger.info(ex.getMessage(), ex);
		
			// A NULL RESPONSE MAKES trim() THROW IN checkConnection, WHICH ENDS AS A FAILED LOGIN.
			response = null;
		}
		return response;
	}
	
	private void writeToSocket(String content)
	{
		try
		{
			outStream.println(content);
			outStream.flush();
			
			Thread.sleep(3000); // HOW LONG WE SHOULD WAIT TIME BEFORE WE
								// READ FROM THE INPUT STREAM
				
		}
		catch(Exception ex)
		{
			OS2200CorePlugin.logger.info(ex.getMessage(), ex);
		}
	}
	
	/**
	 * CLEARS HOST AND CREDENTIALS, SO SET THEM AGAIN BEFORE ANOTHER TEST; PORT AND PROMPT ARE
	 * KEPT.
	 */
	private void disconnectAndClean()
	{
		try
		{
				// RESET ALL
			machine = null;
			user = null;
			password = null;
			
			telnet.disconnect();
		}
		catch(Exception ex)
		{
			OS2200CorePlugin.logger.info(ex.getMessage(), ex);				
		}
		finally
		{
			try
			{
				if (inStream != null)
				{
					inStream.close();
					inStream = null;
				}
				if (outStream != null)
				{
					outStream = null;
				}
			}
			catch (Exception ex)
			{
				OS2200CorePlugin.logger.info(ex.getMessage(), ex);	
			}
		}
	}
	
	public boolean testConnection()
	{
		try
		{
			boolean response = checkConnection();
			// checkConnection CATCHES ITS OWN EXCEPTIONS, SO THIS CLEANUP RUNS AFTER EVERY
			// ATTEMPT.
			disconnectAndClean();
			return response;
		}
		catch(Exception ex)
		{
			OS2200CorePlugin.logger.info(ex.getMessage(), ex);
		}
		return false;
	}
	
	public void setMachine(String machine)
	{
		this.machine = machine;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public void setPrompt(String prompt)
	{
		this.prompt = prompt;
	}
}
