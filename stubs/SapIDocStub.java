// Stand-in for the SAP system behind the "sapIDocs" importer (SapIDocsMetaProvider's connection):
// an HTTP server on 127.0.0.1 serving IDoc type metadata the way SapIDocsMetaProvider asks for it:
//   GET /sap/idoc/release                      -> {"release":"750"}
//   GET /sap/idoc/types?name=&description=&extension=&release=&operator=EQ|GT|LT   (* ? wildcards)
//   GET /sap/idoc/types/{name}?extension=&release=   -> segments and fields of the IDoc type
// Every request needs basic authentication with the given user/password and sap-client=CLIENT.
// Run: java stubs/SapIDocStub.java PORT USER PASSWORD CLIENT   (port 8000 = system number 00)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SapIDocStub
{
    // name, extension, description, release
    static final String[][] TYPES = { { "ORDERS05", "", "Purchasing/Sales", "740" },
        { "ORDERS05", "ZORDERS1", "Orders with customer segment", "750" }, { "DELVRY07", "", "Delivery", "750" },
        { "MATMAS05", "", "Material master", "700" } };

    static String field(String name, String type, int length, String desc)
    {
        return "{\"name\":\"" + name + "\",\"type\":\"" + type + "\",\"length\":" + length + ",\"description\":\"" + desc + "\"}";
    }

    static String segment(String name, int min, int max, String desc, String fields, String children)
    {
        return "{\"name\":\"" + name + "\",\"min\":" + min + ",\"max\":" + max + ",\"description\":\"" + desc
            + "\",\"fields\":[" + fields + "],\"segments\":[" + children + "]}";
    }

    static String metadata(String[] t, String release)
    {
        String control = segment("EDI_DC40", 1, 1, "Control record", field("TABNAM", "CHAR", 10, "Table name") + ","
            + field("DOCNUM", "CHAR", 16, "IDoc number") + "," + field("CREDAT", "DATS", 8, "Created on"), "");
        String body;
        if (t[0].equals("ORDERS05"))
            body = segment("E1EDK01", 0, 1, "Document header", field("CURCY", "CHAR", 3, "Currency") + ","
                + field("WKURS", "CHAR", 12, "Exchange rate"), "") + ","
                + segment("E1EDP01", 0, 999999, "Document item", field("POSEX", "CHAR", 6, "Item number") + ","
                    + field("MENGE", "CHAR", 15, "Quantity"), segment("E1EDP19", 0, 99, "Object identification",
                    field("QUALF", "CHAR", 3, "Qualifier") + "," + field("IDTNR", "CHAR", 35, "Id"), ""))
                + (t[1].isEmpty() ? "" : "," + segment("Z1CUST", 0, 1, "Customer data", field("KUNNR", "CHAR", 10, "Customer"), ""));
        else
            body = segment("E1HEAD", 1, 1, "Header", field("ID", "CHAR", 18, "Id") + "," + field("CHDAT", "DATS", 8, "Changed on"), "");
        // The requested release is only echoed back, and the segments and fields stay the same for
        // every release, whereas a real SAP system can give an IDoc type different segment
        // versions from one release to another.
        return "{\"name\":\"" + t[0] + "\",\"extension\":\"" + t[1] + "\",\"messageType\":\"" + t[0].replaceAll("\\d+$", "")
            + "\",\"description\":\"" + t[2] + "\",\"release\":\"" + (release.isEmpty() ? t[3] : release)
            + "\",\"segments\":[" + control + "," + body + "]}";
    }

    static boolean like(String value, String pattern)
    {
        if (pattern == null || pattern.isEmpty())
            return true;
        String rx = ("\\Q" + pattern.toUpperCase() + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
        return value.toUpperCase().matches(rx);
    }

    public static void main(String[] args) throws Exception
    {
        String auth = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
        String client = args[3];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/sap/idoc", ex -> {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String kv : raw == null ? new String[0] : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0)
                    q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
            if (!auth.equals(ex.getRequestHeaders().getFirst("Authorization")) || !client.equals(q.get("sap-client"))) {
                send(ex, 401, "Logon failed: wrong user, password or client");
                return;
            }
            String path = ex.getRequestURI().getPath();
            // Every request gets the fixed release 750 here, whereas a real SAP system reports the
            // release it is installed at.
            if (path.equals("/sap/idoc/release"))
                send(ex, 200, "{\"release\":\"750\"}");
            else if (path.equals("/sap/idoc/types")) {
                StringBuilder sb = new StringBuilder("[");
                String rel = q.getOrDefault("release", "");
                for (String[] t : TYPES) {
                    int cmp = rel.isEmpty() ? 0 : Integer.compare(Integer.parseInt(t[3]), Integer.parseInt(rel));
                    boolean relOk = rel.isEmpty() || switch (q.getOrDefault("operator", "EQ")) {
                        case "GT" -> cmp > 0;
                        case "LT" -> cmp < 0;
                        default -> cmp == 0;
                    };
                    if (like(t[0], q.get("name")) && like(t[2], q.get("description")) && like(t[1], q.get("extension")) && relOk)
                        sb.append(sb.length() > 1 ? "," : "").append("{\"name\":\"").append(t[0]).append("\",\"extension\":\"")
                            .append(t[1]).append("\",\"description\":\"").append(t[2]).append("\",\"release\":\"").append(t[3]).append("\"}");
                }
                send(ex, 200, sb.append("]").toString());
            }
            else if (path.startsWith("/sap/idoc/types/")) {
                String name = path.substring("/sap/idoc/types/".length());
                for (String[] t : TYPES)
                    if (t[0].equals(name) && t[1].equals(q.getOrDefault("extension", ""))) {
                        send(ex, 200, metadata(t, q.getOrDefault("release", "")));
                        return;
                    }
                send(ex, 404, "No IDoc type " + name);
            }
            else
                send(ex, 404, "Not found");
        });
        server.start();
        System.out.println("SAP IDoc stand-in on http://127.0.0.1:" + args[0]);
    }

    static void send(HttpExchange ex, int status, String body) throws java.io.IOException
    {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
