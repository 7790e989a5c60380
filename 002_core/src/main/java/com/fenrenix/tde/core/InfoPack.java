/*
 * Carries a QSF file name together with a list of ElementSelectionObject entries, and can be
 * serialized.
 */
package com.fenrenix.tde.core;

import java.io.Serializable;
import java.util.ArrayList;

public class InfoPack implements Serializable
{

    private String QSFName;               // Name of QSF file (includes .qsf extension)
    private ArrayList infoList;

    public InfoPack()
    {
         QSFName = "";
         infoList = null;
    }


    /**
     * Makes a deep copy: each entry goes through the ElementSelectionObject copy constructor, so
     * edits to the copy leave the source untouched. The source list must be non-null and hold only
     * ElementSelectionObject values.
     */
    public InfoPack(InfoPack InObj)
    {
         this.QSFName = InObj.getQSFName();
         this.infoList = InObj.getInfoList();

         // Now create a new list
         ArrayList tmpList = new ArrayList();

         for (int i = 0; i < this.infoList.size(); i++)
         {
              ElementSelectionObject Obj = new ElementSelectionObject((ElementSelectionObject)this.infoList.get(i));
         
              tmpList.add(Obj);
         }

         this.infoList = null;
         this.infoList = tmpList;

    }

    public void setQSFName(String qName)
    {
         QSFName = qName;
    }

    /**
     * Keeps the given list itself, so later changes by the caller show here.
     */
    public void setInfoList(ArrayList aList)
    {
         infoList = aList;
    }

    public String getQSFName()
    {
         return QSFName;
    }

    public ArrayList getInfoList()
    {
         return infoList;
    }

}
