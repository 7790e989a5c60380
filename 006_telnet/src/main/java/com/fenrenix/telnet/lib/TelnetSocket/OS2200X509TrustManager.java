/*
 * Accepts TLS server certificates either through a standard PKIX check against a key store or,
 * when that check fails, by asking the user in a certificate dialog. An accepted certificate is
 * added to the same key store, which is then written back to the given file path with the given
 * password. The constructor builds the PKIX delegate that every server check relies on.
 */
package com.fenrenix.telnet.lib.TelnetSocket;

import com.fenrenix.telnet.ui.CertDialog;
import com.fenrenix.telnet.ui.CertDialogData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class OS2200X509TrustManager implements X509TrustManager {
	X509TrustManager pkixTrustManager;
  
  private String storePath;
  
  private String storePassword;
  
  private KeyStore ks;
  
  /**
   * Uses the first X509TrustManager the PKIX factory yields for the key store, and throws if there
   * is none.
   */
  public OS2200X509TrustManager(KeyStore keyStore, String storePath, String storePassword) throws Exception {
    this.ks = keyStore;
    this.storePath = storePath;
    this.storePassword = storePassword;
    TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(
        "PKIX");
    tmFactory.init(this.ks);
    TrustManager[] tms = tmFactory.getTrustManagers();
    for (int i = 0; i < tms.length; i++) {
      if (tms[i] instanceof X509TrustManager) {
        this.pkixTrustManager = (X509TrustManager)tms[i];
        return;
      } 
    } 
    throw new Exception("Couldn't initialize");
  }
  
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
  
  }
  
  /**
   * A chain the PKIX delegate accepts returns without a prompt; otherwise only the leaf, chain[0],
   * is shown to the user.
   */
  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    X509Certificate leaf = chain[0];
    try {
      this.pkixTrustManager.checkServerTrusted(chain, authType);
    } catch (CertificateException e) {
      System.out.println(e.getLocalizedMessage());
      if (!checkCert(leaf))
        throw e; 
    } catch (RuntimeException ex) {
      // PKIX parameters reject a key store holding no trusted certificate, as with an empty store
      // on first use; that case also goes to the user, while other runtime failures propagate.
      if (ex.getCause() instanceof InvalidAlgorithmParameterException) {
        if (!checkCert(leaf))
          throw new CertificateException("Certificate Denied"); 
      } else {
        throw ex;
      } 
    } 
  }
  
  public X509Certificate[] getAcceptedIssuers() {
    return null;
  }
  
  /**
   * Returns true only when the user accepts in the dialog; any exception reaching here counts as a
   * refusal.
   */
  boolean checkCert(X509Certificate leaf) {
    byte[] localBytes = new byte[50];
    try {
      CertDialogData data = new CertDialogData();
      data.setCert(leaf);
      CertDialog dlg = new CertDialog();
      if(!dlg.show(data)) return false;
      storeNewCert(leaf);
      return true;
    } catch (Exception exc) {
      exc.printStackTrace();
      return false;
    } 
  }
  
  /**
   * Each accepted certificate goes under the same fixed alias, replacing the entry stored there;
   * write failures are only printed, leaving the certificate in memory alone.
   */
  void storeNewCert(X509Certificate leaf) throws KeyStoreException {
    this.ks.setCertificateEntry("rs02fe", leaf);
    char[] pw = this.storePassword.toCharArray();
    File outputStore = new File(this.storePath);
    try {
      FileOutputStream fos = new FileOutputStream(outputStore);
      this.ks.store(fos, pw);
      fos.close();
    } catch (FileNotFoundException e1) {
      e1.printStackTrace();
    } catch (NoSuchAlgorithmException e1) {
      e1.printStackTrace();
    } catch (CertificateException e1) {
      e1.printStackTrace();
    } catch (IOException e1) {
      e1.printStackTrace();
    } 
  }
}
