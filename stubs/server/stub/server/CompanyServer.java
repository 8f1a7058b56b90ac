/*
 * Stand-in for the company server the app talks to (rounds search, round files, map listing and
 * map files, report uploads) and for the licence server, which always refuses. A small HTTP
 * server on 127.0.0.1 (com.sun.net.httpserver) working on the files of a data folder.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import app.util.TimeFormatter;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The data folder holds:
 * <ul>
 * <li>{@code users}: one user a line, {@code login:password};</li>
 * <li>{@code <login>/rounds}: the user's rounds, one a line, {@code id;name};</li>
 * <li>{@code <login>/sent/<id>.zip}: the round files ({@code <id>.cli}, {@code <id>.rnt});</li>
 * <li>{@code <login>/uploaded/}: the files the user uploaded;</li>
 * <li>{@code maps/<name>.zip}: the maps (a {@code .map} and the graph files).</li>
 * </ul>
 * Addresses, under {@link #getBaseUrl()}: POST {@code getRounds.php}, GET {@code <login>/sent/<id>.zip},
 * GET {@code listMaps.php}, GET {@code <name>.zip}, POST {@code upload.php}, POST
 * {@code requestLicense.php}.
 */
public class CompanyServer {

    public static final String USERS_FILE = "users";
    public static final String ROUNDS_FILE = "rounds";
    public static final String SENT_DIR = "sent";
    public static final String UPLOADED_DIR = "uploaded";
    public static final String MAPS_DIR = "maps";

    private static final Pattern ROUND_FILE = Pattern.compile("^/([^/]+)/" + SENT_DIR + "/([^/]+\\.zip)$");
    private static final Pattern MAP_FILE = Pattern.compile("^/([^/]+\\.zip)$");

    private final File dataDir;
    private final HttpServer server;

    /**
     * @param port the port to listen on, 0 for a free one
     */
    public CompanyServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        dataDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** @return the address the app's server setting takes, ending with '/' */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Adds a known user. */
    public void addUser(String login, String password) throws IOException {
        append(new File(dataDir, USERS_FILE), login + ":" + password);
    }

    /** Adds a round to the user's rounds; its zip holds the given files (e.g. the .cli and the .rnt). */
    public void addRound(String login, long id, String name, File... files) throws IOException {
        File sentDir = new File(dataDir, login + File.separator + SENT_DIR);
        sentDir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(sentDir, id + ".zip")))) {
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                Files.copy(file.toPath(), zip);
                zip.closeEntry();
            }
        }
        append(new File(dataDir, login + File.separator + ROUNDS_FILE), id + ";" + name);
    }

    /** Adds a map zip (a .map and the graph files), listed and served under its file name. */
    public void addMap(File mapZip) throws IOException {
        File mapsDir = new File(dataDir, MAPS_DIR);
        mapsDir.mkdirs();
        Files.copy(mapZip.toPath(), new File(mapsDir, mapZip.getName()).toPath());
    }

    /** @return the files the user uploaded */
    public File[] getUploadedFiles(String login) {
        File[] files = new File(dataDir, login + File.separator + UPLOADED_DIR).listFiles();
        return files == null ? new File[0] : files;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            boolean post = "POST".equals(exchange.getRequestMethod());
            Matcher roundFile = ROUND_FILE.matcher(path);
            Matcher mapFile = MAP_FILE.matcher(path);

            if (post && path.equals("/getRounds.php")) {
                Map<String, String> form = parseForm(new String(body, StandardCharsets.ISO_8859_1));
                if (isUser(form.get("DP_NAME"), form.get("DP_PWD")))
                    send(exchange, 200, roundsJson(form.get("DP_NAME")).getBytes(StandardCharsets.ISO_8859_1));
                else
                    send(exchange, 401, new byte[0]);
            } else if (post && path.equals("/upload.php")) {
                MultipartForm form = new MultipartForm(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                String login = form.getString("DP_NAME");
                if (isUser(login, form.getString("DP_PWD")) && form.getBytes("uploadedfile") != null) {
                    File uploadedDir = new File(dataDir, login + File.separator + UPLOADED_DIR);
                    uploadedDir.mkdirs();
                    Files.write(new File(uploadedDir, new File(form.getFileName("uploadedfile")).getName()).toPath(),
                            form.getBytes("uploadedfile"));
                    send(exchange, 201, new byte[0]);
                } else {
                    send(exchange, 401, new byte[0]);
                }
            } else if (post && path.equals("/requestLicense.php")) {
                // The licence server grants nothing.
                send(exchange, 403, new byte[0]);
            } else if (!post && path.equals("/listMaps.php")) {
                send(exchange, 200, mapListing().getBytes(StandardCharsets.UTF_8));
            } else if (!post && roundFile.matches()) {
                sendFile(exchange, new File(dataDir, roundFile.group(1) + File.separator + SENT_DIR + File.separator + roundFile.group(2)));
            } else if (!post && mapFile.matches()) {
                sendFile(exchange, new File(dataDir, MAPS_DIR + File.separator + mapFile.group(1)));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0]);
        }
    }

    private boolean isUser(String login, String password) throws IOException {
        File users = new File(dataDir, USERS_FILE);
        return login != null && users.exists()
                && Files.readAllLines(users.toPath(), StandardCharsets.UTF_8).contains(login + ":" + password);
    }

    /** @return the user's rounds as a JSON array of {id, name} */
    private String roundsJson(String login) throws IOException {
        File rounds = new File(dataDir, login + File.separator + ROUNDS_FILE);
        StringBuilder json = new StringBuilder("[");
        if (rounds.exists()) {
            for (String line : Files.readAllLines(rounds.toPath(), StandardCharsets.UTF_8)) {
                int sep = line.indexOf(';');
                if (sep <= 0)
                    continue;
                if (json.length() > 1)
                    json.append(',');
                json.append("{\"id\":").append(Long.parseLong(line.substring(0, sep).trim()))
                        .append(",\"name\":\"")
                        .append(line.substring(sep + 1).replace("\\", "\\\\").replace("\"", "\\\""))
                        .append("\"}");
            }
        }
        return json.append(']').toString();
    }

    /** @return {@code file:date;file:date} for the map zips, the date of each zip's .map as the app shows it */
    private String mapListing() throws IOException {
        File[] maps = new File(dataDir, MAPS_DIR).listFiles((dir, name) -> name.endsWith(".zip"));
        if (maps == null)
            return "";
        Arrays.sort(maps);
        StringBuilder listing = new StringBuilder();
        for (File map : maps) {
            if (listing.length() > 0)
                listing.append(';');
            listing.append(map.getName()).append(':').append(TimeFormatter.formatDate(mapTimestamp(map)));
        }
        return listing.toString();
    }

    /** @return the date in the header of the zip's .map file (after magic, version, flags and size), 0 if none */
    private static long mapTimestamp(File zipFile) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.getName().endsWith(".map")) {
                    DataInputStream in = new DataInputStream(zip);
                    in.skipNBytes(20 + 4 + 4 + 8);
                    return in.readLong();
                }
            }
        }
        return 0;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int sep = pair.indexOf('=');
            if (sep > 0)
                form.put(URLDecoder.decode(pair.substring(0, sep), "ISO-8859-1"),
                        URLDecoder.decode(pair.substring(sep + 1), "ISO-8859-1"));
        }
        return form;
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file.isFile())
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        else
            send(exchange, 404, new byte[0]);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void append(File file, String line) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), List.of(line), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
