/*
 * Stand-in for the app's server (not the real back end): a small HTTP server on 127.0.0.1 built on
 * the JDK's com.sun.net.httpserver. The app reaches it through the JVM's http.proxyHost/proxyPort
 * settings; calls end in /Weixin/Api/loadbefore, uploads in /Weixin/Api/loadfile, and the files it
 * hands out are served under /files/. The answers come from Backend and the seed file
 * stubs/server/seed.json. HTTPS calls (https.proxyHost/proxyPort) reach it through a CONNECT tunnel
 * to the same handler over TLS, with a certificate made by keytool when it starts.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {
    /** The seeded driver with orders, quotes, history, routes and a message. */
    public static final String SEED_PHONE = "13800138000";
    /** A seeded fleet driver (ischedui "1", read-only certification data). */
    public static final String FLEET_PHONE = "13900139000";
    public static final int DEFAULT_PORT = 8765;

    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket tunnel;
    private SSLContext tls;
    private Certificate certificate;
    private final ExecutorService pool;
    private final Backend backend;
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private int uploads;

    /**
     * Starts the stand-in on 127.0.0.1 (port 0 = a free port) with the seed file stubs/server/seed.json
     * (found from the working directory upwards). The system properties stub.update.version,
     * stub.update.apk (a file) and stub.update.forced ("true") give it a newer version to offer at
     * start-up; none by default.
     */
    public static StubServer start(int port) throws IOException, JSONException {
        StubServer s = new StubServer(port, findSeed());
        String version = System.getProperty("stub.update.version", "");
        String apk = System.getProperty("stub.update.apk", "");
        if (!version.isEmpty()) {
            s.setUpdate(version, apk.isEmpty() ? new byte[0] : Files.readAllBytes(new File(apk).toPath()),
                    Boolean.getBoolean("stub.update.forced"));
        }
        s.http.start();
        s.https.start();
        s.pool.execute(s::acceptTunnels);
        return s;
    }

    private StubServer(int port, File seed) throws IOException, JSONException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.setExecutor(pool);
        https.createContext("/", this::handle);
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        backend = new Backend(this, new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)));
    }

    private static File findSeed() throws IOException {
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server/seed.json");
            if (f.isFile()) {
                return f;
            }
        }
        throw new IOException("stubs/server/seed.json not found from " + new File("").getAbsolutePath());
    }

    // ---------------------------------------------------------------- API for tests and the launcher

    public int port() {
        return http.getAddress().getPort();
    }

    /** The stand-in's own address, e.g. http://127.0.0.1:8765 (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    /**
     * Points this JVM's HttpURLConnection requests at the stand-in: http.proxyHost/http.proxyPort,
     * and https.proxyHost/https.proxyPort with its certificate trusted for HTTPS.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> {
            try {
                return certificate.equals(session.getPeerCertificates()[0]);
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The SMS code last sent to this phone number and not yet used for a login, or null. */
    public String lastSmsCode(String phone) {
        synchronized (backend.db) {
            String code = backend.db.optJSONObject("sms").optString(phone);
            return code.isEmpty() ? null : code;
        }
    }

    /**
     * Offers version (newer than the app's M9) at start-up with the APK served at updateUrl:
     * needupdate "2" when forced, else "1". A null or empty version offers no update.
     */
    public void setUpdate(String version, byte[] apk, boolean forced) {
        synchronized (backend.db) {
            try {
                JSONObject st = backend.db.getJSONObject("settings");
                boolean on = version != null && !version.isEmpty();
                putFile("update.apk", apk == null ? new byte[0] : apk);
                st.put("updateVersion", on ? version : "").put("updateMode", forced ? "2" : "1")
                        .put("updateUrl", on ? fileUrl("update.apk") : "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Rows per page of every 104 list (the seed sets 8). */
    public void setPageSize(int rows) {
        synchronized (backend.db) {
            try {
                backend.db.getJSONObject("settings").put("pageSize", rows);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The live stored state: settings, offers, drivers (by phone), quotes, orders, sessions (by temp
     * token: device, driver, startup request), sms, uploads, locations, errorlogs, feedback. Hold
     * the lock of state() while reading or changing it from a test.
     */
    public JSONObject state() {
        return backend.db;
    }

    /** The stored driver with this phone number (live object), or null. */
    public JSONObject driver(String phone) {
        synchronized (backend.db) {
            return backend.db.optJSONObject("drivers").optJSONObject(phone);
        }
    }

    /** Queues a message for the driver; the next 112 poll delivers it once. */
    public void addMessage(String phone, String content) {
        try {
            backend.addMessage(phone, content);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes served at a URL this stand-in handed out (uploads, pictures, the update APK), or null. */
    public byte[] file(String url) {
        int i = url.indexOf("/files/");
        return i < 0 ? null : files.get(url.substring(i + "/files/".length()));
    }

    public String fileUrl(String name) {
        return url() + "/files/" + name;
    }

    void putFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    // ---------------------------------------------------------------- HTTPS

    /** A key pair and self-signed certificate from the JDK's keytool; the context serves and trusts it. */
    private SSLContext tls() throws IOException {
        File store = File.createTempFile("stand-in-server", ".p12");
        store.delete();
        store.deleteOnExit();
        char[] pass = "stand-in".toCharArray();
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-alias", "server",
                    "-dname", "CN=stand-in server", "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", "stand-in", "-keypass", "stand-in").redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            keytool.waitFor();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, pass);
            }
            certificate = keys.getCertificate("server");
            KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            km.init(keys, pass);
            TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tm.init(keys);
            tls = SSLContext.getInstance("TLS");
            tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
            return tls;
        } catch (Exception e) {
            throw new IOException("no TLS for the stand-in: " + e, e);
        }
    }

    /** Answers each CONNECT with 200, then relays the bytes to the HTTPS server both ways. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                pool.execute(() -> relay(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int last = 0, b; (b = in.read()) >= 0 && !(b == '\n' && last == '\n'); ) {
                last = b == '\r' ? last : b;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            pool.execute(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                    server.shutdownOutput();
                } catch (IOException ignored) {
                }
            });
            server.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.endsWith("/Weixin/Api/loadbefore")) {
                send(ex, 200, "application/json;charset=utf-8", call(body).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/Weixin/Api/loadfile")) {
                send(ex, 200, "application/json;charset=utf-8", upload(body, ex.getRequestHeaders().getFirst("Content-Type")).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                send(ex, 200, contentType(path), files.get(path.substring(7)));
            } else {
                send(ex, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The body is the whole JSON text URL-encoded with no field name (form rules: '+' is a space). */
    private String call(byte[] body) throws JSONException {
        String raw = new String(body, StandardCharsets.UTF_8).trim();
        JSONObject reply;
        String f = "?";
        try {
            JSONObject q = new JSONObject(raw.startsWith("{") ? raw : URLDecoder.decode(raw, "UTF-8"));
            f = q.optString("F1") + (q.has("F4") ? "/" + q.optString("F4") : "");
            reply = backend.call(q);
        } catch (Exception e) {
            reply = Backend.rt("0", "请求无法处理: " + e.getMessage());
        }
        System.out.println("[stand-in server] " + f + " -> RT " + reply.optString("RT"));
        return reply.toString();
    }

    /**
     * One multipart part named "file"; the boundary is the Content-Type header's boundary parameter
     * (a quoted string, or a token with surrounding spaces dropped, as multipart parsers read it).
     */
    private String upload(byte[] body, String type) throws JSONException {
        Matcher b = Pattern.compile("boundary=(?:\"([^\"]*)\"|([^;]*))").matcher(type == null ? "" : type);
        String first = b.find() ? "--" + (b.group(1) != null ? b.group(1) : b.group(2).trim()) : "";
        int eol = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        boolean opens = eol == first.length() && first.equals(new String(body, 0, Math.max(eol, 0), StandardCharsets.ISO_8859_1));
        int headEnd = eol < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), eol);
        byte[] delim = ("\r\n" + first).getBytes(StandardCharsets.ISO_8859_1);
        int end = lastIndexOf(body, delim);
        if (first.length() < 3 || !opens || headEnd < 0 || end < headEnd + 4) {
            return Backend.rt("0", "上传格式错误").toString();
        }
        String head = new String(body, eol + 2, headEnd - eol - 2, StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
        String original = m.find() ? m.group(1) : "file";
        String safe = original.replaceAll("[^A-Za-z0-9._-]", "_");
        byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
        String name;
        synchronized (backend.db) {
            name = "up" + (++uploads) + "_" + (safe.isEmpty() ? "file" : safe);
            putFile(name, data);
            backend.db.getJSONArray("uploads").put(Backend.json("name", name, "filename", original,
                    "url", fileUrl(name), "size", data.length));
        }
        System.out.println("[stand-in server] upload " + original + " (" + data.length + " bytes) -> " + fileUrl(name));
        return Backend.rt("1", "").put("url", fileUrl(name)).toString();
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static int lastIndexOf(byte[] a, byte[] b) {
        for (int i = a.length - b.length; i >= 0; i--) {
            if (indexOf(a, b, i) == i) {
                return i;
            }
        }
        return -1;
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return p.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    /** A w x h PNG of one colour (0xRRGGBB). */
    static byte[] png(int rgb, int w, int h) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, k = 0; y < h; y++) {
            raw[k++] = 0;
            for (int x = 0; x < w; x++) {
                raw[k++] = (byte) (rgb >> 16);
                raw[k++] = (byte) (rgb >> 8);
                raw[k++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** Starts the stand-in alone: args[0] = port (default 8765, 0 = a free port). */
    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stand-in server for the app listening on " + s.url()
                + " (use it as the HTTP proxy; seed driver " + SEED_PHONE + ")");
        Thread.currentThread().join();
    }
}
