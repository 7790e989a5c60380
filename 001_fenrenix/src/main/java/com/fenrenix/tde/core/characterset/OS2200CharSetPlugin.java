/*
 * Sets up the shared plugin instance and a log4j logger when started, then adds a charset jar from
 * the plugin directory to the system class loader on a background thread. Static helpers find
 * files inside the bundle and convert text buffers between host code sets and Java text. A code
 * set is either the Japanese encoding, a seven-bit national table handled by SevenBitTranslate, or
 * no translation, where each byte is widened to a two-byte unit with a zero high byte. The list
 * helpers depend on the fixed order NoCharConversion, JAPANESE, then the seven-bit names. The path
 * and conversion helpers read plugin or logger, so start must have run first.
 */
package com.fenrenix.tde.core.characterset;

import com.fenrenix.logging.core.PluginLogManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class OS2200CharSetPlugin extends AbstractUIPlugin {
    /**
     * Assigned in start from the plugin log manager and null before that; every conversion helper
     * logs through it.
     */
    public static Logger logger;
	public static final String PLUGIN_ID = "com.fenrenix.tde.core.characterset";
	/**
	 * codeSetList returns a new list built from this array, so callers can change that list
	 * without touching the array.
	 */
	public static final String[] langTypes = { "German","United_Kingdom","Danish","Dutch","Finnish","Flemish","French","French_Belgium","French_Canadian","German","Italian","Norwegian","Spanish","Swedish","French_Swiss","German_Swiss"};
	public static String JAPANESE = "Japanese(LetsJ)";
	/**
	 * Code set name for which no translation of buffers or strings to Unicode is done.
	 */
	static public final String NoCharConversion = "<NONE>";
		
    //The shared instance.
    private static OS2200CharSetPlugin plugin;
	private static final String LOG_PROPERTIES_FILE = "logger.properties"; //$NON-NLS-1$
    private PluginLogManager logManager;
	private static List<String> codeList = null;

		
    /**
     * The shared instance and logger are assigned before the loader thread starts, because
     * loadCharSetLib logs through the static logger. Running the load on its own thread lets start
     * return without waiting for the class path change.
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        logManager = new PluginLogManager(this);
        logManager.configure(LOG_PROPERTIES_FILE);
        logger = logManager.getLogger("com.fenrenix.os2200"); //$NON-NLS-1$
        logger.info("started OS2200CorePlugin"); //$NON-NLS-1$
        try{
    		new Thread("Load Fenrenix Charset")
    		{

    			@Override
    			public void run()
    			{
    				loadCharSetLib();
    			}
    			
    		}.start();
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
        
        
    }

    public void stop(BundleContext context) throws Exception {
        // Cleared before the superclass shuts down, so static helpers called from then on see no
        // instance.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance.
     */
    public static OS2200CharSetPlugin getDefault() {
        return plugin;
    }

    
    /*
     * Return the URL to a plugin relative filename for use when opening files in the plugin.
     * 
     * e.g. Open HelpFile.pdf in com.pluginXYZ/Docs/HelpFile.pdf
     *    use pluginURLPath("Docs/HelpFile.pdf")
     *    
     */
    public static URL pluginURLPath(String filename)
    {
        URL url = null;
        try
        {
            // find returns null when the file is absent; any exception from the lookup or the
            // resolution is printed and null is returned.
            url = FileLocator.resolve(FileLocator.find( plugin.getBundle(), new Path(filename), null));
        }
        catch (Exception e) 
        {
        	System.out.println("error resolving "+e.getMessage());
        }
        
        return url;

    }

    public static File getFilePath(String filename)
    {
        URL url = pluginURLPath(filename);

        // A null URL, meaning the file was not found, gives null rather than a File.
        if (url != null) 
            return new File(url.getPath());

        return null;

    }
    
    public static InputStream opnStream(String filename) throws IOException 
    {
    	// With substitution turned off, the path is used literally, with no expansion of variable
    	// segments such as $nl$.
    	return FileLocator.openStream(plugin.getBundle(), new Path(filename), false);
    }

	/**
	 * This method will add the fenrenix-charsets.jar file to the system class path.
	 *
	 */
	public void loadCharSetLib(){
		logger.debug("");
		 try {
		    	// addURL is protected on URLClassLoader, so it is fetched by reflection and made
		    	// accessible. Any failure, including a system loader that is not a URLClassLoader,
		    	// is caught below and logged.
		    	URLClassLoader sysloader = (URLClassLoader)ClassLoader.getSystemClassLoader();
		        Class sysclass = URLClassLoader.class;
		        Class[] parameters = new Class[]{URL.class};
		      
		    	String pluginLoc = getPluginDirectoryPathforCharConv(PLUGIN_ID);
		    	if(pluginLoc != null)
		    	{
		    		// The jar name is appended to the directory path with no separator added
		    		// between them.
		    		URL charsetJarUrl = new URL("file:"+File.separator+pluginLoc+"fenrenix-charsets.jar");
                    Method method = sysclass.getDeclaredMethod("addURL",parameters);
                    method.setAccessible(true);
                    method.invoke(sysloader,new Object[]{charsetJarUrl});
		    	}
		    
		 
		 } catch (MalformedURLException e) {
			 e.printStackTrace();
			logger.error(e.getLocalizedMessage(),e);
	    } catch (Exception e) {
		   e.printStackTrace();
		   logger.error(e.getLocalizedMessage(),e);
	    }
	}
	
	/**
	 * @return the  plugin directory path for the request
	 */
	public String getPluginDirectoryPathforCharConv(String pluginId){		
		logger.debug("");
		IPath path = null;
		try {
			 // Platform.resolve turns the bundle root entry into a local URL whose file part
			 // becomes the OS path. An IOException is logged and yields null, which loadCharSetLib
			 // treats as nothing to load.
			 URL bundleRootUrl =  Platform.getBundle(pluginId).getEntry("/");
			 bundleRootUrl = Platform.resolve(bundleRootUrl);
			 path = new Path(bundleRootUrl.getFile());			 		
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e.getLocalizedMessage(),e);
			return null;
		}
		return path.toOSString();
	}
	
	public static Collection<String> codeSetList() {
		return new ArrayList<String>(Arrays.asList(langTypes));
	}
	
	/**
	 * The order is fixed: index 0 is NoCharConversion and 1 is JAPANESE, followed by the seven-bit
	 * names. FindCharSetinArray and ListCharSetsArray both rely on this order.
	 */
	public static ArrayList<String> ListCharSets(){
		ArrayList<String> listv = new ArrayList<String>();
		listv.add(NoCharConversion);		
		listv.add(JAPANESE);
		listv.addAll(SevenBitTranslate.codeSetList());
		return listv;
	}
		
	public static String[] ListCharSetsArray(){
		ArrayList<String> listv = ListCharSets();
		String[] temp = new String[listv.size()];
		return listv.toArray(temp);
	}
	
	/**
	 * An unknown or null name maps to index 0, the NoCharConversion entry; for example, JAPANESE
	 * gives 1.
	 */
	public static int FindCharSetinArray(String name){
		int x =  ListCharSets().indexOf(name);
		if( x < 0)
			return 0;
		else
			return x;
	}
	
	/**
	 * Reads only the first size bytes of buff. Names are matched exactly: JAPANESE first, then the
	 * seven-bit code list, and any other name, including NoCharConversion, falls through to
	 * zero-extension.
	 */
	public static byte[] ConvertBufferToUnicode(byte[] buff, int size, String charSetName){
		logger.debug("");
		byte unicodeBuff[] = null;
		if(charSetName.equals(JAPANESE)){
			try {
				unicodeBuff = new String(buff, 0, size,"LETSJ").getBytes("LETSJ");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// Returns null when the LETSJ encoding is not available.
				return  unicodeBuff;
			}
		}else
		if(SevenBitTranslate.CodeList.contains( charSetName))
			unicodeBuff = SevenBitTranslate.sevenBitTranstoUnicode(buff, size, charSetName);			
		else
			unicodeBuff = NoOptoUnicode(buff, size);
		return unicodeBuff;
	}
	
	/**
	 * Translates the string to the given character set.
	 * A leading FE FF byte order mark of the UTF-16 form is stripped.
	 * @param strv
	 * @param charSetName
	 * @return
	 */
	public static byte[] ConvertBufferToFenrenixNoSring(String strv, String charSetName){
		logger.debug( "default cset: " + Charset.defaultCharset().displayName());
		byte fenrenixBuf[] = null;
		try {
			byte unicodeBuff[] = strv.getBytes("UTF-16");
			int count = unicodeBuff.length;
			// Java's UTF-16 encoder puts a big-endian FE FF mark first, and -2 is 0xFE as a signed
			// byte. For example, "A" encodes as FE FF 00 41; count drops from 4 to 2 and the array
			// starts with 00 41. Bytes past count are left over and ignored.
			if( count > 0 && unicodeBuff[0] == -2){
				count -= 2;
				System.arraycopy(unicodeBuff, 2, unicodeBuff, 0, count);
			}
			// Only the seven-bit branch uses the stripped UTF-16 bytes; the Japanese branch
			// encodes strv directly and any other name uses the platform default encoding.
			if(charSetName.equals(JAPANESE)){
				try {
					// The string is encoded directly with the Japanese charset, independent of
					// the platform default.
					fenrenixBuf = strv.getBytes("LETSJ");
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return  fenrenixBuf;
				}
			}else
				if(SevenBitTranslate.CodeList.contains( charSetName)){
					fenrenixBuf = SevenBitTranslate.sevenBitTransfromUnicode(unicodeBuff,count, charSetName);
					System.out.println(new String(fenrenixBuf));
				}else
					fenrenixBuf = strv.getBytes();
		} catch (UnsupportedEncodingException e) {
			// If UTF-16 encoding is unavailable, the result falls back to the platform default
			// bytes for any code set name.
			logger.info("Error translating String",e);
			e.printStackTrace();
			fenrenixBuf = strv.getBytes();
		}			
		return fenrenixBuf;
	}
	
	// basic unicode translation
	public static byte[] sevenBitTranstoUnicode(byte[] buf, int size,Hashtable<String,String> tbl){
		logger.debug("");
		String strv = "PP";
		try {
		  byte[] retb = new byte[size*2];
		  for( int i =0; i < size; i++){
			  byte qb = buf[i];
			  // The lookup key is the last two hex digits in upper case: 0x5B gives "5B", and -128
			  // gives "ffffff80", which is trimmed to "80".
			  String strh = "0"+Integer.toHexString(qb);
			  strh = strh.substring(strh.length()-2);
			  strh = strh.toUpperCase();
			  strv = tbl.get(strh);			  
			  retb[2*i] = 0;
			  if(strv != null)
				  retb[2*i+1] = (byte)Integer.parseInt(strv, 16);
			  else
				  retb[2*i+1] = qb;
		  }		
		  return retb;
		} catch (NumberFormatException e) {
			logger.info("seven bit trans bad number "+strv);			
			return buf;
		}	
	}
	// basic unicode translation
	public static byte[] NoOptoUnicode(byte[] buf, int size){
		logger.debug("");			
		try {
		  byte[] retb = new byte[size*2];
		  for( int i =0; i < size; i++){
			  byte qb = buf[i];			  			  			  
			  retb[2*i] = 0;
			  retb[2*i+1] = qb;
		  }		
		  return retb;
		} catch (NumberFormatException e) {
			logger.info("error in null translate ",e);			
			return buf;
		}	
	}

}
