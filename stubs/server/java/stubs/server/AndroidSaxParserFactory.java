// Host stand-in: the SAX parser factory Android gives SAXParserFactory.newInstance(). Android's parser
// reports element local names by default; the JDK's (which Robolectric leaves in place) only does when
// namespace-aware, so this hands out the JDK's parser with namespaces on. Chosen through the
// javax.xml.parsers.SAXParserFactory system property.
package stubs.server;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public final class AndroidSaxParserFactory extends SAXParserFactory {
    private final SAXParserFactory m_jdk = SAXParserFactory.newDefaultInstance();

    public AndroidSaxParserFactory() {
        m_jdk.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        // Only the validating flag is copied across, so setNamespaceAware, setSchema and
        // setXIncludeAware called on this factory never reach the parser, where SAXParserFactory
        // applies them.
        m_jdk.setValidating(isValidating());
        return m_jdk.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        m_jdk.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return m_jdk.getFeature(name);
    }
}
