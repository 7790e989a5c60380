/*
 * Makes a Reader from a one-character source: subclasses implement read(), and bulk reads and
 * getString loop over it until -1.
 */
package com.fenrenix.tde.plus.editor;

import java.io.IOException;
import java.io.Reader;

public abstract class SingleCharReader extends Reader 
{
	@Override
	public abstract int read() throws IOException;

	/**
	 * With off 0 and len 5 over three remaining chars, it fills three and returns 3; the next call
	 * returns -1.
	 */
	@Override
	public int read(char cbuf[], int off, int len) throws IOException 
	{
		int end = off + len;
		for (int i = off; i < end; i++) 
		{
			int read = read();
			if (read == -1) 
			{
				if (i == off)
					return -1;
				return i - off;
			}
			cbuf[i] = (char) read;
		}
		return len;
	}

	@Override
	public boolean ready() throws IOException 
	{
		return true;
	}

	/**
	 * Drains the reader, so later reads return -1.
	 */
	public String getString() throws IOException 
	{
		StringBuffer sb = new StringBuffer();
		int read;
		while ((read = read()) != -1) 
		{
			sb.append((char) read);
		}
		return sb.toString();
	}

}
