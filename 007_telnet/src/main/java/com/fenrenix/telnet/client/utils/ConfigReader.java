package com.fenrenix.telnet.client.utils;

/**
 * Host texts the connection test looks for.
 */
public class ConfigReader
{
	/** The host asks for the user-id/password again when it refuses a sign-on. */
	public static String TestTelnetConnection_InvalidLogin = "Enter your user-id/password"; //$NON-NLS-1$
}
