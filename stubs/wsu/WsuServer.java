/*
 * Stand-in for the WSU platform (the video service's HTTP server, which commands the cameras and
 * is not to be had here). It listens on loopback only, at POST /nvswsu/httpAction, and speaks
 * the app's digest exchange: a request whose nonce it did not issue gets 401 with a fresh nonce
 * in WWW-Authenticate; one whose digest response does not check out against its user table gets
 * 403; one that checks out gets 200 and the reply to its message type, built from the request:
 * MSG_GET_SC_INFO_REQ (login), MSG_GET_VCU_LIST_REQ (that user's cameras) and MSG_VCU_LIVE_REQ
 * (a camera's RTSP address). Start it with: java -cp target/classes wsu.WsuServer [port]
 */
package wsu;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WsuServer {
    public static final String PATH = "/nvswsu/httpAction";

    /** user (name@domain) to password */
    private static final Map<String, String> USERS = new HashMap<String, String>();
    /** user to the cameras it may see */
    private static final Map<String, List<String>> CAMERAS = new HashMap<String, List<String>>();
    static {
        USERS.put("demouser1@domain1.example", "PASSWORD_PLACEHOLDER_1");
        USERS.put("demouser2@domain2.example", "PASSWORD_PLACEHOLDER_2");
        CAMERAS.put("demouser1@domain1.example", Arrays.asList("025200417670101", "025200417680101"));
        CAMERAS.put("demouser2@domain2.example", Arrays.asList("025200417670101", "025200417680101",
                "025200417690101", "025200417700101", "025200417710101", "025200417720101"));
    }

    private final HttpServer server;
    private final Set<String> issuedNonces = new HashSet<String>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final SecureRandom random = new SecureRandom();

    public WsuServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** What it answered, one line a request. */
    public List<String> getLog() {
        return log;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> auth = parseAuthorization(exchange.getRequestHeaders().getFirst("Authorization"));
        String nonce = auth.get("nonce");
        boolean issued;
        synchronized (issuedNonces) {
            issued = nonce != null && issuedNonces.remove(nonce);
        }
        if (!issued) {
            String fresh = newNonce();
            exchange.getResponseHeaders().add("WWW-Authenticate",
                    "Digest realm=\"nvswsu\",qop=\"auth\",nonce=" + fresh);
            answer(exchange, 401, "", "401 nonce " + fresh + " to " + auth.get("username"));
            return;
        }
        String user = auth.get("username");
        String password = USERS.get(user);
        if (password == null || !expectedResponse(auth, password, exchange.getRequestMethod()).equals(auth.get("response"))) {
            answer(exchange, 403, "", "403 bad digest from " + user);
            return;
        }
        Element request;
        try {
            request = parse(body);
        } catch (Exception e) {
            answer(exchange, 400, "", "400 not XML from " + user);
            return;
        }
        Element header = (Element) request.getElementsByTagName("CV_HEADER").item(0);
        String msgType = header == null ? "" : header.getAttribute("MsgType");
        String seq = header == null ? "" : header.getAttribute("MsgSeq");
        String reply = reply(msgType, seq, request, user, exchange);
        answer(exchange, 200, reply, "200 " + msgType + " from " + user);
    }

    private String reply(String msgType, String seq, Element request, String user, HttpExchange exchange) {
        String rspType = msgType.replaceFirst("_REQ$", "_RSP");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><MESSAGE Version=\"1.0\">");
        xml.append("<CV_HEADER MsgType=\"").append(rspType).append("\" MsgSeq=\"").append(seq).append("\"/>");
        List<String> cameras = CAMERAS.get(user);
        if ("MSG_GET_SC_INFO_REQ".equals(msgType)) {
            xml.append("<RESULT ErrorCode=\"0\"/><SC_ID>").append(text(request, "SC_ID")).append("</SC_ID>");
        } else if ("MSG_GET_VCU_LIST_REQ".equals(msgType)) {
            Element profile = (Element) request.getElementsByTagName("USER_PROFILE").item(0);
            if (profile == null || !user.equals(profile.getAttribute("ScId"))) {
                xml.append("<RESULT ErrorCode=\"2\"/>");
            } else {
                xml.append("<RESULT ErrorCode=\"0\"/><VCU_LIST>");
                for (String camera : cameras) {
                    xml.append("<VCU CameraId=\"").append(camera).append("\"/>");
                }
                xml.append("</VCU_LIST>");
            }
        } else if ("MSG_VCU_LIVE_REQ".equals(msgType)) {
            Element channel = (Element) request.getElementsByTagName("CHANNEL").item(0);
            String camera = channel == null ? "" : channel.getAttribute("CameraId");
            if (!cameras.contains(camera)) {
                xml.append("<RESULT ErrorCode=\"3\"/>");
            } else {
                String host = exchange.getLocalAddress().getAddress().getHostAddress();
                xml.append("<RESULT ErrorCode=\"0\"/><Media><RTSP_URL>rtsp://").append(host).append(":554/")
                        .append(camera).append("/").append(channel.getAttribute("StreamID")).append("</RTSP_URL></Media>");
            }
        } else {
            xml.append("<RESULT ErrorCode=\"1\"/>");
        }
        return xml.append("</MESSAGE>").toString();
    }

    private void answer(HttpExchange exchange, int status, String body, String logLine) throws IOException {
        log.add(logLine);
        System.out.println("WSU stand-in: " + logLine);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/xml;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String newNonce() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String nonce = hex(bytes);
        synchronized (issuedNonces) {
            issuedNonces.add(nonce);
        }
        return nonce;
    }

    /** "Digest a=b,c=\"d\",..." to its fields, quotes taken off. */
    private static Map<String, String> parseAuthorization(String value) {
        Map<String, String> fields = new HashMap<String, String>();
        if (value == null || !value.startsWith("Digest ")) {
            return fields;
        }
        for (String part : value.substring("Digest ".length()).split(",")) {
            String[] kv = part.split("=", 2);
            if (kv.length == 2) {
                fields.put(kv[0].trim(), kv[1].trim().replaceAll("^\"|\"$", ""));
            }
        }
        return fields;
    }

    /** RFC 2617: MD5(HA1:nonce:nc:cnonce:qop:HA2), HA1 = MD5(user:realm:password), HA2 = MD5(method:uri). */
    private static String expectedResponse(Map<String, String> auth, String password, String method) {
        String ha1 = md5(auth.get("username") + ":" + auth.get("realm") + ":" + password);
        String ha2 = md5(method + ":" + auth.get("uri"));
        return md5(ha1 + ":" + auth.get("nonce") + ":" + auth.get("nc") + ":" + auth.get("cnonce") + ":"
                + auth.get("qop") + ":" + ha2);
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static Element parse(String xml) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return doc.getDocumentElement();
    }

    private static String text(Element parent, String tag) {
        return parent.getElementsByTagName(tag).getLength() == 0 ? ""
                : parent.getElementsByTagName(tag).item(0).getTextContent();
    }

    public static void main(String[] args) throws IOException {
        WsuServer server = new WsuServer(args.length > 0 ? Integer.parseInt(args[0]) : 8340);
        System.out.println("WSU stand-in on http://127.0.0.1:" + server.getPort() + PATH);
    }
}
