package com.fenrenix.tde.core;

import java.io.File;
import java.util.Hashtable;

/**
 * <p>The <code>JavaLevels</code> class is used to obtain information on the JRE installed on the test station.
 *  Information is gathered about the base levels installed. (i.e.  1.5, 1.6, ...)  The highest update version for each base level is
 *  returned.
 */
public class JavaLevels
{
  /*
   *  Windows registry key containing installed Java versions.
   */
  private static final String JREKey = "Software\\JavaSoft\\Java Runtime Environment";
   
  /*
   *  Windows registry value containing Java install directory for a specific version of Java.
   */
  private static final String JREVal = "JavaHome";

  /**
   * Returns the installed JREs keyed by base level, or null if none are found.
   */
  public static Hashtable<String, JREEntry> getJRELevels()
  {
    // get the Java version information from the registry
    String jreSubKeys[] = getJavaVersions();
    
    // No registry subkeys gives null rather than an empty table.
    if ((jreSubKeys == null) || ((jreSubKeys.length) == 0))
    {
      return null;
    }
    
    // Create a hash table to hold the Java level information
    Hashtable<String, JREEntry> levels = new Hashtable<String, JREEntry>();

    // build the JREEntry for each installed JVM.
    for (int i = 0; i < jreSubKeys.length; i++)
    {
      // Two-part keys such as "1.6" are skipped; only fuller keys such as "1.6.0_22" become
      // entries.
      if (!isBaseLevel(jreSubKeys[i]))
      {
        // shorten the version to the base level.  (i.e. 1.4, 1.5, 1.6)
        String base = makeBaseLevel(jreSubKeys[i]);
        
        // get the "build" level of this JVM
        String ext = getExtendedVersion(jreSubKeys[i]);
        
        // retrieve the installation path (-2147483646 is HKEY_LOCAL_MACHINE)
        String path = RegistryInterface.getRegString(RegistryInterface.HKEY_LOCAL_MACHINE,  JREKey + "\\" + jreSubKeys[i], JREVal);
        
        // look for the most up to date for this base level.
        File f11 = new File(path);
        if (f11.exists())
        {
          if ((levels).containsKey(base))
          {
            // Numeric comparison of each digit group: "0_22" ranks above "0_9". A null ext for a key
            // with no third part would throw here.
            if (compareExtended(ext, levels.get(base).getFullVersion()) > 0 )
            {
              (levels).remove(base);
              (levels).put(base, new JREEntry(base, ext, path));
            }
          }
          else
          {
            (levels).put(base, new JREEntry(base, ext, path));
          }
        }
      }
    }
    
    return levels;
  }

  
  /**
   * <pre>   This method checks the registry for Java installation information.
   *  </pre>
   *
   * @return subKeys - Java base levels known via the registry.
   */
  static private String[] getJavaVersions() 
  {
    return RegistryInterface.getSubKeys(JREKey);
  }

  /**
   * Compares two extended versions (i.e. 0_80, 0_101) by their digit groups as numbers.
   */
  private static int compareExtended(String a, String b)
  {
    String[] pa = a.split("\\D+");
    String[] pb = b.split("\\D+");
    for (int i = 0; i < pa.length && i < pb.length; i++)
    {
      String x = pa[i].replaceFirst("^0+", "");
      String y = pb[i].replaceFirst("^0+", "");
      int c = (x.length() != y.length()) ? x.length() - y.length() : x.compareTo(y);
      if (c != 0)
      {
        return c;
      }
    }
    return (pa.length != pb.length) ? pa.length - pb.length : a.compareTo(b);
  }
  
  /**
   * <pre>   Determines if the input level is a base level (i.e. 1.5).
   *  </pre>
   *
   * @param StringLevel
   *                Version level (i.e. 1.5, 1.5.0_09 ...)
   * @return true if the base level is found.
   */
  static private boolean isBaseLevel(String StringLevel) 
  {
    // Splits on a literal dot: "1.5" gives 2 tokens, "1.5.0_09" gives 3.
    String[] tokens = StringLevel.split("\\.");
    if(tokens.length == 2)
    {
      return true;
    }
    return false;
  }
  
  /**
   * <pre>
   *    Shorten a complete Java level to just the base level. (i.e.  1.5.0_09
   *   returns 1.5)
   *  </pre>
   *
   * @param StringLevel
   *                Base version input string. (i.e. 1.5.0_09)
   * @return baseLevel reduce base level string.  (i.e. 1.5)
   */
  static private String makeBaseLevel(String StringLevel) 
  {
    String[] tokens = StringLevel.split("\\.");
    String baseLevel = null;
    if(tokens.length > 1 )
    {
      // For "1.5.0_09" this gives "1.5". A key with no dot gives "".
      baseLevel = tokens[0]+"."+tokens[1];
    }
    else
    {
      baseLevel = "";
    }
    return baseLevel;
  }

  /**
   * <pre>
   *    Pull out the third portion of the Java version level. (i.e.  1.5.0_09
   *   would return 0_09)
   *  </pre>
   *
   * @param StringLevel
   *                Full version input string. (i.e. 1.5.0_09)
   * @return extendedVersion
   */
  static private String getExtendedVersion(String StringLevel) 
  {
    String extendedVersion = null;
    String[] tokens = StringLevel.split("\\.");
    if(tokens.length > 2)
    {
      // For "1.5.0_09" this gives "0_09". With fewer than three parts it returns null.
      extendedVersion = tokens[2];
    }
    return extendedVersion;
  }

}
