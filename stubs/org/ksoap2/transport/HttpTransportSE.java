/*
 * Stand-in for ksoap2-android (not served by the package registries): only the members this app
 * calls. See README, "Stand-ins".
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/** Posts a SOAP 1.1 envelope over HTTP and reads the answer into envelope.bodyIn. */
public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapObject out = (SoapObject) envelope.bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(SoapEnvelope.ENV).append("\"><v:Header/><v:Body>")
                .append('<').append(out.getName()).append(" xmlns=\"").append(escape(out.getNamespace())).append("\">");
        for (int i = 0; i < out.getPropertyCount(); i++) {
            String name = out.getPropertyName(i);
            Object value = out.getProperty(i);
            // Parameters go out without type attributes, which ksoap2-android by default writes on
            // each.
            xml.append('<').append(name).append('>').append(value == null ? "" : escape(value.toString()))
                    .append("</").append(name).append('>');
        }
        xml.append("</").append(out.getName()).append("></v:Body></v:Envelope>");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction == null ? "" : soapAction);
        OutputStream os = connection.getOutputStream();
        os.write(xml.toString().getBytes("UTF-8"));
        os.close();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
        }
        InputStream in = connection.getInputStream();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
            Element body = firstElement(root, "Body");
            Element response = body == null ? null : firstElement(body, null);
            // A Fault ends in an IOException here; ksoap2-android stores it as a SoapFault in
            // bodyIn, which getResponse then throws.
            if (response == null || "Fault".equals(response.getLocalName())) {
                throw new IOException("no SOAP response from " + url);
            }
            envelope.bodyIn = read(response);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    private static Element firstElement(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    /** An element with children becomes a SoapObject, one with text that text, an empty one an empty SoapObject. */
    private static Object read(Element element) {
        SoapObject result = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element child = (Element) n;
                boolean hasChildren = firstElement(child, null) != null;
                String text = child.getTextContent();
                // Untyped text becomes a plain String here, where ksoap2-android gives a
                // SoapPrimitive whose toString is that text.
                result.addProperty(child.getLocalName(), hasChildren || text.length() == 0 ? read(child) : text);
            }
        }
        return result;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
