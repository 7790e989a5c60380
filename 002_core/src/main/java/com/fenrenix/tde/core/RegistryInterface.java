/*
 * Reads Windows registry data through a RegistryUtil helper that OSTypeFactory picks from the
 * JVM's os.arch value. getRegString returns null when an argument is missing or the lookup fails,
 * logging the details of each step. getSubKeys returns the helper's list of subkey names.
 * iterateKey works directly on an open key handle through SWT's win32 bindings: it queries the
 * subkey count and then reads each name by index.
 */
package com.fenrenix.tde.core;

import com.fenrenix.common.util.OSTypeFactory;
import com.fenrenix.common.util.RegistryUtil;
import com.fenrenix.os2200.i18nSupport.Messages;
import com.fenrenix.os2200.util.UtilLogger;

import org.eclipse.swt.internal.win32.FILETIME;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.TCHAR;

public class RegistryInterface {

	public static final int HKEY_CURRENT_USER = -2147483647; // 0x80000001
	public static final int HKEY_LOCAL_MACHINE = -2147483646; // 0x80000002
	private static final int KEY_READ = 131097;
	private static final int REG_SZ = 1;
	private static final int ERROR_SUCCESS = 0;
	private static final int MAX_PATH = 260;
	private static final int MAX_KEY_LENGTH = 255;
	private static final int MAX_VALUE_NAME = 16383;

	// Method to call the RegistryUtil in utilJar
	public static String getRegString(int hkey, String key, String valueName) {
		String dataStr = null;
		// A null key or value name skips the registry access, and null is returned.
		if (key != null && valueName != null) {
			RegistryUtil regUtil = null;
			if (UtilLogger.getLogger() == null) {
			} else {
				UtilLogger.setLogger(OS2200CorePlugin.logger);
			}
			try {
				OS2200CorePlugin.logger.info(" System Architecture " + System.getProperty("os.arch"));
				// The helper implementation depends on the architecture string of the running JVM.
				regUtil = OSTypeFactory.createInstance(System.getProperty("os.arch"));
				OS2200CorePlugin.logger.info(" OSTypeFactory created successfully ");
				OS2200CorePlugin.logger.info("hKey := " + hkey + " ,subKey:= " + key + " ,valueName:= " + valueName);
				dataStr = regUtil.getRegString(hkey, key, valueName);
				OS2200CorePlugin.logger.info("dataStr:= "+dataStr);

			} catch (IllegalAccessException e) {
				OS2200CorePlugin.logger.error(e.getLocalizedMessage(), e);

			} catch (Exception e) {
				OS2200CorePlugin.logger.error(e.getLocalizedMessage(), e);

			}
		}
		return dataStr;
	}

	public static String[] getSubKeys(String subKey) {
		String strArray[] = null;
		RegistryUtil regUtil = null;
		try {
			// An exception here is printed only, and execution continues to the getSubKeys call.
			regUtil = OSTypeFactory.createInstance(System.getProperty("os.arch"));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		strArray = regUtil.getSubKeys(subKey);
		return strArray;
	}

	// Lists the names of the sub keys of the given open registry key
	@SuppressWarnings("unused")
	private static String[] iterateKey(int handle) {
		String result[] = null;
		TCHAR lpClass = null;
		TCHAR lpName = new TCHAR(0, MAX_KEY_LENGTH);
		int lpcName[] = new int[1];
		FILETIME lpftLastWriteTime = new FILETIME();
		int lpReserved = 0;
		int lpClass_small[] = null;
		int lpClass_length[] = new int[1];
		lpClass_length[0] = 0;
		int lpcSubKeys[] = new int[1];
		lpcSubKeys[0] = 0;
		int lpcMaxSubKeyLen[] = new int[1];
		lpcMaxSubKeyLen[0] = 0;
		int lpcMaxClassLen[] = new int[1];
		lpcMaxClassLen[0] = 0;
		int lpcValues[] = new int[1];
		lpcValues[0] = 0;
		int lpcMaxValueNameLen[] = new int[1];
		lpcMaxValueNameLen[0] = 0;
		int lpcMaxValueLen[] = new int[1];
		lpcMaxValueLen[0] = 0;
		int lpcbSecurityDescriptor[] = new int[1];
		lpcbSecurityDescriptor[0] = 0;
		lpcName[0] = MAX_KEY_LENGTH;
		// Only the subkey count, lpcSubKeys, is used from this query; it sets the size of the
		// result array.
		OS.RegQueryInfoKey(handle, 0, lpClass_small, lpReserved, lpcSubKeys, lpcMaxSubKeyLen, lpcMaxClassLen, lpcValues, lpcMaxValueNameLen, lpcMaxValueLen, lpcbSecurityDescriptor, 0);
		if (lpcSubKeys[0] == 0)
			return result;
		result = new String[lpcSubKeys[0]];
		for (int i = 0; i < lpcSubKeys[0]; i++) {
			// Reset before each call because RegEnumKeyEx overwrites this in/out count with the
			// length of the returned name.
			lpcName[0] = MAX_KEY_LENGTH;
			int rc = OS.RegEnumKeyEx(handle, i, lpName, lpcName, lpClass_small, lpClass, lpClass_small, lpftLastWriteTime);
			if (rc == ERROR_SUCCESS){
				// Copies only the returned length, so leftover characters from a longer earlier
				// name are not included.
				result[i] = lpName.toString(0, lpcName[0]);
                              }
			else{
				// An index that cannot be read gets a localized placeholder, so the array keeps
				// one entry per subkey.
				result[i] = Messages.getString("RegistryInterface.1");
                                  }
		}
		return result;
	}

}
