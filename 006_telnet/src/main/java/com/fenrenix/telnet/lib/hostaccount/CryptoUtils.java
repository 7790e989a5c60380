/*
 * AES with PKCS5 padding under one fixed built-in key, with the ciphertext carried as Base64 text.
 * HostAccount.Save and Restore pass user ids and passwords through these two methods.
 */
package com.fenrenix.telnet.lib.hostaccount;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the user ids and passwords kept in the account files (AES, Base64 text); "" stays "".
 */
public class CryptoUtils
{
	private static final SecretKeySpec KEY = new SecretKeySpec(
			"OS2200-Accounts!".getBytes(StandardCharsets.US_ASCII), "AES"); //$NON-NLS-1$ //$NON-NLS-2$

	public static String encrypt(String text) throws GeneralSecurityException, IOException
	{
		if (text == null || text.length() == 0)
			return "";  //$NON-NLS-1$
		// A new Cipher is made on each call.
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");  //$NON-NLS-1$
		c.init(Cipher.ENCRYPT_MODE, KEY);
		return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(String text) throws GeneralSecurityException, IOException
	{
		if (text == null || text.length() == 0)
			return "";  //$NON-NLS-1$
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");  //$NON-NLS-1$
		c.init(Cipher.DECRYPT_MODE, KEY);
		try
		{
			// Malformed Base64 is rethrown as IOException, so callers see only the two declared
			// exception types; wrong length or padding throws GeneralSecurityException.
			return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			throw new IOException(e);
		}
	}
}
