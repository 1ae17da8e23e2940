// Stand-in for a Confluent schema registry (outside system of the "ConfluentAvroSchema" importer):
// a tiny HTTP server on 127.0.0.1 answering GET /subjects, /subjects/{s}/versions and
// /subjects/{s}/versions/{v} from a fixed set of Avro schemas. It accepts basic authentication
// with the given key/secret or a bearer token; anything else gets 401.
// Run: java stubs/SchemaRegistryStub.java PORT KEY SECRET TOKEN
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SchemaRegistryStub
{
    static final Map<String, List<String>> SUBJECTS = new LinkedHashMap<>();
    static {
        String order1 = "{\"type\":\"record\",\"name\":\"Order\",\"namespace\":\"com.example\",\"fields\":["
            + "{\"name\":\"id\",\"type\":\"long\"},{\"name\":\"total\",\"type\":{\"type\":\"bytes\",\"logicalType\":\"decimal\",\"precision\":10,\"scale\":2}}]}";
        String order2 = "{\"type\":\"record\",\"name\":\"Order\",\"namespace\":\"com.example\",\"fields\":["
            + "{\"name\":\"id\",\"type\":\"long\"},{\"name\":\"total\",\"type\":{\"type\":\"bytes\",\"logicalType\":\"decimal\",\"precision\":10,\"scale\":2}},"
            + "{\"name\":\"lines\",\"type\":{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"Line\",\"fields\":[{\"name\":\"sku\",\"type\":\"string\"},{\"name\":\"qty\",\"type\":\"int\"}]}}}]}";
        String customer = "{\"type\":\"record\",\"name\":\"Customer\",\"fields\":[{\"name\":\"name\",\"type\":\"string\"},"
            + "{\"name\":\"email\",\"type\":[\"null\",\"string\"],\"default\":null}]}";
        SUBJECTS.put("orders-value", List.of(order1, order2));
        SUBJECTS.put("customers-value", List.of(customer));
    }

    public static void main(String[] args) throws Exception
    {
        int port = Integer.parseInt(args[0]);
        String basic = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
        String bearer = "Bearer " + args[3];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (!basic.equals(auth) && !bearer.equals(auth)) {
                send(ex, 401, "{\"error_code\":401,\"message\":\"Unauthorized\"}");
                return;
            }
            String[] p = ex.getRequestURI().getPath().replaceAll("^/|/$", "").split("/");
            List<String> versions = p.length > 1 ? SUBJECTS.get(p[1]) : null;
            if (p.length == 1 && p[0].equals("subjects"))
                send(ex, 200, "[\"" + String.join("\",\"", SUBJECTS.keySet()) + "\"]");
            else if (versions != null && p.length == 3 && p[2].equals("versions")) {
                StringBuilder sb = new StringBuilder("[");
                for (int i = 1; i <= versions.size(); i++)
                    sb.append(i > 1 ? "," : "").append(i);
                send(ex, 200, sb.append("]").toString());
            }
            else if (versions != null && p.length == 4 && p[3].matches("\\d+") && Integer.parseInt(p[3]) >= 1
                && Integer.parseInt(p[3]) <= versions.size()) {
                int v = Integer.parseInt(p[3]);
                int id = 1 + List.copyOf(SUBJECTS.keySet()).indexOf(p[1]) * 10 + v;
                send(ex, 200, "{\"subject\":\"" + p[1] + "\",\"version\":" + v + ",\"id\":" + id + ",\"schema\":"
                    + quote(versions.get(v - 1)) + "}");
            }
            else
                send(ex, 404, "{\"error_code\":40401,\"message\":\"Not found\"}");
        });
        server.start();
        System.out.println("schema registry stand-in on http://127.0.0.1:" + port);
    }

    static String quote(String s)
    {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange ex, int status, String body) throws java.io.IOException
    {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/vnd.schemaregistry.v1+json");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
