package org.eclipse.cobol.ui.wizards.projectmanagement;

import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.cobol.ui.CBDTUiPlugin;

/****************************************************************
* CLASS DESCRIPTION :  This class is used to get and cache resource bundles
****************************************************************/

public class CBDTUIResourceFactory {

	/**
	 * Cache of loaded bundles keyed by bundle name. A name whose lookup failed is never stored, so
	 * it is looked up and logged again on every call.
	 */
	private static Hashtable resourceBundleHash = new Hashtable();
	
	/** Getting the Resouce Bundle
	 * This method is used to initialise resoucebundle if it is not already done
	 * @param bundleFile its a parameter that holds the value of name of the resource bundle  under concern
	 * @return ResourceBundle corresponding to the input bundleFile, or null if it is missing
     */ 
	public static ResourceBundle getResourceBundle(String bundleFile){
		ResourceBundle resourceBundle = null;
		try{
			if(!resourceBundleHash.containsKey(bundleFile)){
				resourceBundle=ResourceBundle.getBundle(bundleFile);
				resourceBundleHash.put(bundleFile, resourceBundle);
			}
			else
				resourceBundle = (ResourceBundle)resourceBundleHash.get(bundleFile);
		}
		catch(java.util.MissingResourceException mre)
        {
            CBDTUiPlugin.logError(mre);
            return null;
        }
		return resourceBundle;
	}
	
	/** Getting the String
	 * @param bundleFile its a parameter that holds the value of name of the resource bundle  under concern
	 * @param key String Key
	 * @return the string for the key, or the key enclosed in '!' if it is missing
     */ 
	public static String getString(String bundleFile,String key) 
	{
		ResourceBundle resourceBundle = null;
        // This lookup sits outside the try, so a missing bundle throws MissingResourceException to
        // the caller instead of giving the '!' form.
        if(!resourceBundleHash.containsKey(bundleFile)){
        	resourceBundle=ResourceBundle.getBundle(bundleFile);
        	resourceBundleHash.put(bundleFile, resourceBundle); 
        }
        
 		try { 
 			return ((ResourceBundle)resourceBundleHash.get(bundleFile)).getString(key);
        }
        catch(MissingResourceException e)
        {
            // A missing key comes back marked; for example, key "title" gives "!title!".
            return '!' + key + '!';
        }
    }
}
