/*
 * Stand-in for the education portal (its servers can't be had here): a small HTTP server on
 * loopback that answers the app's SOAP calls, serves the version file, the update file and cover
 * images, and takes photo uploads, all computed from portal-data.xml beside it and the request.
 * The app reaches it through the JVM's HTTP proxy setting, so no URL in the app changes.
 * See README, "Stand-ins".
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Serves every request through handle, which picks a route by method and path. POSTs under
 * /services/ go to soap, which dispatches on the local name of the first element in the SOAP Body
 * and builds its reply by looking up data-file elements whose attribute equals a request
 * parameter. Other paths return the version fields, record an upload, or send a file element's
 * text or its src resource. Call start before any request and stop afterwards, since start
 * replaces the JVM proxy properties and stop restores them. An exception in any route becomes a
 * 500 reply carrying the exception text.
 */
public class PortalServer implements HttpHandler {
    /** Each setAnswer call received: its parameters by name. */
    public final List<Map<String, String>> answers = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Each upload received: "query" and "body" (the bytes, as ISO-8859-1 text). */
    public final List<Map<String, String>> uploads = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final Element data;
    private HttpServer server;
    private String oldHost;
    private String oldPort;

    public PortalServer() throws Exception {
        this(PortalServer.class.getResourceAsStream("portal-data.xml"));
    }

    public PortalServer(InputStream dataXml) throws Exception {
        data = parse(dataXml).getDocumentElement();
    }

    /** Starts on a free loopback port and points the JVM's HTTP proxy at it. */
    public PortalServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        oldHost = System.getProperty("http.proxyHost");
        oldPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    /** Stops the server and restores the proxy setting. */
    public void stop() {
        server.stop(0);
        restore("http.proxyHost", oldHost);
        restore("http.proxyPort", oldPort);
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /** The data file's elements of that tag. */
    public List<Element> all(String tag) {
        List<Element> result = new ArrayList<Element>();
        NodeList list = data.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            result.add((Element) list.item(i));
        }
        return result;
    }

    /** The first element of that tag whose attribute has that value, or null. */
    public Element find(String tag, String attribute, String value) {
        for (Element e : all(tag)) {
            if (e.getAttribute(attribute).equals(value)) {
                return e;
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if ("POST".equals(exchange.getRequestMethod()) && path.contains("/services/")) {
                reply(exchange, 200, "text/xml;charset=utf-8", soap(new String(body, "UTF-8")).getBytes("UTF-8"));
            } else if (path.endsWith("/download_center/product.xml")) {
                Element v = (Element) data.getElementsByTagName("version").item(0);
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><product>");
                for (String field : new String[]{"minor_version", "download_flag", "changes", "download_url"}) {
                    xml.append(element(field, v.getAttribute(field)));
                }
                reply(exchange, 200, "text/xml;charset=utf-8", xml.append("</product>").toString().getBytes("UTF-8"));
            } else if (path.endsWith("/upload.jsp")) {
                Map<String, String> upload = new LinkedHashMap<String, String>();
                upload.put("query", uri.getQuery());
                upload.put("body", new String(body, "ISO-8859-1"));
                uploads.add(upload);
                reply(exchange, 200, "text/plain", "0".getBytes("UTF-8"));
            } else {
                Element file = find("file", "path", path);
                if (file == null) {
                    reply(exchange, 404, "text/plain", ("no " + path).getBytes("UTF-8"));
                } else if (file.hasAttribute("src")) {
                    reply(exchange, 200, "application/octet-stream",
                            readAll(PortalServer.class.getResourceAsStream(file.getAttribute("src"))));
                } else {
                    reply(exchange, 200, "application/octet-stream", file.getTextContent().getBytes("UTF-8"));
                }
            }
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    /** Answers one SOAP request: the method is the body's first element, its children the parameters. */
    private String soap(String request) throws Exception {
        Element body = (Element) parse(new java.io.ByteArrayInputStream(request.getBytes("UTF-8")))
                .getElementsByTagNameNS("*", "Body").item(0);
        Element call = firstChild(body);
        String method = call.getLocalName();
        Map<String, String> p = new LinkedHashMap<String, String>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                p.put(n.getLocalName(), n.getTextContent());
            }
        }
        String result;
        if ("ifBinding".equals(method)) {
            Element user = find("user", "id", p.get("dUserID"));
            result = user != null && "1".equals(user.getAttribute("bound")) ? "1" : "0";
        } else if ("login".equals(method)) {
            Element user = find("user", "name", p.get("userName"));
            result = user != null && user.getAttribute("password").equals(p.get("password")) ? user.getAttribute("id") : "";
        } else if ("getResouceByUser".equals(method)) {
            List<Element> list = filter("resource", "userID", p.get("userID"));
            Collections.sort(list, new Comparator<Element>() {
                @Override
                public int compare(Element a, Element b) {
                    return a.getAttribute("typeName").compareTo(b.getAttribute("typeName"));
                }
            });
            return response(method, items(list, "userID"));
        } else if ("getQuestion".equals(method)) {
            return response(method, items(filter("question", "examinationId", p.get("examinationId")), "examinationId"));
        } else if ("getExamination".equals(method)) {
            return response(method, items(filter("examination", "trainclassId", p.get("trainclassId")), "trainclassId"));
        } else if ("getQuestionRoom".equals(method)) {
            return response(method, items(filter("questionRoom", "trainclassId", p.get("trainclassId")), "trainclassId"));
        } else if ("setAnswer".equals(method)) {
            answers.add(p);
            result = find("examination", "examinationId", p.get("examinationId")) != null
                    && find("user", "id", p.get("userId")) != null ? "0" : "1";
        } else {
            throw new IllegalArgumentException("unknown method " + method);
        }
        return response(method, escape(result));
    }

    private List<Element> filter(String tag, String key, String value) {
        List<Element> result = new ArrayList<Element>();
        for (Element e : all(tag)) {
            if (e.getAttribute(key).equals(value)) {
                result.add(e);
            }
        }
        return result;
    }

    /** One item element per data element, its attributes (but the key) as child elements. */
    private static String items(List<Element> list, String key) {
        StringBuilder sb = new StringBuilder();
        for (Element e : list) {
            sb.append("<item>");
            for (int i = 0; i < e.getAttributes().getLength(); i++) {
                Node a = e.getAttributes().item(i);
                if (!a.getNodeName().equals(key)) {
                    sb.append(element(a.getNodeName(), a.getNodeValue()));
                }
            }
            sb.append("</item>");
        }
        return sb.toString();
    }

    private static String response(String method, String returnContent) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + method + "Response xmlns=\"http://webservice.com\"><return>" + returnContent
                + "</return></" + method + "Response></soap:Body></soap:Envelope>";
    }

    private static String element(String name, String text) {
        return "<" + name + ">" + escape(text) + "</" + name + ">";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
