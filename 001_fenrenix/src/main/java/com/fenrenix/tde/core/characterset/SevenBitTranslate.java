package com.fenrenix.tde.core.characterset;

import com.fenrenix.os2200.i18nSupport.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 * Implements translation of a seven bit character set into a 16 bit unicode set
 * and vice versa,
 * 
 * It uses the table file SevenBitTable.xml
 * 
 */
public class SevenBitTranslate {

  private static final String SEVENBIT = "sevenbit"; //$NON-NLS-1$

  private static final String UNICODE = "unicode"; //$NON-NLS-1$
  /** The element name for a code set name */
  public static final String CODESETTAG = "codeset"; //$NON-NLS-1$   

  /** The file containing character set translation information */
  public static final String TABLEFILE = "SevenBitTable.xml"; //$NON-NLS-1$

  private static final String NAME = "name"; //$NON-NLS-1$

  /*
   * per code set, maps unicode values (key) to seven bit values; used when converting from unicode
   */
  static Hashtable<String, Hashtable<String, String>> CodeSetToList =
      new Hashtable<String, Hashtable<String, String>>();

  /*
   * per code set, maps seven bit values (key) to unicode values; used when converting to unicode
   */
  static Hashtable<String, Hashtable<String, String>> CodeSetFromList =
      new Hashtable<String, Hashtable<String, String>>();

  /**
   * Code set names in table-file order; only code sets with at least one child node are added.
   */
  static Vector<String> CodeList = new Vector<String>();

  static {
    // Any failure here is logged and swallowed, so the maps stay empty or partly filled and later
    // lookups for a code set return null.
    try {
      OS2200CharSetPlugin.logger.debug(""); //$NON-NLS-1$
      File pathTable = OS2200CharSetPlugin.getFilePath(TABLEFILE);
      System.out.println(pathTable);

      DocumentBuilder docBuilder;
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // external entities are not resolved while reading the table
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
      dbf.setExpandEntityReferences(false);
      docBuilder = dbf.newDocumentBuilder();
      Document doc = docBuilder.parse(pathTable);

      // Normalizing merges adjacent text nodes so the child list holds no split text.
      doc.getDocumentElement().normalize();

      NodeList nList = doc.getElementsByTagName(CODESETTAG);
      for (int x = 0; x < nList.getLength(); x++) {
        Node n = nList.item(x);
        if (n instanceof Element) {
          Element e = (Element) n;
          // get the code name 
          String nameVal = e.getAttribute(NAME);
          OS2200CharSetPlugin.logger.debug(new StringBuilder("adding ").append(nameVal).toString()); //$NON-NLS-1$
          NodeList cList = n.getChildNodes();
          // A codeset element with no children is skipped entirely: it gets no maps and is not
          // listed.
          if (cList.getLength() > 0) {
            Hashtable<String, String> to = new Hashtable<String, String>();
            Hashtable<String, String> from = new Hashtable<String, String>();
            CodeList.add(nameVal);
            for (int m = 0; m < cList.getLength(); m++) {
              Node c = cList.item(m);
              // Text nodes between entries are skipped; every child element is taken as a mapping
              // entry whatever its tag name.
              if (c instanceof Element) {
                Element ec = (Element) c;
                String unicode = ec.getAttribute(UNICODE);
                String sevenbit = ec.getAttribute(SEVENBIT);
                // A duplicate unicode or seven bit value overwrites the earlier entry in that
                // direction, so the two maps can disagree in size.
                to.put(unicode, sevenbit);
                from.put(sevenbit, unicode);
              }
            }
            // A repeated code set name replaces the earlier maps, but CodeList keeps both names.
            CodeSetToList.put(nameVal, to);
            CodeSetFromList.put(nameVal, from);
          }
        }
      }

    } catch (ParserConfigurationException e) {
      OS2200CharSetPlugin.logger.error(Messages
          .getString("SevenBitTranslate.5", e.getLocalizedMessage())); //$NON-NLS-1$
      OS2200CharSetPlugin.logger.info(
          "parser configuration error reading 7bit codeset table \n", //$NON-NLS-1$
          e);
    } catch (SAXException e) {
      OS2200CharSetPlugin.logger.error(Messages
          .getString("SevenBitTranslate.5", e.getLocalizedMessage())); //$NON-NLS-1$
      OS2200CharSetPlugin.logger.info(
          "SAX error reading 7bit codeset table \n", //$NON-NLS-1$
          e);
    } catch (IOException e) {
      OS2200CharSetPlugin.logger.error(Messages
          .getString("SevenBitTranslate.5", e.getLocalizedMessage())); //$NON-NLS-1$
      OS2200CharSetPlugin.logger.info(
          "IO error reading 7bit codeset table \n", //$NON-NLS-1$
          e);
    } catch (Throwable t) {
      OS2200CharSetPlugin.logger.error(Messages
          .getString("SevenBitTranslate.5", t.getLocalizedMessage())); //$NON-NLS-1$
      OS2200CharSetPlugin.logger.info(
          "IO error reading 7bit codeset table \n", //$NON-NLS-1$
          t);
    }
  }

  /**
   * Translates from a unicode format to the sevenBit ANSI format.
   * 
   * @param fromFilePath
   *          the file path for the unicode data to be converted
   * @param toFilePath
   *          the file path for the converted file
   * @param codeSet
   *          the codeset for conversion
   * @return true if the conversion was successful
   */
  public static boolean sevenBitUnicodetoFenrenixTrans(String fromFilePath, String toFilePath,
      String codeSet) {
    OS2200CharSetPlugin.logger.debug(""); //$NON-NLS-1$
    boolean result = true;
    try {
      File file = new File(fromFilePath);
      // The file is read with a single read into a buffer of its length; av is 0 for an empty
      // file.
      byte[] buffer = new byte[(int) file.length()];
      InputStream ios = new FileInputStream(fromFilePath);
      int av = ios.read(buffer);
      // Only the first byte is checked: a file whose first byte is 0xFE loses its first two bytes,
      // whatever the second byte is.
      if (av > 0 && buffer[0] == (byte) 0xfe) {
        av -= 2;
        // remove the BOM if present
        System.arraycopy(buffer, 2, buffer, 0, av);
      }
      // An unknown code set gives a null table, and the lookup in the translator then throws
      // NullPointerException, which this catch does not handle.
      buffer = sevenBitTransfromUnicode(buffer, av, CodeSetToList.get(codeSet));
      ios.close();
      OutputStream ous = new FileOutputStream(toFilePath);
      ous.write(buffer);
      ous.close();
    } catch (IOException exception) {
      result = false;
      OS2200CharSetPlugin.logger.error("CharacterConvert.1", //$NON-NLS-1$
          exception);
    }
    return result;
  }

  /**
   * Translates from the sevenBit ANSI format to a unicode format.
   * 
   * @param fromFilePath
   *          the file path for the data to be converted from Fenrenix 7 bit format
   * @param toFilePath
   *          the file path for the converted file
   * @param codeSet
   *          the codeset for conversion
   * @return true if the conversion was successful
   */
  public static boolean sevenBitUnisystoUnicodeTrans(String fromFilePath, String toFilePath,
      String codeSet) {
    OS2200CharSetPlugin.logger.debug(""); //$NON-NLS-1$
    boolean result = true;
    try {
      File file = new File(fromFilePath);
      byte[] buffer = new byte[(int) file.length()];
      InputStream ios = new FileInputStream(fromFilePath);
      int av = ios.read(buffer);
      // The whole file is passed as seven bit bytes; an unknown code set yields a null table and a
      // NullPointerException.
      buffer = sevenBitTranstoUnicode(buffer, av, CodeSetFromList.get(codeSet));
      ios.close();
      OutputStream ous = new FileOutputStream(toFilePath);
      ous.write(buffer);
      ous.close();
    } catch (IOException exception) {
      result = false;
      OS2200CharSetPlugin.logger.error("CharacterConvert.1", //$NON-NLS-1$
          exception);
    }
    return result;
  }

  /**
   * Translates a seven bit ANSI encoding into unicode.
   * 
   * @param input
   *          seven bit ANSI encoded byte array
   * @param size
   *          the size of the byte array
   * @param table
   *          the character mapping
   * @return the unicode bytes, or the input if a table value is not a hex number
   */
  public static byte[] sevenBitTranstoUnicode(byte[] input, int size,
      Hashtable<String, String> table) {
    OS2200CharSetPlugin.logger.debug(""); //$NON-NLS-1$
    String pl = "PP"; //$NON-NLS-1$
    try {
      /*
       * the output will be unicode
       */
      byte[] output = new byte[2 * size];
      for (int i = 0; i < size; i++) {
        // Bytes are signed, so 0x80 and above give eight hex digits; only the last two are kept.
        // For example -1 gives "0ffffffff" and then "FF", and 7 gives "07".
        int val = input[i];
        pl = "0" //$NON-NLS-1$
            + Integer.toHexString(val);
        pl = pl.substring(pl.length() - 2).toUpperCase();
        // Table keys must be two upper-case hex digits to match.
        pl = table.get(pl);
        output[i * 2] = 0;
        if (pl != null) {
          output[i * 2 + 1] = (byte) Integer.parseInt(pl, 16);
        } else {
          // Bytes with no mapping are copied through unchanged.
          output[i * 2 + 1] = input[i];
        }
      }
      return output;
    } catch (NumberFormatException e) {
      OS2200CharSetPlugin.logger
          .info(new StringBuilder("seven bit trans bad number ").append(pl).toString()); //$NON-NLS-1$
    }
    // On a malformed table value the untranslated input comes back, not a partial result, so the
    // caller cannot tell from the length alone.
    return input;
  }

  /**
   * Translates a seven bit ANSI encoding into unicode.
   * 
   * @param input
   *          seven bit ANSI encoded byte array
   * @param size
   *          the size of the byte array
   * @param codeSet
   *          the character set to use to translate
   * @return the unicode bytes, or the input if a table value is not a hex number
   */
  public static byte[] sevenBitTranstoUnicode(byte[] input, int size, String codeSet) {
    return sevenBitTranstoUnicode(input, size, CodeSetFromList.get(codeSet));
  }

  /**
   * Translates a unicode byte array to seven bit ANSI encoding.
   * 
   * @param input
   *          unicode encoded byte array (byte per character location)
   * @param size
   *          the size of the byte array
   * @param table
   *          the character mapping to use for conversion
   * @return the seven bit bytes, or the input if a table value is not a hex number
   */
  public static byte[] sevenBitTransfromUnicode(byte[] input, int size,
      Hashtable<String, String> table) {
    OS2200CharSetPlugin.logger.debug(""); //$NON-NLS-1$
    String pl = "PP"; //$NON-NLS-1$
    try {
      // Input is read as pairs of bytes with the high byte ignored, so anything above U+00FF loses
      // its high byte. An odd size drops the last byte, for example size 7 gives 3 output bytes.
      byte[] output = new byte[size / 2];
      for (int i = 0; i < size / 2; i++) {
        // Only the low byte of each pair is looked up, using the same two-hex-digit key form as
        // the reverse direction.
        int val = input[i * 2 + 1];
        pl = "0" //$NON-NLS-1$
            + Integer.toHexString(val);
        pl = pl.substring(pl.length() - 2).toUpperCase();
        pl = table.get(pl);
        if (pl != null) {
          output[i] = (byte) Integer.parseInt(pl, 16);
        } else {
          output[i] = input[i * 2 + 1];
        }
      }
      return output;
    } catch (NumberFormatException e) {
      OS2200CharSetPlugin.logger
          .info(new StringBuilder("seven bit trans bad number ").append(pl).toString()); //$NON-NLS-1$
    }
    return input;
  }

  /**
   * Translates a unicode byte array to seven bit ANSI encoding.
   * 
   * @param input
   *          unicode encoded byte array (byte per character location)
   * @param size
   *          the size of the byte array
   * @param codeSet
   *          the character set for translation
   * @return the seven bit bytes, or the input if a table value is not a hex number
   */
  public static byte[] sevenBitTransfromUnicode(byte[] input, int size, String codeSet) {
    return sevenBitTransfromUnicode(input, size, CodeSetToList.get(codeSet));
  }

  /**
   * Returns a list of the supported code set names.
   * 
   * @return the code set names
   */
  public static Collection<String> codeSetList() {
    // The names come from the map keys, so the order is not table order.
    return CodeSetToList.keySet();
  }

  /**
   * Copies an element file to a temporary file.
   * 
   * @param fromFile
   *          the absolute path to source file in 2200 file system.
   * @param toFile
   *          the absolute path to the Tempfile.
   * @param codeSet
   *          the code set (not used)
   * @return true if the file has been copied
   */
  public static boolean downloadElementFrom2200(String fromFile, String toFile, String codeSet) {
    OS2200CharSetPlugin.logger.debug(""); //$NON-NLS-1$
    boolean result = true;
    FileInputStream fis = null;
    FileOutputStream fos = null;
    FileChannel channel1 = null;
    FileChannel channel2 = null;
    ByteBuffer destinationBuffer = null;

    try {
      long timeBefore = System.currentTimeMillis();
      File SOURCEFile = new File(fromFile);
      File DESTFile = new File(toFile);

      fis = new FileInputStream(SOURCEFile);
      channel1 = fis.getChannel();

      // The buffer has ten spare bytes, but only what the single read fills is written after flip.
      // A file longer than Integer.MAX_VALUE overflows the int cast.
      destinationBuffer = ByteBuffer.allocate((int) channel1.size() + 10);
      // One read call is made, and no loop, so a short read copies only part of the file.
      channel1.read(destinationBuffer);
      destinationBuffer.flip();
      fos = new FileOutputStream(DESTFile);
      channel2 = fos.getChannel();
      channel2.write(destinationBuffer);

      fos.flush();

      long timeAfter = System.currentTimeMillis();
      OS2200CharSetPlugin.logger
          .info(new StringBuilder(" **** Time consumed to Open/Save is:=  ") //$NON-NLS-1$
              .append(timeAfter - timeBefore).append("  ****").toString()); //$NON-NLS-1$
    } catch (IOException e) {
      result = false;
      OS2200CharSetPlugin.logger.error("Error while downloading the element", e); //$NON-NLS-1$
      e.printStackTrace();
    } finally {
      // Each resource is closed in its own try, so a failing close does not skip the others.
      if (channel1 != null) {
        try {
          channel1.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        channel1 = null;
      }
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        fis = null;
      }
      if (channel2 != null) {
        try {
          channel2.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        channel2 = null;
      }
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        fos = null;
      }
    }
    return result;
  }
}
