package com.solvolio.richtext;

import android.util.Log;
import android.util.Xml;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.XmlReadException;
import com.solvolio.utility.XmlUtility;
import com.solvolio.utility.XmlWriteException;
import com.solvolio.utility.android.ApplicationUtility;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 *  Serializes a rich text element list to or from XML.
 */
public class RichTextSerializer implements Cloneable
{
    /**
     *  Controls how a serializer handles rich text elements it doesn't support.
     */
    public enum RichTextUnsupportedWriteBehavior
    {
        Demote, ///< The element is serialized using its most-derived supported super class.
        Throw,  ///< An exception is thrown.
        Write   ///< The element is written as is.
    }

    /**
     *  Controls how a serializer handles rich text elements it doesn't support.
     */
    enum RichTextUnsupportedReadBehavior
    {
        Throw, ///< An exception is thrown.
        Skip   ///< The element is skipped; no error is thrown.
    }

    public static final class OutputInfo
    {
        public boolean hasUnsupportedRichText;
    }
    /**
     *  An empty serializer instance.
     *  @private
     */
    static final RichTextSerializer s_serializerEmpty = new RichTextSerializer();

    /**
     *  The default rich text serializer instance.
     *  @private
     */
    static final RichTextSerializer s_serializerDefault;

    static {
        // Locks the empty instance so no element can be added to it. The default instance below is
        // filled first and locked last, because addElement throws once m_bIsReadOnly is true.
        s_serializerEmpty.m_bIsReadOnly = true;
        s_serializerDefault = new RichTextSerializer();
        // Each element is registered under its internalXmlName(). That name decides which XML tag
        // maps to which prototype when reading and whether an element counts as supported when
        // writing.
        s_serializerDefault.addElement(new RichTextAlternate());
        s_serializerDefault.addElement(new RichTextField());
        s_serializerDefault.addElement(new RichTextInterlinearLine());
        s_serializerDefault.addElement(new RichTextInterlinearRun());
        s_serializerDefault.addElement(new RichTextLink());
        s_serializerDefault.addElement(new RichTextList());
        s_serializerDefault.addElement(new RichTextListItem());
        s_serializerDefault.addElement(new RichTextParagraph());
        s_serializerDefault.addElement(new RichTextParallel());
        s_serializerDefault.addElement(new RichTextRun());
        s_serializerDefault.addElement(new RichTextSection());
        s_serializerDefault.addElement(new RichTextSpan());
        s_serializerDefault.addElement(new RichTextTab());
        s_serializerDefault.addElement(new RichTextData());
        s_serializerDefault.addElement(new RichTextTable());
        s_serializerDefault.addElement(new RichTextTableRow());
        s_serializerDefault.addElement(new RichTextTableCell());
        s_serializerDefault.addElement(new RichTextUriLink());
        s_serializerDefault.addElement(new RichTextUriMedia());
        s_serializerDefault.m_bIsReadOnly = true;
    }

    /**
     *  Logging tag.
     *  @private
     */
    static final String TAG = RichTextSerializer.class.getName();

    /**
     *  The default behavior for unsupported write-to-XML operations.
     *  @private
     */
    static final RichTextSerializer.RichTextUnsupportedWriteBehavior c_defaultUnsupportedWriteBehavior =
            RichTextSerializer.RichTextUnsupportedWriteBehavior.Write;

    /**
     *  The default behavior for unsupported read-from-XML operations.
     *  @private
     */
    static final RichTextSerializer.RichTextUnsupportedReadBehavior c_defaultUnsupportedReadBehavior =
            RichTextSerializer.RichTextUnsupportedReadBehavior.Skip;

    /**
     *  Gets the default rich text serializer.
     *  @return A default rich text serializer.
     */
    public static RichTextSerializer defaultInstance()
    {
        return s_serializerDefault;
    }

    /**
     * Making an instance read-only cannot be undone. Calling this on an instance that is already
     * read-only throws IllegalStateException.
     */
    public void setReadOnly()
    {
        verifyNotReadOnly();
        m_bIsReadOnly = true;
    }

    public void setValidates(boolean value)
    {
        verifyNotReadOnly();
        m_bValidates = value;
    }

    /**
     * The element is stored as a prototype keyed by its XML name, so a second element with the
     * same name replaces the first. Reading clones this prototype, so the registered instance is
     * never filled with parsed state.
     */
    public void addElement(RichTextElement elem)
    {
        verifyNotReadOnly();
        m_dictElements.put(elem.internalXmlName(), elem);
    }

    public String writeRichTextToXml(List<RichTextElement> listRichText)
    {
        return writeRichTextToXml(listRichText, s_serializerDefault.c_defaultUnsupportedWriteBehavior);
    }

    /**
     *  Serializes the given rich text element list into the given XML serializer.
     *  @param listRichText The rich text to be serialized.
     *  @param xmlSerializer The XML serializer to use.
     *  @param unsupportedWriteBehavior The behavior for writing unsupported elements.
     */
    public void writeRichTextToXml(
            List<RichTextElement> listRichText,
            XmlSerializer xmlSerializer,
            RichTextSerializer.RichTextUnsupportedWriteBehavior unsupportedWriteBehavior)
            throws IOException, XmlWriteException
    {
        // A fresh validator is created for each call when validation is on, so no validation state
        // carries over between lists.
        RichTextValidator validator = m_bValidates ? new RichTextValidator() : null;
        // Holds the start elements written but not yet closed. Each end element closes the most
        // recent one, which keeps the XML tags properly nested.
        Stack<RichTextElement> stackStartElements = new Stack<>();
        for (RichTextElement elem : listRichText) {
            if (validator != null) {
                elem.accept(validator);
            }
            String strXmlName;
            // An end element carries no name of its own; the tag it closes comes from the stack.
            // An end element with nothing open is logged and dropped rather than writing an
            // unbalanced tag.
            if (elem.isEnd()) {
                if (!stackStartElements.isEmpty()) {
                    strXmlName = stackStartElements.pop().internalXmlName();
                    xmlSerializer.endTag(/*namespace*/ "", strXmlName);
                } else {
                    Log.w(TAG, "Encountered rich text end element with no current open element: continuing on ...");
                }
            } else {
                // In Write mode the support check is skipped entirely, and every element is
                // written under its own name.
                if (unsupportedWriteBehavior != RichTextSerializer.RichTextUnsupportedWriteBehavior.Write) {
                    RichTextElement elemPromoted = null;
                    if (!m_dictElements.containsKey(elem.internalXmlName())) {
                        if (unsupportedWriteBehavior == RichTextSerializer.RichTextUnsupportedWriteBehavior.Demote) {
                            // Walk up the class hierarchy to the nearest concrete super class this serializer supports.
                            Class<?> klass = elem.getClass();
                            // Climbs the superclass chain until a non-abstract class whose XML
                            // name this serializer supports is found. The climb stops at
                            // RichTextElement or null, so the base class itself is never chosen. A
                            // class that cannot be instantiated reflectively is skipped like an
                            // unsupported one.
                            while (true) {
                                klass = klass.getSuperclass();
                                if (klass == null || klass == RichTextElement.class) {
                                    break;
                                }

                                int modifiers = klass.getModifiers();
                                if (Modifier.isAbstract(modifiers)) {
                                    continue;
                                }
                                try {
                                    elemPromoted = (RichTextElement)klass.newInstance();
                                } catch (InstantiationException | IllegalAccessException e) {
                                    elemPromoted = null;
                                }
                                if (elemPromoted != null && m_dictElements.containsKey(elemPromoted.internalXmlName())) {
                                    break;
                                } else {
                                    elemPromoted = null;
                                }
                            }
                        }
                        // Throw mode always lands here for an unsupported element. Demote lands
                        // here too when no supported ancestor exists. The element is then copied
                        // into the promoted instance so its state is written under the ancestor's
                        // tag.
                        if (elemPromoted != null) {
                            elemPromoted.inheritFrom(elem);
                            elem = elemPromoted;
                        } else {
                            throw new IllegalArgumentException(
                                    "Serializer does not support element: " + elem.internalXmlName());
                        }
                    }
                }

                String elementName = elem.internalXmlName();
                xmlSerializer.startTag(/*namespace*/ "", elementName);
                elem.internalWriteXml(xmlSerializer, this);
                // Non-start elements are closed at once. Start elements stay open until a later
                // end element pops them.
                if (!elem.isStart()) {
                    xmlSerializer.endTag(/*namespace*/ "", elementName);
                } else {
                    stackStartElements.push(elem);
                }
            }
        }

        // Start elements still on the stack at the end of the list are not closed here.
        if (validator != null) {
            validator.close();
        }
    }

    /**
     *  Serializes the given rich text element list into an XML string.
     *  @param listRichText The rich text to be serialized.
     *  @param unsupportedWriteBehavior The behavior for writing unsupported elements.
     *  @return A string containing the serialized rich text.
     */
    public String writeRichTextToXml(
        List<RichTextElement> listRichText, RichTextUnsupportedWriteBehavior unsupportedWriteBehavior)
    {
        // Any exception during writing is logged and turned into a null result. This includes the
        // IllegalArgumentException raised for unsupported elements, so callers see null rather
        // than an exception.
        String strXml;
        StringWriter stringWriter = new StringWriter();
        XmlSerializer xmlSerializer = Xml.newSerializer();
        try {
            xmlSerializer.setOutput(stringWriter);
            writeRichTextToXml(listRichText, xmlSerializer, unsupportedWriteBehavior);
            xmlSerializer.flush();
            stringWriter.flush();
            strXml = stringWriter.toString();
        } catch (Exception e) {
            Log.e(TAG, "Failed to serialize rich text to XML with error: '" + e.getMessage() + "'.");
            strXml = null;
        }
        return strXml;
    }

    /**
     * Uses Skip for unknown elements; outputInfo, if not null, is flagged when something is
     * skipped.
     */
    public List<RichTextElement> readRichTextFromXml(String strXml, OutputInfo outputInfo) throws XmlReadException {
        return readRichTextFromXml(strXml, c_defaultUnsupportedReadBehavior, outputInfo);
    }

    public List<RichTextElement> readRichTextFromXml(String strXml,
            RichTextUnsupportedReadBehavior unsupportedReadBehavior, OutputInfo outputInfo) throws XmlReadException
    {
        // Parsing starts at the document's first event. The core loop walks the whole document
        // until END_DOCUMENT or an unmatched end tag.
        StringReader reader = new StringReader(strXml);
        try {
            RichTextSerializationCache cache = new RichTextSerializationCache();
            XmlPullParser xmlHelper = Xml.newPullParser();
            xmlHelper.setInput(reader);
            return readRichTextFromXmlCore(xmlHelper, cache, unsupportedReadBehavior, outputInfo);
        } catch (XmlPullParserException e) {
            throw new XmlReadException(e);
        } finally {
            reader.close();
        }
    }

    /**
     * Parse rich text xml fragment which is a sequence of rich text elements but which is not enclosed in a
     * RichText element
     */
    public List<RichTextElement> readRichTextFromXmlFragment(String fragment, OutputInfo outputInfo) {
        return readRichTextFromXmlFragment(fragment, c_defaultUnsupportedReadBehavior, outputInfo);
    }

    public List<RichTextElement> readRichTextFromXmlFragment(String fragment,
            RichTextUnsupportedReadBehavior unsupportedReadBehavior, OutputInfo outputInfo) {
        // Wraps the fragment so the parser sees a single root. Only the root's children are turned
        // into elements, so the wrapper tag itself is never looked up.
        fragment = "<RichText>" + fragment + "</RichText>";
        return readRichTextFromXmlChildren(fragment, unsupportedReadBehavior, outputInfo);
    }

    /**
     * Parse the children of the root element of the given xml string.
     * @return the elements read, or an empty list if the xml can't be parsed or has no root element
     */
    public List<RichTextElement> readRichTextFromXmlChildren(String fragment,
            RichTextUnsupportedReadBehavior unsupportedReadBehavior, OutputInfo outputInfo)
    {
        StringReader reader = new StringReader(fragment);
        try {
            XmlPullParser xmlHelper = Xml.newPullParser();
            xmlHelper.setInput(reader);

            // If no start tag is found, nothing is parsed and an empty list is returned. Parse
            // errors also end in an empty list.
            if (XmlUtility.nextElementTag(xmlHelper) == XmlPullParser.START_TAG)
                return readRichTextFromXmlChildren(xmlHelper, unsupportedReadBehavior, outputInfo);
        } catch (XmlPullParserException | XmlReadException e) {
            // failure to parse returns an empty text list
            Log.e(TAG, "Error parsing xml from string", e);
        } finally {
            reader.close();
        }
        return new ArrayList<>();
    }

    /**
     * Parse rich text xml starting at the current position.
     * @param xml starts parsing from current location
     */
    public List<RichTextElement> readRichTextFromXmlChildren(XmlPullParser xml, OutputInfo outputInfo)
            throws XmlReadException
    {
        return readRichTextFromXmlChildren(xml, c_defaultUnsupportedReadBehavior, outputInfo);
    }

    /**
     * Every direct child start tag is read by the core loop, and the results are concatenated in
     * document order. One cache is shared across all children.
     */
    public List<RichTextElement> readRichTextFromXmlChildren(final XmlPullParser xml,
            final RichTextUnsupportedReadBehavior unsupportedReadBehavior, final OutputInfo outputInfo)
            throws XmlReadException
    {
        final RichTextSerializationCache cache = new RichTextSerializationCache();
        final List<RichTextElement> result = new ArrayList<>();
        XmlUtility.forEachChildStartTag(xml, new XmlPullParserRunnable() {
            @Override
            public void run() throws XmlReadException {
                result.addAll(readRichTextFromXmlCore(xml, cache, unsupportedReadBehavior, outputInfo));
            }
        });
        return result;
    }

    /**
     *  Gets a clone of this instance.
     *  @return A clone of this instance.  Future modifications to this instance will not affect the clone.
     */
    @Override
    public RichTextSerializer clone()
    {
        // Copies the element map and the validation flag but not the read-only flag. A clone of
        // the read-only default instance can therefore be extended.
        return new RichTextSerializer(this);
    }

    /**
     *  Converts a Boolean wrapped native value to its string representation.
     *  @param bValue The wrapped native value to convert.
     *  @return A string representation of \a bValue, or null if it is itself null.
     */
    public static String toString(Boolean bValue)
    {
        return (bValue != null) ? String.valueOf(bValue.booleanValue()) : null;
    }

    /**
     *  Converts a Boolean string representation to its wrapped native value.
     *  @param strValue The string representation to convert.
     *  @return The wrapped native value \a strValue represents, or null if it is itself null.
     */
    public static Boolean toBoolean(String strValue)
    {
        return (strValue != null) ? Boolean.valueOf(strValue) : null;
    }

    /**
     *  Converts a wrapped unsigned int native value to its big-endian, hexadecimal string representation.
     *  @param nValue The wrapped native value to convert.
     *  @return A big-endian, hexadecimal string representation of \a nValue, or null if it is itself null.
     */
    public static String toHexString(Integer nValue)
    {
        return (nValue != null) ? Integer.toHexString(nValue.intValue()) : null;
    }

    /**
     *  Converts a big-endian, hexadecimal string representation to its wrapped unsigned int native value.
     *  @param strValue The big-endian, hexadecimal string representation to convert.
     *  @return The wrapped unsigned int native value \a strValue represents, or null if it is itself null.
     */
    public static Integer toInt32FromHexString(String strValue)
    {
        // Parses as a Long so hex values above 7fffffff are accepted, then narrows to int. For
        // example, "ffffffff" gives 4294967295L, which becomes -1. This matches toHexString(-1),
        // which is "ffffffff".
        return (strValue != null) ? Long.valueOf(strValue, 0x10).intValue() : null;
    }

    /**
     *  Converts a wrapped native int value to its decimal string representation, using the native type's maximum
     *  precision.
     *  @param nValue The wrapped native value to convert.
     *  @return A decimal string representation of \a nValue.
     */
    public static String toString(Integer nValue)
    {
        return (nValue != null) ? String.valueOf(nValue.intValue()) : null;
    }

    /**
     *  Converts a decimal string representation to its wrapped native int value.
     *  @param strValue The decimal string representation to convert.
     *  @return The wrapped native int value \a strValue represents, or null if it is itself null.
     */
    public static Integer toInt32(String strValue)
    {
        // Integer.valueOf throws NumberFormatException for non-decimal or out-of-range text.
        return (strValue != null) ? Integer.valueOf(strValue) : null;
    }

    /**
     *  Converts a wrapped native double value to its decimal string representation, using the native type's maximum
     *  precision.
     *  @param fValue The wrapped native value to convert.
     *  @return A decimal string representation of \a fValue.
     */
    public static String toString(Double fValue)
    {
        return (fValue != null) ? String.valueOf(fValue.doubleValue()) : null;
    }

    /**
     *  Converts a decimal string representation to its wrapped native double value.
     *  @param strValue The decimal string representation to convert.
     *  @return The wrapped native double value \a strValue represents, or null if it is itself null.
     */
    public static Double toDouble(String strValue)
    {
        Double fValue;
        if (strValue != null) {
            // "0" and "0.0" map straight to 0.0. Any other text goes through Double.valueOf, which
            // throws NumberFormatException if it is not a number.
            if (!strValue.equals("0") && !strValue.equals("0.0")) {
                fValue = Double.valueOf(strValue);
            } else {
                fValue = 0.0;
            }
        } else {
            fValue = null;
        }
        return fValue;
    }

    /**
     *  Converts a RichTextAlignment native value to its string representation.
     *  @param alignment The native value to convert.
     *  @return A string representation of \a alignment, or null if it is itself null.
     */
    public static String toString(RichTextAlignment alignment)
    {
        return (alignment != null) ? alignment.name() : null;
    }

    /**
     *  Converts a string representation to its RichTextAlignment native value.
     *  @param strValue The string representation to convert.
     *  @return The native value \a strValue represents, or null if it is itself null.
     *  @throws IllegalArgumentException The string representation doesn't represent a valid value.
     */
    public static RichTextAlignment toAlignment(String strValue)
    {
        RichTextAlignment alignment;
        if (strValue == null) {
            alignment = null;
        } else if (strValue.equals(RichTextAlignment.Left.name())) {
            alignment = RichTextAlignment.Left;
        } else if (strValue.equals(RichTextAlignment.Right.name())) {
            alignment = RichTextAlignment.Right;
        } else if (strValue.equals(RichTextAlignment.Center.name())) {
            alignment = RichTextAlignment.Center;
        } else if (strValue.equals(RichTextAlignment.Justify.name())) {
            alignment = RichTextAlignment.Justify;
        } else {
            throw new IllegalArgumentException("Invalid alignment: " + strValue);
        }
        return alignment;
    }

    /**
     *  Converts a RichTextFlowDirection native value to its string representation.
     *  @param flowDirection The native value to convert.
     *  @return A string representation of \a flowDirection, or null if it is itself null.
     */
    public static String toString(RichTextFlowDirection flowDirection)
    {
        return (flowDirection != null) ? flowDirection.name() : null;
    }

    /**
     *  Converts a string representation to its RichTextFlowDirection native value.
     *  @param strValue The string representation to convert.
     *  @return The native value \a strValue represents, or null if it is itself null.
     *  @throws IllegalArgumentException The string representation doesn't represent a valid value.
     */
    public static RichTextFlowDirection toFlowDirection(String strValue)
    {
        RichTextFlowDirection flowDirection;
        if (strValue == null) {
            flowDirection = null;
        } else if (strValue.equals(RichTextFlowDirection.LeftToRight.name())) {
            flowDirection = RichTextFlowDirection.LeftToRight;
        } else if (strValue.equals(RichTextFlowDirection.RightToLeft.name())) {
            flowDirection = RichTextFlowDirection.RightToLeft;
        } else {
            throw new IllegalArgumentException("Invalid alignment: " + strValue);
        }
        return flowDirection;
    }

    /**
     *  Converts a RichTextListKind native value to its string representation.
     *  @param kind The native value to convert.
     *  @return A string representation of \a kind, or null if it is itself null.
     */
    public static String toString(RichTextListKind kind)
    {
        return (kind != null) ? kind.name() : null;
    }

    /**
     *  Converts a string representation to its RichTextListKind native value.
     *  @param listKind The string representation to convert.
     *  @return The native value \a listKind represents, or null if it is itself null.
     *  @throws IllegalArgumentException The string representation doesn't represent a valid value.
     */
    public static RichTextListKind toListKind(String listKind)
    {
        RichTextListKind kind;
        if (listKind == null) {
            kind = null;
        } else if (listKind.equals(RichTextListKind.Disc.name())) {
            kind = RichTextListKind.Disc;
        } else if (listKind.equals(RichTextListKind.Decimal.name())) {
            kind = RichTextListKind.Decimal;
        } else {
            throw new IllegalArgumentException("Invalid listKind: " + listKind);
        }
        return kind;
    }

    /**
     *  Converts a RichTextTabKind native value to its string representation.
     *  @param tabKind The native value to convert.
     *  @return A string representation of \a tabKind, or null if it is itself null.
     */
    public static String toString(RichTextTabKind tabKind)
    {
        return (tabKind != null) ? tabKind.name() : null;
    }

    /**
     *  Converts a string representation to its RichTextTabKind native value.
     *  @param strValue The string representation to convert.
     *  @return The native value \a strValue represents, or null if it is itself null.
     *  @throws IllegalArgumentException The string representation doesn't represent a valid value.
     */
    public static RichTextTabKind toTabKind(String strValue)
    {
        RichTextTabKind kind;
        if (strValue == null) {
            kind = null;
        } else if (strValue.equals(RichTextTabKind.Left.name())) {
            kind = RichTextTabKind.Left;
        } else if (strValue.equals(RichTextTabKind.Center.name())) {
            kind = RichTextTabKind.Center;
        } else if (strValue.equals(RichTextTabKind.Right.name())) {
            kind = RichTextTabKind.Right;
        } else if (strValue.equals(RichTextTabKind.Decimal.name())) {
            kind = RichTextTabKind.Decimal;
        } else if (strValue.equals(RichTextTabKind.Synchronized.name())) {
            kind = RichTextTabKind.Synchronized;
        } else if (strValue.equals(RichTextTabKind.FlushRight.name())) {
            kind = RichTextTabKind.FlushRight;
        } else {
            throw new IllegalArgumentException("Invalid tabKind: " + strValue);
        }
        return kind;
    }

    /**
     *  Converts a RichTextFloat native value to its string representation.
     *  @param floatState The native value to convert.
     *  @return A string representation of \a floatState, or null if it is itself null.
     */
    public static String toString(RichTextFloat floatState)
    {
        return (floatState != null) ? floatState.name() : null;
    }

    /**
     *  Converts a string representation to its RichTextFloat native value.
     *  @param strValue The string representation to convert.
     *  @return The native value \a strValue represents, or null if it is itself null.
     *  @throws IllegalArgumentException The string representation doesn't represent a valid value.
     */
    public static RichTextFloat toFloat(String strValue)
    {
        // Unlike the other enum readers, this relies on Enum.valueOf, which throws
        // IllegalArgumentException for an unknown name.
        return (strValue != null) ? RichTextFloat.valueOf(strValue) : null;
    }

    /**
     *  Converts a RichTextFontVariant native value to its string representation.
     *  @param fontVariant The native value to convert.
     *  @return A string representation of \a fontVariant, or null if it is itself null.
     */
    public static String toString(RichTextFontVariant fontVariant)
    {
        return (fontVariant != null) ? fontVariant.name() : null;
    }

    /**
     *  Converts a string representation to its RichTextFontVariant native value.
     *  @param strValue The string representation to convert.
     *  @return The native value \a strValue represents, or null if it is itself null.
     *  @throws IllegalArgumentException The string representation doesn't represent a valid value.
     */
    public static RichTextFontVariant toFontVariant(String strValue)
    {
        RichTextFontVariant fontVariant;
        if (strValue == null) {
            fontVariant = null;
        } else if (strValue.equals(RichTextFontVariant.Subscript.name())) {
            fontVariant = RichTextFontVariant.Subscript;
        } else if (strValue.equals(RichTextFontVariant.Superscript.name())) {
            fontVariant = RichTextFontVariant.Superscript;
        } else if (strValue.equals(RichTextFontVariant.Normal.name())) {
            fontVariant = RichTextFontVariant.Normal;
        } else {
            throw new IllegalArgumentException("Invalid font variant: " + strValue);
        }
        return fontVariant;
    }

    /**
     *  Converts a RichTextFrameThickness native value to its string representation.
     *  @param borderThickness The native value to convert.
     *  @return A string representation of \a borderThickness, or null if it is itself null.
     */
    public static String toString(RichTextFrameThickness borderThickness)
    {
        // Order is left, top, right, bottom, joined by commas. For example, left 1, top 2, right 0
        // and bottom 3 give "1.0,2.0,0.0,3.0". toThickness reads the parts back in the same order.
        return (borderThickness != null)
            ? StringUtility.join(
                    Arrays.asList(
                        toString(borderThickness.left),
                        toString(borderThickness.top),
                        toString(borderThickness.right),
                        toString(borderThickness.bottom)),
                    ",")
            : null;
    }

    /**
     *  Converts a string representation to its RichTextFrameThickness native value.
     *  @param strValue The string representation to convert.
     *  @return The native value \a strValue represents, or null if it is itself null.
     */
    public static RichTextFrameThickness toThickness(String strValue)
    {
        RichTextFrameThickness borderThickness;
        if (strValue != null) {
            // Only the exact text "0,0,0,0" maps to the shared empty value. Other text needs at
            // least four comma-separated parts; fewer throws ArrayIndexOutOfBoundsException.
            if (strValue.equals("0,0,0,0")) {
                borderThickness = RichTextFrameThickness.empty;
            } else {
                String[] parts = strValue.split(",");

                borderThickness = new RichTextFrameThickness(
                        RichTextSerializer.toDouble(parts[0]),
                        RichTextSerializer.toDouble(parts[1]),
                        RichTextSerializer.toDouble(parts[2]),
                        RichTextSerializer.toDouble(parts[3]));
            }
        } else {
            borderThickness = null;
        }
        return borderThickness;
    }

    /**
     * Converts a data type reference to its string representation.
     */
    public static String toString(IDataTypeReference reference)
    {
        return (reference != null) ? reference.saveToString() : null;
    }

    /**
     * Converts the string representation of a data type reference to its object representation.
     */
    public static IDataTypeReference toDataTypeReference(String strValue)
    {
        if (strValue != null) {
            // The text is resolved through the application's data type manager, and whatever
            // tryLoadReference returns is passed through.
            return LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
                    .tryLoadReference(strValue);
        } else {
            return null;
        }
    }

    /**
     *  Constructs an instance of this class.
     */
    private RichTextSerializer()
    {
        m_dictElements = new HashMap<>();
    }

    /**
     *  Constructs an instance of this class initialized from the given instance.
     */
    private RichTextSerializer(RichTextSerializer other)
    {
        // The map is copied, so adding elements to either instance does not affect the other. The
        // element prototypes themselves are shared.
        m_dictElements = new HashMap<>(other.m_dictElements);
        m_bValidates = other.m_bValidates;
    }

    /**
     *  Throws an exception if the instance is read-only.
     */
    private void verifyNotReadOnly()
    {
        if (m_bIsReadOnly) {
            throw new IllegalStateException("Read-only");
        }
    }

    /**
     *  Core function for reading rich text from XML.
     *  @param xmlRdr The XML reader.
     *  @param cache The cache containing persistable rich text values previously read.
     *  @param unsupportedReadBehavior The behavior for reading unsupported elements.
     *  @param outputInfo If not null, records whether unsupported content was skipped.
     *  @return The rich text element list read from the XML.
     */
    private List<RichTextElement> readRichTextFromXmlCore(
            XmlPullParser xmlRdr,
            RichTextSerializationCache cache,
            RichTextSerializer.RichTextUnsupportedReadBehavior unsupportedReadBehavior,
            OutputInfo outputInfo)
            throws XmlReadException
    {
        if (xmlRdr == null) {
            throw new IllegalArgumentException("reader");
        }

        RichTextValidator validator = m_bValidates ? new RichTextValidator() : null;
        List<RichTextElement> listRichText = new ArrayList<>();
        try {
            // nBlocks counts non-empty tags opened within this call. An END_TAG that drives it
            // below zero belongs to the caller's enclosing element and ends the loop, leaving the
            // parser on that tag.
            int nBlocks = 0;
            int type;
            // Each pass handles the parser's current event. A "break" out of the switch
            // re-examines the event the parser now sits on; bExitLoop is set only on END_DOCUMENT
            // or an unmatched end tag.
            for (boolean bExitLoop = false; !bExitLoop; ) {
                type = xmlRdr.getEventType();
                switch(type) {
                    case XmlPullParser.START_TAG:
                        String strXmlName = xmlRdr.getName();
                        RichTextElement elemStart = m_dictElements.get(strXmlName);
                        if (elemStart != null) {
                            // Both flags are captured before the attributes are read.
                            boolean bTagWasEmpty = xmlRdr.isEmptyElementTag();
                            boolean bIsStart = elemStart.isStart();

                            RichTextElement elemRichText = elemStart.clone();
                            elemRichText.internalReadXmlAttributes(
                                    new RichTextAttributeReader(xmlRdr, outputInfo), this, cache);
                            if (bTagWasEmpty) {
                                if (validator != null) {
                                    elemRichText.accept(validator);
                                }
                                listRichText.add(elemRichText);
                                // An empty start-type tag such as <Span/> still yields a start
                                // element followed by an end element, so the list stays balanced.
                                if (bIsStart) {
                                    elemRichText = RichTextEndElement.instance;
                                    if (validator != null) {
                                        elemRichText.accept(validator);
                                    }
                                    listRichText.add(elemRichText);
                                }

                                // Step over the empty tag's end tag, then on to the next tag.
                                XmlUtility.nextElementTag(xmlRdr);
                                type = XmlUtility.nextElementTag(xmlRdr);
                                if (type != XmlPullParser.END_DOCUMENT) {
                                    break;
                                }
                            } else {
                                // For a start element, nBlocks stays raised and the loop continues
                                // on the element's children; its END_TAG later emits the end
                                // element. Non-start elements read their own content and are
                                // balanced right away.
                                nBlocks++;
                                XmlUtility.nextElementTag(xmlRdr);
                                elemRichText.internalReadXmlContent(xmlRdr, this);
                                if (validator != null) {
                                    elemRichText.accept(validator);
                                }
                                listRichText.add(elemRichText);
                                if (bIsStart) {
                                    break;
                                }

                                nBlocks--;
                                // Moves past the non-start element's own end tag.
                                type = XmlUtility.nextElementTag(xmlRdr);
                                if (type != XmlPullParser.END_DOCUMENT) {
                                    break;
                                }
                            }
                        } else if (unsupportedReadBehavior != RichTextUnsupportedReadBehavior.Skip) {
                            // In Throw mode an unknown tag aborts the read with
                            // IllegalStateException.
                            throw new IllegalStateException("Serializer does not support element: " + xmlRdr.getName());
                        } else {
                            Log.e(TAG, "Skipping unknown element " + xmlRdr.getName());
                            if (outputInfo != null) {
                                outputInfo.hasUnsupportedRichText = true;
                            }
                            // In Skip mode the unknown tag's whole subtree is skipped, so nested
                            // known elements inside it are lost too.
                            type = XmlUtility.skipToNextSiblingStartTag(xmlRdr);
                            if (type != XmlPullParser.END_DOCUMENT) {
                                break;
                            }
                        }

                        bExitLoop = true;
                        break;
                    case XmlPullParser.END_TAG:
                        // Every balanced end tag becomes the shared RichTextEndElement instance.
                        nBlocks--;
                        if (nBlocks >= 0) {
                            RichTextElement elemRichText = RichTextEndElement.instance;
                            if (validator != null) {
                                elemRichText.accept(validator);
                            }
                            listRichText.add(elemRichText);
                            type = XmlUtility.nextElementTag(xmlRdr);
                            if (type != XmlPullParser.END_DOCUMENT) {
                                break;
                            }
                        }
                        bExitLoop = true;
                        break;

                    // Text and other non-tag events are stepped over here.
                    default:
                        type = XmlUtility.nextElementTag(xmlRdr);
                        if (type != XmlPullParser.END_DOCUMENT) {
                            break;
                        }
                        bExitLoop = true;
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            throw new XmlReadException(e);
        }

        if (validator != null) {
            validator.close();
        }
        return listRichText;
    }

    /**
     *  The dictionary containing element bindings.
     */
    final Map<String, RichTextElement> m_dictElements;

    /**
     *  If true, rich text validation is performed on read and write operations.
     */
    boolean m_bValidates;

    /**
     *  If true, this instance is read-only.
     */
    boolean m_bIsReadOnly;
}
