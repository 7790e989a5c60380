package com.fenrenix.tde.core;

import org.eclipse.core.resources.IProject;

/**
 * <p> Description: For this object - A BuildOutput object is created per unique
 * view ( there could be multiple views with same names as this is based on
 * unique project name.) There can be the following scenarios:<br/>
 * <br/>
 * 1) Only global calls were used in the build file and no view calls were used<br/>
 * 2) Only view call were used and no global calls were used.<br/>
 * 3) Global calls used followed by view calls used.<br/>
 * 4) View calls were made first and then global calls were made.<br/>
 */

public class BuildOutput {

	/* Output can be main - called inline from the build file.
	 * Breakpoint - Called when a breakpoint is reached */
	public static final int Main = 1;
	public static final int Brkpt = 2;

	String output;   // The output
	int outputType;  // MAIN or BRKPT
	String viewName; // The View name.
    IProject buildProject; //The Project for this build. 
    /** The project of the latest build, whose entries the summary view's Clear removes. */
    static IProject lastProject;

	/* The output split into lines, so that individual lines can be
	 * addressed by line number. */
	private String[] outputArray;
	
	
	public BuildOutput(String output, int outputType, String viewName,IProject buildProject)
	{
		StringBuffer modifiedOutput = null;
		
		//Sometime we might get null output.
		if (output != null) {
			//Modify the BASIC output to handle the issues of 
			//the END function. 
			String oP[] = output.split("\n");			
			modifiedOutput = new StringBuffer();
			for (int i=0;i<oP.length;i++) {
				// Only lines starting with "END " are touched; "END OF " lines keep a trailing
				// question mark.
				if ((oP[i].startsWith("END ")) &&
					(!oP[i].startsWith("END OF "))){
					// Trimming first makes the last character the real last one, so "END X? "
					// still loses its "?".
					oP[i] = oP[i].trim();
					char end = oP[i].charAt(oP[i].length()-1);
					//END statement that ends with a question mark
					//would not compile. Remove this.
					if (end == '?') {
					oP[i] = oP[i].substring(0,oP[i].length()-1);
					}
				}
				modifiedOutput.append(oP[i]+"\n");
			}
		}
		
		// Null input gives "", and outputArray then holds one empty element, not zero.
		this.output = (modifiedOutput != null) ? modifiedOutput.toString() : "";
		this.outputType = outputType;
		this.viewName = viewName;
		this.buildProject = buildProject;
		BuildOutput.lastProject = buildProject;
		// Split drops trailing empty strings, so the appended final newline adds no empty last
		// line.
		this.outputArray = this.output.split("\n");

	}
	public int getOutputType() {
		return outputType;
	}
	public String getViewName() {
		return viewName;
	}
	public String getOutput() {
		return output;
	}
	public String[] getOutputArray() {
		return outputArray;
	}
    
    public IProject getProject() {
        return buildProject;
    }

    public static String getProjectName()
    {
        // The project of the most recent construction; throws if none was set.
        return lastProject.getName();
    }
}
