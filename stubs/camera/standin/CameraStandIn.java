/*
 * Stand-in for the Wi-Fi camera, a device that cannot be had here: a small HTTP server that answers
 * the camera's commands (GET /?custom=1&cmd=N&par=P or &str=S) from its own state, and serves the
 * files of a folder's CARDV/PHOTO and CARDV/MOVIE with their thumbnails (?custom=1&cmd=4001).
 * It reads request lines itself, since the delete command sends unencoded backslashes.
 *
 * Start: java stubs/camera/standin/CameraStandIn.java PORT FOLDER
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class CameraStandIn {
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
    /** Each setting's command and default status, inside the app's label arrays. */
    private static final int[][] DEFAULTS = {
            {1002, 0}, {2002, 4}, {2003, 1}, {2005, 6}, {2006, 0}, {2007, 1}, {2008, 1}, {3007, 0}};

    private final File folder;
    private final ServerSocket server;
    private final Map<Integer, Integer> settings = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private int mode = 1;
    private boolean recording = false;
    private boolean card = true;
    private boolean answering = true;
    private String password = "12345678";
    private String date = "";
    private String time = "";
    private int fileNumber = 0;

    public CameraStandIn(int port, File folder) throws IOException {
        this.folder = folder;
        new File(folder, "CARDV/PHOTO").mkdirs();
        new File(folder, "CARDV/MOVIE").mkdirs();
        restoreSettings();
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "camera stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws Exception {
        CameraStandIn camera = new CameraStandIn(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("camera stand-in at http://127.0.0.1:" + camera.port() + "/ serving " + args[1]);
        Thread.currentThread().join();
    }

    public int port() {
        return server.getLocalPort();
    }

    public synchronized void setCard(boolean inserted) {
        card = inserted;
    }

    /** A camera that does not answer, as one out of Wi-Fi range, closes each connection unanswered. */
    public synchronized void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public synchronized int status(int cmd) {
        return settings.get(cmd);
    }

    public synchronized int mode() {
        return mode;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized String password() {
        return password;
    }

    public synchronized String date() {
        return date;
    }

    public synchronized String time() {
        return time;
    }

    /** The request targets received so far, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** What the reset command does: every setting back to its default. */
    public synchronized void restoreSettings() {
        for (int[] setting : DEFAULTS) {
            settings.put(setting[0], setting[1]);
        }
    }

    private void accept() {
        while (true) {
            try {
                Socket socket = server.accept();
                Thread worker = new Thread(() -> handle(socket), "camera stand-in request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String[] line = String.valueOf(in.readLine()).split(" ");
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                // the headers are not needed
            }
            OutputStream out = s.getOutputStream();
            if (line.length < 2) {
                reply(out, "400 Bad Request", "text/plain", new byte[0]);
                return;
            }
            String target = line[1];
            synchronized (this) {
                requests.add(target);
                if (!answering) {
                    return;
                }
            }
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> query = parse(q < 0 ? "" : target.substring(q + 1));
            if (path.equals("/") && query.containsKey("cmd")) {
                reply(out, "200 OK", "text/xml", command(Integer.parseInt(query.get("cmd")), query).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/cgi-bin/cgi")) {
                reply(out, "200 OK", "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(folder, path.substring(1));
                if (!path.startsWith("/CARDV/") || path.contains("..") || !file.isFile()) {
                    reply(out, "404 Not Found", "text/plain", new byte[0]);
                } else if ("4001".equals(query.get("cmd"))) {
                    // Gives the same generated 160 by 120 image as the thumbnail of every file,
                    // whatever that file holds. A real camera's thumbnail shows that file's own
                    // picture.
                    reply(out, "200 OK", "image/jpeg", jpeg(160, 120));
                } else {
                    reply(out, "200 OK", path.toUpperCase().endsWith(".JPG") ? "image/jpeg" : "video/quicktime",
                            Files.readAllBytes(file.toPath()));
                }
            }
        } catch (IOException e) {
            // the app went away mid-request
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    private synchronized String command(int cmd, Map<String, String> query) throws IOException {
        String par = query.getOrDefault("par", "");
        String str = query.getOrDefault("str", "");
        switch (cmd) {
            case 1001:
                if (!card) {
                    return status(cmd, -1);
                }
                // Stores a generated 640 by 480 colour gradient as the new photo, not a picture
                // from a sensor as a real camera does.
                Files.write(newFile("PHOTO", ".JPG").toPath(), jpeg(640, 480));
                return status(cmd, 0);
            case 2001:
                if (!card) {
                    return status(cmd, -1);
                }
                if (par.equals("0") && recording) {
                    // The stopped recording is saved as a short line of text, so the new MOVIE
                    // file is not a playable video as a real camera's recording is.
                    Files.write(newFile("MOVIE", ".MOV").toPath(), "recorded by the camera stand-in".getBytes(StandardCharsets.UTF_8));
                }
                recording = par.equals("1");
                return status(cmd, 0);
            case 3001:
                mode = Integer.parseInt(par);
                return status(cmd, 0);
            case 3004:
                password = str;
                return status(cmd, 0);
            case 3005:
                date = str;
                return status(cmd, 0);
            case 3006:
                time = str;
                return status(cmd, 0);
            case 3010:
                if (!card) {
                    return status(cmd, -1);
                }
                for (File file : files()) {
                    file.delete();
                }
                return status(cmd, 0);
            case 3011:
                restoreSettings();
                return status(cmd, 0);
            case 3014:
                StringBuilder all = new StringBuilder(XML + "<Function>\n");
                for (Map.Entry<Integer, Integer> setting : settings.entrySet()) {
                    all.append("<Cmd>").append(setting.getKey()).append("</Cmd>\n<Status>")
                            .append(setting.getValue()).append("</Status>\n");
                }
                return all.append("</Function>\n").toString();
            case 3015:
                return list();
            case 3024:
                return XML + "<Function>\n<Cmd>3024</Cmd>\n<Status>0</Status>\n<Value>" + (card ? 1 : 0) + "</Value>\n</Function>\n";
            case 4003:
                File file = new File(folder, str.replaceFirst("^A:\\\\", "").replace('\\', '/'));
                return status(cmd, card && !str.contains("..") && file.isFile() && file.delete() ? 0 : -1);
            default:
                if (!settings.containsKey(cmd)) {
                    return status(cmd, -256);
                }
                settings.put(cmd, Integer.parseInt(par));
                return status(cmd, 0);
        }
    }

    private static String status(int cmd, int status) {
        return XML + "<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n</Function>\n";
    }

    private List<File> files() {
        List<File> files = new ArrayList<>();
        for (String kind : new String[]{"PHOTO", "MOVIE"}) {
            File[] children = new File(folder, "CARDV/" + kind).listFiles(File::isFile);
            if (children != null) {
                files.addAll(Arrays.asList(children));
            }
        }
        return files;
    }

    private String list() {
        StringBuilder xml = new StringBuilder(XML + "<LIST>\n");
        if (card) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            for (File file : files()) {
                xml.append("<ALLFile><File>\n<NAME>").append(file.getName()).append("</NAME>\n<FPATH>A:\\CARDV\\")
                        .append(file.getParentFile().getName()).append('\\').append(file.getName())
                        .append("</FPATH>\n<SIZE>").append(file.length()).append("</SIZE>\n<TIMECODE>")
                        .append(file.lastModified() / 1000).append("</TIMECODE>\n<TIME>")
                        .append(format.format(new Date(file.lastModified()))).append("</TIME>\n<ATTR>32</ATTR>\n</File></ALLFile>\n");
            }
        }
        return xml.append("</LIST>\n").toString();
    }

    /** A new file named as the camera names them, YYYY_MMDD_HHMMSS_NNN. */
    private File newFile(String kind, String extension) {
        String stamp = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date());
        return new File(folder, "CARDV/" + kind + "/" + stamp + String.format("_%03d", ++fileNumber % 1000) + extension);
    }

    private static byte[] jpeg(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 0x80);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static void reply(OutputStream out, String status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
