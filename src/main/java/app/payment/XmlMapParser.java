/*
 * Parses reply text into a DOM with the platform XML parser and flattens elements into
 * LinkedHashMaps keyed by tag name, keeping document order. parseToMap swallows failures and
 * returns null, while parseToList wraps them in a dom4j DocumentException. Both share childrenOf,
 * which keeps nested content as serialized XML, so a caller can feed that text back into
 * parseToList.
 */
package app.payment;

import org.dom4j.DocumentException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Reads the posApp server's XML replies: parseToMap gives the root's child elements (an element
 * with children keeps its inner XML as text, e.g. respTxnData), parseToList gives one map per
 * record element of such a list (with "flag" "false", the row-selection mark).
 */
public class XmlMapParser {

    public static Map<String, String> parseToMap(String xml) {
        // Empty or blank input yields null, the same as a parse failure, so callers must
        // null-check the result.
        if (xml == null || xml.trim().length() == 0) {
            return null;
        }
        try {
            Element root = parse(xml).getDocumentElement();
            return childrenOf(root);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<Map<String, String>> parseToList(String xml) throws DocumentException {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        if (xml == null || xml.trim().length() == 0) {
            return list;
        }
        try {
            // Wrapping the text in a synthetic list element lets a fragment with several top-level
            // records parse as one document; for example "<r><a>1</a></r><r><a>2</a></r>" gives
            // two maps.
            Element root = parse("<list>" + xml + "</list>").getDocumentElement();
            NodeList nodes = root.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i) instanceof Element) {
                    // each record starts unchecked: TransactionAdapter and CardSelectPopup read "flag"
                    Map<String, String> record = childrenOf((Element) nodes.item(i));
                    record.put("flag", "false");
                    list.add(record);
                }
            }
        } catch (Exception e) {
            // Any parse or serialization error is rethrown as a DocumentException, so a malformed
            // reply fails the whole list rather than returning partial records.
            throw new DocumentException(e.getMessage(), e);
        }
        return list;
    }

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    private static Map<String, String> childrenOf(Element parent) throws Exception {
        Map<String, String> map = new LinkedHashMap<String, String>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            // A repeated tag keeps only its last value, because put overwrites the earlier one. A
            // leaf element maps to its text, and an empty element maps to an empty string.
            map.put(e.getTagName(), hasElementChildren(e) ? innerXml(e) : e.getTextContent());
        }
        return map;
    }

    private static boolean hasElementChildren(Element e) {
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                return true;
            }
        }
        return false;
    }

    private static String innerXml(Element e) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        // Each child node, text included, is serialized separately and concatenated. Without
        // omitting the declaration, every child would gain an XML prolog, and a later reparse of
        // the text would break.
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringBuilder sb = new StringBuilder();
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(nodes.item(i)), new StreamResult(w));
            sb.append(w);
        }
        return sb.toString();
    }
}
