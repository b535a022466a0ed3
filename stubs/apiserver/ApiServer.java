// Stands in for the app's API server (http://api-gateway.example/: report-api/upload/* and
// download-apk/*), which can't be had here. JDK only; run as `java stubs/apiserver/ApiServer.java
// [port=80] [folder=api-files] [httpsPort=443]`, with api-gateway.example pointed at 127.0.0.1
// (-Djdk.net.hosts.file). download-apk/* is also served over HTTPS, with a self-signed certificate
// for api-gateway.example that keytool makes on first start in <folder>/api-gateway.p12 (password
// "changeit"); a client trusts that file (see sslContext).
// POST report-api/upload/{oneImage,moreImage,updateIcon}.html (multipart "data", updateIcon also
// "token") stores <folder>/upload/<uuid>.<ext> and answers HTTP 200 {"code":200,"item":"<url>"};
// a missing file or token answers HTTP 200 {"code":400,"item":""}. GET upload/<name> and
// download-apk/<name> serve <folder>/upload and <folder>/download-apk; a missing file gives 404.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ApiServer {
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    private static final char[] STORE_PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        File folder = new File(args.length > 1 ? args[1] : "api-files");
        int httpsPort = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        start(port, folder);
        startHttps(httpsPort, folder);
        System.out.println("ApiServer on 127.0.0.1:" + port + " and https " + httpsPort + " serving " + folder.getAbsolutePath());
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port); stop it with server.stop(0). */
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        int bound = server.getAddress().getPort();
        String base = "http://api-gateway.example" + (bound == 80 ? "" : ":" + bound) + "/upload/";
        server.createContext("/report-api/upload/", ex -> {
            try {
                upload(ex, new File(folder, "upload"), base);
            } finally {
                ex.close();
            }
        });
        server.createContext("/upload/", ex -> serve(ex, new File(folder, "upload")));
        server.createContext("/download-apk/", ex -> serve(ex, new File(folder, "download-apk")));
        server.start();
        return server;
    }

    /** Serves download-apk/ over HTTPS on 127.0.0.1:port; stop it with server.stop(0). */
    public static HttpsServer startHttps(int port, File folder) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(folder)));
        server.createContext("/download-apk/", ex -> serve(ex, new File(folder, "download-apk")));
        server.start();
        return server;
    }

    /**
     * TLS with the key and certificate in <folder>/api-gateway.p12, made by keytool when missing.
     * The same context trusts that certificate, so a client can use it too.
     */
    public static SSLContext sslContext(File folder) throws Exception {
        File store = new File(folder, "api-gateway.p12");
        if (!store.isFile()) {
            folder.mkdirs();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
                    "-storepass", new String(STORE_PASSWORD), "-alias", "api-gateway", "-keyalg", "RSA",
                    "-dname", "CN=api-gateway.example", "-ext", "SAN=dns:api-gateway.example", "-validity", "3650")
                    .inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool could not make " + store);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    private static void upload(HttpExchange ex, File dir, String base) throws IOException {
        String action = ex.getRequestURI().getPath().substring("/report-api/upload/".length());
        if (!action.matches("oneImage\\.html|moreImage\\.html|updateIcon\\.html")) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(405, -1);
            return;
        }
        Map<String, String> fileNames = new HashMap<>();
        Map<String, byte[]> parts = parse(ex, fileNames);
        String fileName = fileNames.get("data");
        byte[] token = parts.get("token");
        String json;
        if (fileName == null || fileName.isEmpty()
                || (action.equals("updateIcon.html") && (token == null || token.length == 0))) {
            json = "{\"code\":400,\"item\":\"\"}";
        } else {
            int dot = fileName.lastIndexOf('.');
            String ext = dot < 0 ? "" : fileName.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
            String name = UUID.randomUUID().toString().replace("-", "") + (ext.length() > 1 ? ext : "");
            dir.mkdirs();
            Files.write(new File(dir, name).toPath(), parts.get("data"));
            json = "{\"code\":200,\"item\":\"" + base + name + "\"}";
        }
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
    }

    /** Multipart/form-data parts by field name; file names (last path segment) go to fileNames. */
    private static Map<String, byte[]> parse(HttpExchange ex, Map<String, String> fileNames) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = BOUNDARY.matcher(type == null ? "" : type);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type == null || !type.toLowerCase().startsWith("multipart/form-data") || !b.find()) return parts;
        byte[] delim = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher n = NAME.matcher(head), f = FILENAME.matcher(head);
            if (n.find()) {
                parts.put(n.group(1), Arrays.copyOfRange(body, headEnd + 4, next));
                if (f.find()) fileNames.put(n.group(1), f.group(1).replaceAll(".*[/\\\\]", ""));
            }
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void serve(HttpExchange ex, File dir) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.indexOf('/', 1) + 1);
            File file = new File(dir, name);
            if (!"GET".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
            } else if (name.isEmpty() || name.startsWith(".") || name.matches(".*[/\\\\].*") || !file.isFile()) {
                ex.sendResponseHeaders(404, -1);
            } else {
                String mime = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                        : URLConnection.guessContentTypeFromName(name);
                ex.getResponseHeaders().set("Content-Type", mime == null ? "application/octet-stream" : mime);
                ex.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
                try (OutputStream out = ex.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
        } finally {
            ex.close();
        }
    }
}
