/*
 * Supplies the streams the COBOL editor reads and writes its template XML through. Reading looks
 * for a user copy in the plugin's state location, then the template file at the bundle root, then
 * a default file beside this class. Writing always targets the state-location file, so saved
 * templates take priority over the bundled file on the next read. Both paths call
 * UCSCOBOLProvider.getDefault(), so the plugin must already be started.
 */
package com.fenrenix.UCSCOBOLProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.eclipse.cobol.core.common.ICOBOLTemplateSupport;
import org.eclipse.core.runtime.IPath;

public class UCSCOBOLTemplateSupport implements ICOBOLTemplateSupport
{
	public static final String DEFAULT_FILE = "default_template.xml";
	public static final String TEMPLATE_FILE = "ucscobol_templates.xml";
	
	public InputStream getDefaultsInputStream()
	{
		// The relative name resolves inside this class's package directory on the class path.
		return UCSCOBOLTemplateSupport.class.getResourceAsStream( DEFAULT_FILE );
	}
	
	public InputStream getTemplateInputStream()
	{
		File file = getTemplateFile() ;
		if( file.exists() == true )
		{
			try 
			{
				return new FileInputStream( file );
			} 
			catch (FileNotFoundException e) 
			{
				UCSCOBOLProvider.logError(e);

			}
		}
		// Reached when the state file does not exist or could not be opened; the entry path is
		// relative to the bundle root.
		URL url = UCSCOBOLProvider.getDefault().getBundle().getEntry( "/" + TEMPLATE_FILE );
		try 
		{
			return url.openStream();
		}
		catch ( IOException e) 
		{
			UCSCOBOLProvider.logError(e);
		}
		
		// Last fallback, used only after opening the bundle entry throws an IOException.
		return UCSCOBOLTemplateSupport.class.getResourceAsStream( DEFAULT_FILE );									
	}
	
	private static File getTemplateFile()
	{
		IPath file = UCSCOBOLProvider.getDefault().getStateLocation().append( TEMPLATE_FILE );
		return file.toFile() ;
	}
	
	public OutputStream getTemplateOutputStream()
	{
		File file = UCSCOBOLProvider.getDefault().getStateLocation().append( TEMPLATE_FILE ).toFile();
		
		FileOutputStream out = null ;
		try 
		{
			// Creates the file or truncates an existing one; if it cannot be opened the error is
			// logged and null is returned, so callers must check for null.
			out = new FileOutputStream( file );
		} 
		catch ( FileNotFoundException e) 
		{
			UCSCOBOLProvider.logError(e);
		}
		return out ;
	}

}
