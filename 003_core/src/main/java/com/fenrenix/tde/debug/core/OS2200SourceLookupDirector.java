package com.fenrenix.tde.debug.core;

import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

/**
 * Source lookup of OS 2200 debug sessions: stack frames are looked up by their source name.
 */
public class OS2200SourceLookupDirector extends AbstractSourceLookupDirector {

	/**
	 * The director calls this on setup; its one participant looks up every frame by source name.
	 */
	public void initializeParticipants() {
		addParticipants(new ISourceLookupParticipant[] { new OS2200SourceLookupParticipant() });
	}
}
