package com.fenrenix.tde.core;

/**
 * Orders by elementName ignoring case; if either name is null or the argument is another type, the
 * two compare as equal.
 */
public class ElementSelectionObject implements Comparable
{
    // ElementNativeName is only used on edit dialog. This is the name
    // at element time of the element in the database.  ElementName is
    // the file.ext name that we will connect up to this hosts share.
    //
    public String elementName;
    public String nativeName;
    public String linkName;
    public String elementType;
    public String ConvName;
    public boolean editOpen;
    public boolean notLinkedYet;
      
    public ElementSelectionObject(String eName, String lName, String eType)
    {
        // Every String argument is copied with new String, so a null argument throws
        // NullPointerException here.
        this.elementName = new String(eName);
        this.linkName = new String(lName);
        this.elementType = new String(eType);
        // "<NONE>" marks that no conversion name was given.
        this.ConvName = new String("<NONE>");
        this.editOpen = false;
        this.notLinkedYet = false;
        
        // This constructor is flawed and should not be used.
        // We specify that ElementName and NativeName are the same and hope for the best
        this.nativeName = new String(eName);
    }

    public ElementSelectionObject(String eName, String lName, String eType, String nName)
    {
        this.elementName = new String(eName);
        this.linkName = new String(lName);
        this.elementType = new String(eType);
        this.ConvName = new String("<NONE>");
        this.editOpen = false;
        this.notLinkedYet = false;
        
        this.nativeName = new String(nName);
    }

    public ElementSelectionObject(String eName, String lName, String eType, String nName, String cName)
    {
        this.elementName = new String(eName);
        this.linkName = new String(lName);
        this.elementType = new String(eType);
        this.ConvName = new String(cName);
        this.editOpen = false;
        this.notLinkedYet = false;
        
        this.nativeName = new String(nName);
    }

    /**
     * Copy constructor: every String field is copied, so a null field in Obj throws
     * NullPointerException.
     */
    public ElementSelectionObject(ElementSelectionObject Obj)
    {
        this.elementName = new String(Obj.elementName);
        this.linkName = new String(Obj.linkName);
        this.elementType = new String(Obj.elementType);
        this.ConvName = new String(Obj.ConvName);
        this.editOpen = Obj.editOpen;
        this.notLinkedYet = Obj.notLinkedYet;
        
        this.nativeName = new String(Obj.nativeName);
    } 
    
	public int compareTo(Object obj)
	{
		if ((obj instanceof ElementSelectionObject) 
				&&
			(((ElementSelectionObject)obj).elementName != null) 
				&& 
			(this.elementName != null))
		{
			return this.elementName.compareToIgnoreCase(((ElementSelectionObject)obj).elementName);
		}
		// Returning 0 for a null name or another type treats such entries as equal to everything,
		// so sort order around them is not consistent.
		return 0;
	}    


}
