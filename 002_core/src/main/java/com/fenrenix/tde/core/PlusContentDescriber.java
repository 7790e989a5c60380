/*
 * Content describer that accepts any input as valid without reading it. It reports no supported
 * options, so it never adds properties to the content description.
 */
package com.fenrenix.tde.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.ITextContentDescriber;

public class PlusContentDescriber
  implements ITextContentDescriber
{
    public int describe(Reader reader, IContentDescription description)
  throws IOException
{
    return VALID;
}

public int describe(InputStream stream, IContentDescription description)
  throws IOException
{
    return VALID;
}

public QualifiedName[] getSupportedOptions()
{
    return null;
}
}
