/*
 * Exposes the reserved words, figurative constants and special registers for COBOL editing through
 * four parallel arrays that share one selection index. Each array holds a single entry taken from
 * UCSCOBOLKeywords, so index 0 is the only set that can be chosen. Templates come from the
 * editor's shared template manager, not from these arrays.
 */
package com.fenrenix.UCSCOBOLProvider;

import java.util.ArrayList;

import org.eclipse.cobol.core.common.ICOBOLLanguageModel;
import org.eclipse.cobol.ui.templates.COBOLTemplateManager;

public class UCSCOBOLLanguageModel implements ICOBOLLanguageModel
{
 	/**
 	 * Index into all four arrays at once; setReservedSet is the only method that changes it.
 	 */
 	protected int reservedWordSelection = 0 ;
	protected String[] reservedWordSets = { UCSCOBOLKeywords.getName() };
	protected String[][] reservedWordModel = { UCSCOBOLKeywords.getReservedWords()  };
	protected String[][] figurativeConstantModel = { UCSCOBOLKeywords.getFigurativeConstants()   };
    protected String[][] specialRegistorModel = {UCSCOBOLKeywords.getSpecialRegisters() };
	
	@Override
	public String[] getFigurativeConstants() 
	{
		return figurativeConstantModel[ reservedWordSelection ];
	}

	@Override
	public String[] getSpecialRegisters() 
	{
		return specialRegistorModel[ reservedWordSelection];
	}

	@Override
	public String[] getReservedWords() 
	{
		return reservedWordModel[ reservedWordSelection];
	}

	@Override
	public String[] getReservedSets() 
	{		
		return reservedWordSets;
	}

	@Override
	public String getCurrentReservedSet() 
	{
		return reservedWordSets[ reservedWordSelection ];
	}

	/**
	 * Selects the named reserved word set; a null or empty name selects the first set.
	 */
	@Override
	public boolean setReservedSet(String setName) 
	{
		if( setName == null || setName.length() <= 0 )
		{
			reservedWordSelection = 0 ;
			return true ;
		}
		// Names are compared exactly with equals, so the match is case-sensitive; an unknown name
		// returns false and leaves the current selection as it was.
		for( int i = 0 ; i < reservedWordSets.length ; i++ )
		{
			if( reservedWordSets[ i ].equals( setName ))
			{
				reservedWordSelection = i ;
				return true ;
			}
		}
		return false ;
	}

	@Override
	public ArrayList getAllTemplates() 
	{
		// Returns the global template list, so it is the same whichever reserved set is selected.
		return COBOLTemplateManager.getInstance().getAllTemplates();
	}

}
