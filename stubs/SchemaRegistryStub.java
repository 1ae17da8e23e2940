// Stand-in for a Confluent schema registry (outside system of the "ConfluentAvroSchema" importer):
// a tiny HTTP server on 127.0.0.1 answering GET /subjects, /subjects/{s}/versions and
// /subjects/{s}/versions/{v} from the Avro schemas of a folder: one sub-folder per subject, one
// file per version named by its number (FOLDER/orders-value/1.avsc, 2.avsc, ...), read at each request.
// It accepts basic authentication with the given key/secret or a bearer token; anything else gets 401.
// Run: java stubs/SchemaRegistryStub.java PORT FOLDER KEY SECRET TOKEN
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SchemaRegistryStub
{
    /** The subjects of folder, each with its version files by version number. */
    static Map<String, TreeMap<Integer, File>> subjects(File folder)
    {
        Map<String, TreeMap<Integer, File>> subjects = new TreeMap<>();
        File[] dirs = folder.listFiles(File::isDirectory);
        for (File dir : dirs == null ? new File[0] : dirs) {
            TreeMap<Integer, File> versions = new TreeMap<>();
            for (File f : dir.listFiles(f -> f.isFile() && f.getName().matches("\\d+(\\..*)?")))
                versions.put(Integer.valueOf(f.getName().replaceAll("\\..*", "")), f);
            if (!versions.isEmpty())
                subjects.put(dir.getName(), versions);
        }
        return subjects;
    }

    public static void main(String[] args) throws Exception
    {
        int port = Integer.parseInt(args[0]);
        File folder = new File(args[1]);
        String basic = "Basic " + Base64.getEncoder().encodeToString((args[2] + ":" + args[3]).getBytes(StandardCharsets.UTF_8));
        String bearer = "Bearer " + args[4];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (!basic.equals(auth) && !bearer.equals(auth)) {
                send(ex, 401, "{\"error_code\":401,\"message\":\"Unauthorized\"}");
                return;
            }
            Map<String, TreeMap<Integer, File>> subjects = subjects(folder);
            String[] p = ex.getRequestURI().getPath().replaceAll("^/|/$", "").split("/");
            TreeMap<Integer, File> versions = p.length > 1 ? subjects.get(p[1]) : null;
            File file = versions != null && p.length == 4 && p[3].matches("\\d{1,9}") ? versions.get(Integer.valueOf(p[3])) : null;
            if (p.length == 1 && p[0].equals("subjects")) {
                List<String> names = new ArrayList<>();
                subjects.keySet().forEach(n -> names.add(quote(n)));
                send(ex, 200, "[" + String.join(",", names) + "]");
            }
            else if (versions != null && p.length == 3 && p[2].equals("versions"))
                send(ex, 200, versions.keySet().toString());
            else if (file != null) {
                // the id: the schema's place among all files of the folder
                int id = versions.headMap(Integer.valueOf(p[3])).size() + 1;
                for (Map.Entry<String, TreeMap<Integer, File>> e : subjects.entrySet())
                    id += e.getKey().compareTo(p[1]) < 0 ? e.getValue().size() : 0;
                send(ex, 200, "{\"subject\":" + quote(p[1]) + ",\"version\":" + Integer.valueOf(p[3]) + ",\"id\":" + id
                    + ",\"schema\":" + quote(Files.readString(file.toPath())) + "}");
            }
            else
                send(ex, 404, "{\"error_code\":40401,\"message\":\"Not found\"}");
        });
        server.start();
        System.out.println("schema registry stand-in on http://127.0.0.1:" + port + " serving " + folder.getAbsolutePath());
    }

    static String quote(String s)
    {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
            .replace("\t", "\\t") + "\"";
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
