package com.fenrenix.tde.core;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Holds the source and target in static fields, so two copies running at the same time overwrite
 * each other's files.
 */
public class FileCopy
{
	private static File fromFile = null;
	private static File toFile = null;
	private static boolean flag =false;
	
	/**
	 * This method performs initial check for the file to be copied.
	 * @param fromFileName - source file name
	 * @param toFileName - destination file name
	 * @throws IOException - if primary validations fail
	 */
	public static void copy(String fromFileName, String toFileName) throws IOException 
	{
		OS2200CorePlugin.logger.debug("Inside Copy Method");
		fromFile = new File(fromFileName);
		toFile = new File(toFileName);
		// This result is overwritten by the next line, so only the destination check decides
		// whether copyFile runs; a bad source still stops the copy by throwing.
		flag = validateFile(fromFile, "Source");
		flag = validateFile(toFile, "Destination");
		
		if(flag){
			copyFile();
		}
	}
	
	/**
	 * This method performs the validation of the file to be copied.
	 * @param role - type of file- ie. source or destination
	 * @return - boolean value to proceed with the file copy 
	 */
	private static boolean validateFile(File file, String role) throws IOException 
	{
		OS2200CorePlugin.logger.debug("Inside validate file method");
		
		if(role.equalsIgnoreCase("Source"))
		{
			if (!file.exists()) 
			{
			      throw new IOException(Messages.getString("FileCopy_FileCopy") + role + Messages.getString("FileCopy_file") + file + Messages.getString("FileCopy_notFound"));
			}
			
			if (!file.isFile()) 
			{
				throw new IOException(Messages.getString("FileCopy_FileCopy") + role + Messages.getString("FileCopy_file") + file + Messages.getString("FileCopy_isdir"));
			}
			
			if (!file.canRead()) 
			{
				 throw new IOException(Messages.getString("FileCopy_FileCopy") + role + Messages.getString("FileCopy_file") + file + Messages.getString("FileCopy_unreadable"));
			}
		}
		
		if (file.exists() && role.equalsIgnoreCase("Destination")) {
			
			if (!file.canWrite()) 
			{     
				throw new IOException(Messages.getString("FileCopy_FileCopy") + role + Messages.getString("FileCopy_file") + file + Messages.getString("FileCopy_unwriteable"));
			  }
			
			// Opens a modal dialog on the active shell, so this must run on the UI thread.
			if(MessageDialog.openQuestion(Display.getDefault()
					.getActiveShell(), Messages.getString("FileCopy_exists"),Messages.getString("FileCopy_overwrite")+file))
			{
				return true;
			}
			else
			{ return false;
			}
	    }
		return true;
	}
	
	/**
	 * This method copies the file from source to destination
	 */
	private static void copyFile() throws IOException 
	{
		OS2200CorePlugin.logger.debug("Inside copy file method");
		FileInputStream from = null;
		FileOutputStream to = null;
		try 
		{
			from = new FileInputStream(fromFile);
			to = new FileOutputStream(toFile);
			byte[] buffer = new byte[4096];
			int bytesRead;
	
			while ((bytesRead = from.read(buffer)) != -1)
			to.write(buffer, 0, bytesRead); 
		} 
		finally 
		{
			if (from != null)
			{
				try 
				{
					from.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (to != null) 
			{
				try 
				{
					to.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	} 
}
