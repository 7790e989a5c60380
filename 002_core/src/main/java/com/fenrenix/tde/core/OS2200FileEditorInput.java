/*
 * Editor input wrapping a file store that also carries what the OS2200 editors need: the host
 * account, the file share and its name, the character conversion, an encoding, an editor id and a
 * display name. The full constructor marks the input as an OS2200 file and derives the encoding
 * from the conversion setting, while the single-argument constructor leaves those fields at their
 * defaults. Path, location and tooltip come from the superclass URI, which is fixed at
 * construction; getFile follows fFile, which setfFile can replace, so the two may differ.
 */
package com.fenrenix.tde.core;

import com.fenrenix.tde.core.OS2200ProjectUpdate.Share;
import com.fenrenix.tde.core.characterset.OS2200CharSetPlugin;
import com.fenrenix.telnet.lib.hostaccount.LoginAccount;

import java.io.File;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.ide.FileStoreEditorInput;

public class OS2200FileEditorInput extends FileStoreEditorInput

{
    /**
     * Optional original and temporary stores stay null until their setters are called.
     */
    private String editorid = null;
    private IFileStore fFile = null;
    private String fileName = null;
    private LoginAccount conName = null;
    private boolean isOS2200File = false;
    // real file
    private IFileStore orginalFile;
    // temp file to work with
    private IFileStore tempFile = null;
    private Share fileShare = null;
    private String shareName = null;
    private String charConv = null;
    private String encoding = null;
    private boolean isDataFile = false;

    /**
     * A null charConv becomes "<NONE>", so the encoding test below never sees null; a charConv
     * equal to OS2200CharSetPlugin.JAPANESE in any letter case gives "LETSJ", anything else the
     * workspace default encoding.
     */
    public OS2200FileEditorInput(IFileStore file, LoginAccount conName,
                                 Share fileShare, String shareName, String charConv, String editorid,
                                 String fileName)
    {
        super(file);
        fFile = file;
        this.editorid = editorid;
        this.fileName = fileName;
        this.conName = conName;
        this.fileShare = fileShare;
        this.shareName = shareName;
        this.charConv = charConv;
        if (this.charConv == null)
        {
            this.charConv = "<NONE>";
        }
        if (this.charConv != null
                && this.charConv.equalsIgnoreCase(OS2200CharSetPlugin.JAPANESE))
        {
            encoding = "LETSJ";
        }
        else
        {
            encoding = ResourcesPlugin.getEncoding();
        }
        isOS2200File = true;

    }

    /**
     * Leaves isOS2200File false and encoding, share name, account and editor id null, with the
     * name taken from the store and the share set to unknown.
     */
    public OS2200FileEditorInput(IFileStore file)
    {
        super(file);
        this.fFile = file;
        this.fileName = file.getName();
        this.charConv = "<NONE>";
        this.fileShare = Share.unknown;

    }

    /**
     * This method determines whether the file is a data file or not.
     * 
     * @return Returns <code>true</code> if the file is a data file,
     *         otherwise it returns <code>false</code>
     */
    public boolean isDataFile()
    {
        return isDataFile;
    }

    /**
     * Sets whether the file is a data file or not.
     * 
     * @param isDataFile
     */
    public void setDataFile(boolean isDataFile)
    {
        this.isDataFile = isDataFile;
    }

    public boolean isOS2200File()
    {
        return isOS2200File;
    }

    public LoginAccount getHostAcc()
    {
        return conName;
    }

    public void setHostAcc(LoginAccount hostAcc)
    {
        this.conName = hostAcc;
    }

    public void setEditorid(String editorid)
    {
        this.editorid = editorid;
    }

    /**
     * The display name is always upper case, so "prog.txt" shows as "PROG.TXT", while getFileName
     * returns the name unchanged.
     */
    @Override
    public String getName()
    {
        return fileName.toUpperCase();
    }

    public String getFileName()
    {
        return fileName;
    }

    /**
     * The share name and share accessors are synchronized on this input, so a value set on one
     * thread is visible to others, though setting both is not one atomic step.
     */
    public synchronized final String getShareName()
    {
        return shareName;
    }

    public synchronized final void setShareName(String shareName)
    {
        this.shareName = shareName;
    }

    public synchronized final void setFileShare(Share share)
    {
        this.fileShare = share;
    }

    public synchronized final Share getFileShare()
    {
        return this.fileShare;
    }

    public void setfFile(IFileStore file)
    {
        this.fFile = file;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * Returns the file path as an IPath.
     * 
     * @return the file path
     */
    public IPath getPath()
    {
        // Built from the superclass URI, that is the store given to the constructor, not any store
        // set later with setfFile.
        return new Path(getURI().getPath());
    }

    public String getFileLocation()
    {
        return getURI().getPath();
    }

    /**
     * Unlike getPath, this follows fFile, so it reflects setfFile.
     */
    public File getFile()
    {
        return new File(fFile.toURI().getPath());
    }

    /**
     * Returns the editor id associated with this file.
     */
    public String getEditorid()
    {
        return editorid;
    }

    @Override
    public String getToolTipText()
    {
        return getPath().toOSString();
    }

    public IFileStore getfFile()
    {
        return fFile;
    }

    public IFileStore getOrginalFile()
    {
        return orginalFile;
    }

    public void setOrginalFile(IFileStore orginalFile)
    {
        this.orginalFile = orginalFile;
    }

    public IFileStore getTempFile()
    {
        return tempFile;
    }

    public void setTempFile(IFileStore tempFile)
    {
        this.tempFile = tempFile;
    }

    /**
     * @return the encoding
     */
    public String getEncoding()
    {
        return encoding;
    }

    /**
     * @param encoding
     *            the encoding to set
     */
    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }

    /**
     * @return the charConv
     */
    public String getCharConv()
    {
        return charConv;
    }

    /**
     * @param charConv
     *            the charConv to set
     */
    public void setCharConv(String charConv)
    {
        this.charConv = charConv;
    }
}
