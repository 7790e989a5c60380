package org.eclipse.cobol.ui.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.cobol.ui.templates.COBOLTemplateManager;
import org.eclipse.cobol.ui.views.common.ViewsTreeModel;
import org.eclipse.jface.text.templates.Template;

/**
 * Holds the reserved word lists for each keyword set. The selection index chooses which set the
 * getters return.
 */
public class COBOLLanguageModel
{
  //----- Protected fields

  /** Index of the currently selected reserved word set. */
  protected int reservedWordSelection = 0;

  /** Names of the available reserved word sets. */
  protected String[] reservedWordSets =
  { COBOLKeywordAnsi85.getName(), COBOLKeywordAnsi74.getName() };

  /** Reserved words of each reserved word set. */
  protected String[][] reservedWordModel =
  { COBOLKeywordAnsi85.getReservedWords(), COBOLKeywordAnsi74.getReservedWords() };

  /** Figurative constants of each reserved word set. */
  protected String[][] figurativeConstantModel =
  { COBOLKeywordAnsi85.getFigurativeConstants(), COBOLKeywordAnsi74.getFigurativeConstants() };

  /** Special registers of each reserved word set. */
  protected String[][] specialRegistorModel =
  { COBOLKeywordAnsi85.getSpecialRegisters(), COBOLKeywordAnsi74.getSpecialRegisters() };

  //----- Public Methods

  //----- Name: getFigurativeConstants() -------------------------------------

  /**
   * Get list of FigurativeConstants to be used by Template Processor,
   * and Content Assist Annotation/Completion Processors
   * 
   * @return      The list of Figurative Constants as asarray of String.
   * 
   */

  public String[] getFigurativeConstants()
  {
    // reservedWordSelection is set only by setReservedSet, which keeps it within the sets.
    return figurativeConstantModel[reservedWordSelection];
  }

  //----- Name: getSpecialRegisters() ------------------------------------------

  /**
   * Get list of SpecialRegisters to be used by Template Processor,
   * and Content Assist Annotation/Completion Processors
   * 
   * @return      The list of Special Registers as a asarray of String.
   * 
   */

  public String[] getSpecialRegisters()
  {
    return specialRegistorModel[reservedWordSelection];
  }

  //----- Name: getReservedWords() -------------------------------------------

  /**
   * Get list of ReservedWords to be used by Template Processor,
   * and Content Assist Annotation/Completion Processors
   * 
   * @return      The list of ReservedWords as a asarray of String.
   * 
   */

  public String[] getReservedWords()
  {
    return (reservedWordModel[reservedWordSelection]);
  }

  //----- Name: getReservedSets() --------------------------------------------

  /**
   * Get list of ReservedSets
   * 
   * @return      The list of ReservedSets as a asarray of String.
   * 
   */

  public String[] getReservedSets()
  {
    return (reservedWordSets);
  }

  //----- Name: getCurrentReservedSet() --------------------------------------

  /**
   * Get current ReservedSet
   * 
   * @return      Currently selected reserved set name String.
   * 
   */

  public String getCurrentReservedSet()
  {
    return (reservedWordSets[reservedWordSelection]);
  }

  //----- Name: setReservedSet() ---------------------------------------------

  /**
   * Get a match on string passed, set globals and return true.
   * Return false if can't make match
   * 
   * @return      Boolean success flag.
   * 
   */

  public boolean setReservedSet(String reservedWordSet)
  {
    // A null or empty name falls back to set 0 and counts as a match.
    if (reservedWordSet == null || reservedWordSet.length() <= 0)
    {
      reservedWordSelection = 0;
      return (true);
    } /* endif */

    for (int i = 0; i < reservedWordSets.length; i++)
    {
      // Names must match exactly, including case. With no match, the current selection is kept and
      // false is returned.
      if (reservedWordSets[i].equals(reservedWordSet))
      {
        reservedWordSelection = i;
        return (true);
      } /* endif */
    } /* endfor */
    return (false);
  }

  //----- Name: getAllTemplates() --------------------------------------------------

  /**
   * Get all templates
   * 
   * @return	Array list of templates.
   * 
   */

  public ArrayList getAllTemplates()
  {
    return COBOLTemplateManager.getInstance().getAllTemplates();
  }

  //----- Name: getClassIDs() ------------------------------------------------

  /**
   * Get list of classIDs for Class Name Completion Template used in
   * Content Completion Processors
   * 
   * @return      The list of classIDs as a array of String.
   * 
   */

  public String[] getClassIDs(String projectPathString)
  {
    ViewsTreeModel model = ViewsTreeModel.getInstance();
    // The structure model is refreshed only when its root has no children, so an empty project
    // triggers a refresh on every call.
    if (model.getRoot().hasChildren() == false)
    {
        model.refreshStructuresView();
    }
    ArrayList classNames = model.getClassNames(projectPathString);
    // Returns a new array each call, sized to the list; an empty list gives an empty array.
    return (String[]) (classNames.toArray(new String[classNames.size()]));
  }

  //----- Name: getClassAndMethodIDs()
  // ------------------------------------------------

  /**
   * Get list of classIDs and MethodIDs for Method Name Completion Template used in
   * Content Completion Processors
   * 
   * @return      The list of classIDs AND MethodIDs as a HashMap  with String keys,
   * List<String> elements
   * 
   */

  public HashMap getClassAndMethodIDs(String projectPathString)
  {
    HashMap returnMap = null;

    ViewsTreeModel model = ViewsTreeModel.getInstance();
    if (model.getRoot().hasChildren() == false)
    {
        model.refreshStructuresView();
    }
    // The map may be null if the model gives no result; it is returned as is.
    returnMap = model.getClassAndMethodIDs(projectPathString);
    return (returnMap);
  }

  //----- Name: getProgramIDs() ----------------------------------------------

  /**
   * Get list of ProgramIDs used in PROGRAM-ID Completion
   * 
   * @return      The list of ProgramIDs as a array of String.
   * 
   */

  public String[] getProgramIDs(String projectPathString)
  {
    ViewsTreeModel model = ViewsTreeModel.getInstance();
    if (model.getRoot().hasChildren() == false) 
    {
        model.refreshStructuresView();
    }
    ArrayList programIds = model.getProgramIds(projectPathString);
	return (String[]) (programIds.toArray(new String[programIds.size()]));
  }

  //----- Name: getTemplateByName() ------------------------------------------

  public List<Template> getTemplateByName(String name)
  {
    return (COBOLTemplateManager.getInstance().getTemplateByName(name));
  }

}
