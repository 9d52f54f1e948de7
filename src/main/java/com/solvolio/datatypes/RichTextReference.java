/*
 * Rich text element carrying a data type reference and an optional list of field names, serialized
 * as the Reference XML element. The reference is written through RichTextSerializer and the fields
 * are joined with semicolons; reading reverses both, taking the field list from the serialization
 * cache. Copying and inheriting fill only fields that are still null, so values already set on
 * this element win.
 */
package com.solvolio.datatypes;

import com.solvolio.richtext.RichTextAttributeName;
import com.solvolio.richtext.RichTextAttributeReader;
import com.solvolio.richtext.RichTextAttributeWriter;
import com.solvolio.richtext.RichTextData;
import com.solvolio.richtext.RichTextElement;
import com.solvolio.richtext.RichTextSerializationCache;
import com.solvolio.richtext.RichTextSerializer;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.XmlWriteException;

import java.util.List;

@UsedByNative
public class RichTextReference extends RichTextData
{
	public IDataTypeReference reference;
	public List<String> referenceFields;

	@Override
	public void inheritFrom( RichTextElement elem )
	{
		// Values are inherited only from another RichTextReference; any other element goes
		// straight to the base class.
		RichTextReference reference = ( elem instanceof RichTextReference ) ? (RichTextReference) elem : null;
		if ( reference != null )
		{
			inheritReferenceProperties( reference, this );
		}

		super.inheritFrom( elem );
	}

	@Override
	protected void writeXmlAttributes( RichTextAttributeWriter writer, RichTextSerializer serializer )
			throws XmlWriteException
	{
		super.writeXmlAttributes( writer, serializer );
		
		writer.writeAttribute( RichTextAttributeName.Reference, RichTextSerializer.toString(reference) );

		// A null or empty field list writes no ReferenceFields attribute at all; fields a and b
		// are written as a;b.
		if( referenceFields != null && referenceFields.size() != 0 )
		{
    		writer.writeAttribute(
    				RichTextAttributeName.ReferenceFields, StringUtility.join( referenceFields, ";" ) );
		}
	}

	@Override
	protected void readXmlAttributes( RichTextAttributeReader reader, RichTextSerializer serializer,
			RichTextSerializationCache cache )
	{
		super.readXmlAttributes( reader, serializer, cache );

		reference = RichTextSerializer.toDataTypeReference(reader.getAttribute(RichTextAttributeName.Reference));
		referenceFields = cache.getFields( reader.getAttribute( RichTextAttributeName.ReferenceFields ) );
	}

	public RichTextReference()
	{
	}
	
	/**
	 * The copy shares the source's reference and field list objects rather than duplicating them.
	 */
	protected RichTextReference( RichTextReference elem )
	{
		super( elem );
		inheritReferenceProperties( elem, this );
	}

	@Override
	protected RichTextElement cloneCore()
	{
		return new RichTextReference( this );
	}
	
	private static void inheritReferenceProperties( RichTextReference from, RichTextReference to )
	{
		// Only null targets are filled, so a reference already set on the target is never
		// overwritten.
		if (to.reference == null)
		{
			to.reference = from.reference;
		}

		if (to.referenceFields == null)
		{
			to.referenceFields = from.referenceFields;
		}
	}

	@Override
	protected String xmlName()
	{
		return "Reference";
	}
}
