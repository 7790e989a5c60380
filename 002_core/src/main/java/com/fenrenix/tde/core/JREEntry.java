package com.fenrenix.tde.core;

/**
 * The <code>JREEntry</code> class encapsulates a single JRE (Java Runtime Environment).
 */
public class JREEntry
{
  // The Java base level number for this JVM. (i.e.  1.5, 1.6, ...)
  private String javaVersion;

  // The extended version of the JVM. (i.e.  19, 22, ...)
  private String extendedVersion;

  // The directory where this JVM is installed.
  private String javaPath;

  /**
   * Constructs a new JREEntry with the necessary information.
   *
   * @param javaVersion the base level of this JVM. (i.e. 1.5, 1.6, ...)
   * @param extendedVersion the extended level of this JVM (19, 22, ...)
   * @param javaPath the directory where this JVM is installed.
   */
  public JREEntry(String javaVersion, String extendedVersion, String javaPath)
  {
    this.javaVersion = javaVersion;
    this.extendedVersion = extendedVersion;
    this.javaPath = javaPath;
  }

  /**
   * Constructs a new JREEntry with empty strings.
   */
  public JREEntry()
  {
    this.javaPath = "";
    this.extendedVersion = "";
    this.javaVersion = "";
  }

  /**
   * Sets the base level of this JVM.
   *
   * @param javaVersion
   */
  public void setJavaVersion(String javaVersion)
  {
    this.javaVersion = javaVersion;
  }

  /**
   * Returns the base level of this JVM.
   *
   * @return the base version of this JVM.
   */
  public String getJavaVersion()
  {
    return this.javaVersion;
  }

  /**
   * Returns the full version of this JVM.
   *
   * @return
   */
  public String getFullVersion()
  {
    // Returns the extended part such as "0_09", not a full version string.
    return this.extendedVersion;
  }

  /**
   * Sets the full version of this JVM.
   *
   * @param fullVersion
   */
  public void setFullVersion(String fullVersion)
  {
    // Stores into extendedVersion; the value is the same string that getFullVersion returns.
    this.extendedVersion = fullVersion;
  }

  /**
   * Sets the installation directory for this JVM.
   *
   * @param javaPath
   */
  public void setJavaPath(String javaPath)
  {
    this.javaPath = javaPath;
  }

  /**
   * Returns the installation directory for this JVM.
   *
   * @return
   */
  public String getJavaPath()
  {
    return this.javaPath;
  }
}
