// Stand-in for the Wi-Fi camera (model R40), a device: its HTTP /CGI API, raw-socket replies, UDP finder datagram and RTSP live stream, on loopback.
package standin.camera;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One camera on a bindable loopback address and port. It keeps real state: the settings posted to
 * CameraSetup and CloudmodeSetup, its files (lists paged by start/end, end excluded), recording,
 * loop, inverter, audio and zoom. Every /CGI request but CameraLogin and Finder needs the cookie
 * Session set at login; media paths (/DCIM/..., /mjpeg/amba.jpg) need none. Cameras in range of
 * this one show in its quad view scan by their IDs while they are not started (their own access
 * points); APtoStation with the right password starts one at port 80 (it joins this camera's
 * network as a station), and DIRECT_RESTART or OFF_4IN1 stops it again once the reply is sent.
 */
public class CameraStandIn {

    /** Port the app listens on for the finder datagram. */
    public static final int FINDER_PORT = 43110;
    /** The camera's RTSP port, unless setRtspPort says otherwise. */
    public static final int RTSP_PORT = 554;

    private static final float ZOOM_MAX = 10f;
    /** The MJPEG snapshot's size: WQVGA, the stream the quad view asks for. */
    private static final int SNAPSHOT_WIDTH = 432;
    private static final int SNAPSHOT_HEIGHT = 240;
    /** Cameras made one after another see scenes of their own: their snapshots' top row is green 0, 64, 128 or 192. */
    private static final AtomicInteger SCENES = new AtomicInteger();

    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    private static final String[] FOLDERS = {"VideoList", "CarVideoList", "EmergencyVideoList", "PhotoList"};
    /** Files each list holds at start: more than the app's first page of 5. */
    private static final int FILES_PER_LIST = 7;
    private static final Map<String, String> SETTING_KEYS = Map.of(
            "SOUND", "Sound", "TV_SYSTEM", "TVSystem", "SD_PERCENT_FOR_CAR", "SDPercentForCar", "TIME", "Time");

    private final InetAddress address;
    private volatile String cameraId;
    private final byte[] mac;
    private volatile String password;
    private ServerSocket server;
    private final RtspStream rtsp;
    private int rtspPort = RTSP_PORT;
    private volatile boolean running;
    private volatile String model = "R40";
    private volatile boolean occupied;
    private volatile boolean finder = true;
    private final List<CameraStandIn> inRange = new CopyOnWriteArrayList<>();
    private String stationStatus = el("APtoStationStatus", 0);

    private final Set<String> sessions = Collections.synchronizedSet(new HashSet<>());
    private final Set<Socket> clients = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, String> settings = new LinkedHashMap<>();
    private String cloudSetting;
    /** Files per list (VideoList ...), each a path and its bytes, plus the served photos-to-phone. */
    private final Map<String, List<MediaFile>> files = new LinkedHashMap<>();
    private final Map<String, byte[]> media = new LinkedHashMap<>();
    private boolean fileChanged;
    private int nextFile = 1;
    private int recording;
    private long recordingSince;
    private int loop;
    private int inverter;
    private int audio;
    private float digitalZoom = 1f;
    private String streamMode = "RTP_H264_WVGA";
    private int frame;
    private final int scene = SCENES.getAndIncrement() % 4 * 64;
    private long mobileAudioBytes;
    private int formatStatus;

    private static final class MediaFile {
        final String name;
        final String uri;
        final String time;
        final byte[] data;

        MediaFile(String name, String uri, String time, byte[] data) {
            this.name = name;
            this.uri = uri;
            this.time = time;
            this.data = data;
        }
    }

    public CameraStandIn(InetAddress address, String cameraId, String password) {
        this.address = address;
        this.cameraId = cameraId;
        this.password = password;
        byte last = address.getAddress()[3];
        this.mac = new byte[] {0x00, 0x1b, 0x2c, 0x40, 0x00, last == ':' ? 0 : last};
        this.rtsp = new RtspStream(this, address);
        defaultSettings();
        for (String folder : FOLDERS) {
            files.put(folder, new ArrayList<>());
        }
        addVideos("VideoList", "100MEDIA", FILES_PER_LIST);
        addVideos("CarVideoList", "CAR", FILES_PER_LIST);
        addVideos("EmergencyVideoList", "EMR", FILES_PER_LIST);
        for (int i = 0; i < FILES_PER_LIST; i++) {
            addPhoto();
        }
        fileChanged = false;
    }

    /** Listens on the given HTTP port and the RTSP port (0: a free one) and starts sending the finder datagram. */
    public synchronized void start(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port));
        rtsp.start(rtspPort);
        running = true;
        thread("http " + address.getHostAddress(), this::acceptLoop);
        thread("finder " + address.getHostAddress(), this::finderLoop);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The model it reports at login (R40 by default). */
    public void setModel(String model) {
        this.model = model;
    }

    /** While set, a login is refused with -9: another phone holds the camera. */
    public void setOccupied(boolean occupied) {
        this.occupied = occupied;
    }

    /** Whether it sends the finder datagram (it does by default). */
    public void setFinder(boolean finder) {
        this.finder = finder;
    }

    /** Cameras whose access points this one sees. */
    public void addInRange(CameraStandIn... cameras) {
        inRange.addAll(Arrays.asList(cameras));
    }

    public boolean isRunning() {
        return running;
    }

    /** Whether a phone holds a session. */
    public boolean isLoggedIn() {
        return !sessions.isEmpty();
    }

    public synchronized boolean isRecording() {
        return recording == 1;
    }

    /** Before start: the RTSP port (0: a free one). */
    public void setRtspPort(int port) {
        rtspPort = port;
    }

    public int getRtspPort() {
        return rtsp.getPort();
    }

    /** Bytes of audio the phone has posted to /CGI/MobileAudio, the WAV headers included. */
    public synchronized long getMobileAudioBytes() {
        return mobileAudioBytes;
    }

    /** Stops listening and drops the connections it holds (kept-alive HTTP, RTSP). */
    public void stop() throws IOException {
        running = false;
        server.close();
        synchronized (clients) {
            for (Socket client : clients) {
                client.close();
            }
        }
        rtsp.stop();
    }

    synchronized boolean inverted() {
        return inverter == 1;
    }

    public static void main(String[] args) throws Exception {
        InetAddress address = InetAddress.getByName(args.length > 0 ? args[0] : "127.0.0.1");
        CameraStandIn camera = new CameraStandIn(address, args.length > 2 ? args[2] : "R40CAM", args.length > 3 ? args[3] : "1234");
        camera.start(args.length > 1 ? Integer.parseInt(args[1]) : 80);
        System.out.println("camera " + address.getHostAddress() + ":" + camera.getPort());
    }

    private static void thread(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
    }

    // ---- finder datagram: 00 'C' 'E' 'C' 00 00 00 02, the MAC, the camera ID, 00

    private void finderLoop() {
        byte[] id = cameraId.getBytes(StandardCharsets.US_ASCII);
        byte[] payload = new byte[8 + 6 + id.length + 1];
        System.arraycopy(new byte[] {0, 'C', 'E', 'C', 0, 0, 0, 2}, 0, payload, 0, 8);
        System.arraycopy(mac, 0, payload, 8, 6);
        System.arraycopy(id, 0, payload, 14, id.length);
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(address, 0))) {
            DatagramPacket packet = new DatagramPacket(payload, payload.length, InetAddress.getLoopbackAddress(), FINDER_PORT);
            while (running) {
                try {
                    if (finder) {
                        socket.send(packet);
                    }
                } catch (IOException e) {
                    // nobody listening yet
                }
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException e) {
            // stopped
        }
    }

    // ---- HTTP/1.1, keep-alive, one write per reply (the app's raw readers need it)

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = server.accept();
                clients.add(socket);
                thread("http client", () -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                String head = readHead(in);
                if (head == null) {
                    return;
                }
                String[] lines = head.split("\r\n");
                String[] request = lines[0].split(" ");
                Map<String, String> headers = new LinkedHashMap<>();
                for (int i = 1; i < lines.length; i++) {
                    int colon = lines[i].indexOf(':');
                    if (colon > 0) {
                        headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
                    }
                }
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                String target = request[1].replaceFirst("^http://[^/]*", "");
                Reply reply;
                try {
                    reply = handle(request[0], target, headers.getOrDefault("cookie", ""), body);
                } catch (RuntimeException e) {
                    reply = new Reply(400, "text/plain", new byte[0]);
                }
                out.write(reply.bytes());
                out.flush();
                if (reply.leave) {
                    stop();
                    return;
                }
                if ("close".equalsIgnoreCase(headers.get("connection"))) {
                    return;
                }
            }
        } catch (IOException | RuntimeException e) {
            // connection dropped
        } finally {
            clients.remove(socket);
        }
    }

    static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            head.write(c);
            int n = head.size();
            byte[] b = head.toByteArray();
            if (n >= 4 && b[n - 4] == '\r' && b[n - 3] == '\n' && b[n - 2] == '\r' && b[n - 1] == '\n') {
                return new String(b, 0, n - 4, StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String cookie;
        boolean leave;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        byte[] bytes() {
            String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                    + "Content-Type: " + type + "\r\n"
                    + (cookie != null ? "Set-Cookie: Session=" + cookie + "; Path=/\r\n" : "")
                    + "Content-Length: " + body.length + "\r\n\r\n";
            byte[] h = head.getBytes(StandardCharsets.ISO_8859_1);
            byte[] all = new byte[h.length + body.length];
            System.arraycopy(h, 0, all, 0, h.length);
            System.arraycopy(body, 0, all, h.length, body.length);
            return all;
        }
    }

    private static Reply xml(String body) {
        return new Reply(200, "text/xml", (XML_HEAD + body).getBytes(StandardCharsets.UTF_8));
    }

    private static String el(String name, Object value) {
        return "<" + name + ">" + value + "</" + name + ">";
    }

    private synchronized Reply handle(String method, String target, String cookie, byte[] body) {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        List<String> keys = new ArrayList<>();
        Map<String, String> params = new LinkedHashMap<>();
        if (q >= 0) {
            parseQuery(target.substring(q + 1), keys, params);
        }
        if (path.equals("/mjpeg/amba.jpg")) {
            return new Reply(200, "image/jpeg", MediaFiles.jpeg(frame++, SNAPSHOT_WIDTH, SNAPSHOT_HEIGHT, scene));
        }
        if (media.containsKey(path)) {
            return new Reply(200, path.endsWith(".JPG") ? "image/jpeg" : "video/avi", media.get(path));
        }
        if (path.equals("/CGI/Finder")) {
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                sb.append(String.format("%02X", b));
            }
            return new Reply(200, "text/plain", (sb + cameraId).getBytes(StandardCharsets.US_ASCII));
        }
        if (path.equals("/CGI/CameraLogin")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), new ArrayList<>(), params);
            return login(params.get("password"));
        }
        if (!path.startsWith("/CGI/")) {
            return new Reply(404, "text/plain", new byte[0]);
        }
        if (!hasSession(cookie)) {
            return new Reply(401, "text/plain", new byte[0]);
        }
        String text = new String(body, StandardCharsets.UTF_8);
        switch (path.substring(5)) {
            case "CameraStatus":
                return xml(status());
            case "RemoteControl":
                return remoteControl(cookie, parse(text));
            case "CameraSetup":
                setup(parse(text));
                return xml(el("CameraSetup", "OK"));
            case "CameraSetting":
                return xml(setting(keys));
            case "CloudmodeSetup":
                cloudSetting = text.trim();
                return xml(el("CloudmodeSetup", "OK"));
            case "CloudmodeInfo":
                return xml(cloudSetting != null ? cloudSetting : el("CloudSetting", el("Melnodex", el("NEW", 0) + el("EMAIL", "")
                        + el("STATUS", 0) + el("USERNAME", "") + el("PASSWORD", "") + el("ACTIVE", 1)) + el("APList", el("STATUS", 0))));
            case "TotalFileNumber":
                return xml(totals("VideoList"));
            case "TotalCarFileNumber":
                return xml(totals("CarVideoList"));
            case "TotalEmergencyFileNumber":
                return xml(totals("EmergencyVideoList"));
            case "VideoList":
            case "CarVideoList":
            case "EmergencyVideoList":
            case "PhotoList":
                return xml(list(path.substring(5), params));
            case "GoCloudStatus":
                return xml(el("GoCloudStatus", 0));
            case "ScanAP":
                return xml(scannedAPs());
            case "Quadview/ScanAP":
                return xml(camerasInRange());
            case "Quadview/APtoStation":
                toStation(parse(text));
                return xml(el("APtoStationStatus", 0));
            case "Quadview/APtoStationStatus":
                return xml(stationStatus);
            case "MobileAudio":
                mobileAudioBytes += body.length;
                return xml(el("Audio", "OK"));
            default:
                return new Reply(404, "text/plain", new byte[0]);
        }
    }

    private static void parseQuery(String query, List<String> keys, Map<String, String> params) {
        for (String part : query.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            keys.add(key);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private boolean hasSession(String cookie) {
        for (String part : cookie.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("Session") && sessions.contains(pair[1])) {
                return true;
            }
        }
        return false;
    }

    private Reply login(String given) {
        if (occupied) {
            return xml(el("CameraLogin", el("ErrorCode", -9)));
        }
        if (!password.equals(given)) {
            return xml(el("CameraLogin", el("ErrorCode", -1)));
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.add(session);
        StringBuilder macText = new StringBuilder();
        for (byte b : mac) {
            macText.append(String.format("%02X", b));
        }
        Reply reply = xml(el("CameraLogin", el("Login", "OK") + el("HWVER", "1.0") + el("FWVER", "1.00.01")
                + el("MODEL", model) + el("PN", "A01") + el("CameraID", cameraId) + el("Mode", "CarDV")
                + el("CameraName", cameraId) + el("MAC", macText)));
        reply.cookie = session;
        return reply;
    }

    // ---- state

    private void defaultSettings() {
        settings.clear();
        String[][] defaults = {{"Sound", "ON"}, {"TVSystem", "60HZ"}, {"SDPercentForCar", "50"}, {"LANGUAGE", "EN"},
            {"SUPPORT_LANGUAGE", "EN,ZHS,ZHT,JA,KO,DE,FR,ES"}, {"AUTO_RECORDING", "ON"}, {"MOTION_DETECTOR", "OFF"},
            {"VOICE_RECORDING", "ON"}, {"DELAY_SHUTDOWN", "OFF"}, {"RESOLUTION", "FHD"}, {"LCD_TIMEOUT", "OFF"},
            {"TIME_LAPSE", "OFF"}, {"G_SENSOR", "L"}, {"LIGHT", "OFF"}, {"NIGHT_MODE", "OFF"}, {"SLOW_MOTION", "OFF"},
            {"SELF_TIMER", "OFF"}};
        for (String[] d : defaults) {
            settings.put(d[0], d[1]);
        }
    }

    private String time(LocalDateTime now) {
        String set = settings.get("Time");
        if (set != null) {
            return set;
        }
        return el("Year", now.getYear()) + el("Month", now.getMonthValue()) + el("Day", now.getDayOfMonth())
                + el("Hour", now.getHour()) + el("Minute", now.getMinute());
    }

    private String status() {
        int seconds = recording == 1 ? (int) ((System.currentTimeMillis() - recordingSince) / 1000) : 0;
        LocalDateTime now = LocalDateTime.now();
        Element t = parse(el("Time", time(now)));
        String date = text(t, "Year") + "/" + text(t, "Month") + "/" + text(t, "Day");
        String clock = text(t, "Hour") + ":" + text(t, "Minute") + String.format(":%02d", now.getSecond());
        return el("RSSI", 80) + el("Battery", 100) + el("Adaptor", 1) + el("OpticalZoom", 1) + el("OpticalZoomMax", 1)
                + el("DigitalZoom", digitalZoom) + el("DigitalZoomMax", ZOOM_MAX) + el("LED", 0) + el("Space", 7000)
                + el("Recording", recording) + el("RemoteStreamMode", streamMode) + el("RemainingTime", 36000)
                + el("RecordingTime", seconds) + el("VideoResolution", settings.get("RESOLUTION"))
                + el("PhotoResolution", "5M") + el("SD", 1) + el("SDTotalSpace", 7580) + el("Audio", audio)
                + el("Inverter", inverter) + el("Loop", loop) + el("FormatStatus", formatStatus) + el("Mode", "CarDV")
                + el("GPS", 0) + el("RTCTime", clock) + el("RTCDate", date)
                + el("PortableCarDV", "CarDV") + el("EnMotionDetection", "ON".equals(settings.get("MOTION_DETECTOR")) ? 1 : 0)
                + el("VoiceRecording", "ON".equals(settings.get("VOICE_RECORDING")) ? 1 : 0);
    }

    private Reply remoteControl(String cookie, Element request) {
        String action = text(request, "Action");
        String uri = null;
        boolean leave = false;
        switch (action) {
            case "VIDEO_START":
            case "LOOP_ON":
                recording = 1;
                loop = action.startsWith("LOOP") ? 1 : 0;
                recordingSince = System.currentTimeMillis();
                break;
            case "VIDEO_STOP":
                recording = 0;
                break;
            case "LOOP_OFF":
                recording = 0;
                loop = 0;
                break;
            case "INVERTER_ON":
            case "INVERTER_OFF":
                inverter = action.endsWith("ON") ? 1 : 0;
                break;
            case "AUDIO_ON":
            case "AUDIO_OFF":
                audio = action.endsWith("ON") ? 1 : 0;
                break;
            case "ZOOM_IN":
                digitalZoom = Math.min(ZOOM_MAX, digitalZoom + 1f);
                break;
            case "ZOOM_OUT":
                digitalZoom = Math.max(1f, digitalZoom - 1f);
                break;
            case "STREAM_CHANGE":
                streamMode = text(request, "STREAM");
                break;
            case "PHOTO":
            case "PHOTO_TO_MOBILE":
                uri = addPhoto();
                break;
            case "DELETE":
                NodeList deleted = request.getElementsByTagName("File");
                for (int i = 0; i < deleted.getLength(); i++) {
                    delete(deleted.item(i).getTextContent().trim());
                }
                break;
            case "FORMATSD":
                if (!text(request, "SDPercentForCar").isEmpty()) {
                    settings.put("SDPercentForCar", text(request, "SDPercentForCar"));
                }
                formatStatus = 1;
                for (List<MediaFile> list : files.values()) {
                    for (MediaFile f : new ArrayList<>(list)) {
                        delete(f.uri);
                    }
                }
                break;
            case "DEFAULT":
                defaultSettings();
                break;
            case "DIRECT_RESTART":
            case "OFF_4IN1":
                sessions.clear();
                leave = true;
                break;
            case "LOGOUT":
                for (String part : cookie.split(";")) {
                    sessions.remove(part.trim().replaceFirst("^Session=", ""));
                }
                break;
            default:
                break;
        }
        Reply reply = xml(el("Action", action) + (uri != null ? el("URI", uri) : ""));
        reply.leave = leave;
        return reply;
    }

    /** Each posted element, bare or inside CameraSetup, is kept whole under its name; IDPassword renames the camera. */
    private void setup(Element posted) {
        for (Node n = posted.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals("CameraSetup")) {
                setup((Element) n);
            } else if (n.getNodeName().equals("IDPassword")) {
                cameraId = text((Element) n, "ID");
                password = text((Element) n, "Password");
            } else if (n instanceof Element) {
                StringBuilder inner = new StringBuilder();
                for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
                    inner.append(c instanceof Element ? el(c.getNodeName(), c.getTextContent().trim()) : c.getTextContent().trim());
                }
                settings.put(n.getNodeName(), inner.toString());
            }
        }
    }

    private String setting(List<String> keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String name = SETTING_KEYS.getOrDefault(key, key);
            String value = name.equals("Time") ? time(LocalDateTime.now()) : settings.get(name);
            if (value != null) {
                sb.append(el(name, value));
            }
        }
        return sb.toString();
    }

    private String totals(String videoList) {
        int videoSize = 0;
        for (MediaFile f : files.get(videoList)) {
            videoSize += f.data.length / 1024;
        }
        int photoSize = 0;
        for (MediaFile f : files.get("PhotoList")) {
            photoSize += f.data.length / 1024;
        }
        String reply = el("TotalVideo", files.get(videoList).size()) + el("TotalPhoto", files.get("PhotoList").size())
                + el("TotalVideoSize", videoSize) + el("TotalPhotoSize", photoSize) + el("FileChanged", fileChanged ? 1 : 0);
        fileChanged = false;
        return reply;
    }

    /** Items start..end-1 (1-based) as numbered elements, after the total. */
    private String list(String folder, Map<String, String> params) {
        List<MediaFile> list = files.get(folder);
        boolean photos = folder.equals("PhotoList");
        int start = Math.max(1, Integer.parseInt(params.getOrDefault("start", "1")));
        int end = Math.min(list.size() + 1, Integer.parseInt(params.getOrDefault("end", String.valueOf(list.size() + 1))));
        StringBuilder sb = new StringBuilder(el(photos ? "TotalPhoto" : "TotalVideo", list.size()));
        for (int i = start; i < end; i++) {
            MediaFile f = list.get(i - 1);
            String size = String.format(Locale.ROOT, "%.1fKB", f.data.length / 1024f);
            String item = el("Name", f.name) + el("URI", f.uri) + el("Thumbnail", thumbnail(f.uri))
                    + el("Size", size) + (photos ? "" : el("Length", "00:00:02") + el("Resolution", MediaFiles.WIDTH + "x" + MediaFiles.HEIGHT))
                    + el("Time", f.time);
            sb.append(el(String.valueOf(i), item));
        }
        return sb.toString();
    }

    private static String thumbnail(String uri) {
        return uri.replaceFirst("\\.(AVI|JPG)$", ".THM.JPG");
    }

    private String scannedAPs() {
        return el("1", el("SSID", "HomeAP") + el("RSSI", -45) + el("CIPHER", "AES") + el("MODE", "11n"))
                + el("2", el("SSID", "R40_" + cameraId) + el("RSSI", -60) + el("CIPHER", "NONE") + el("MODE", "11g"));
    }

    private String camerasInRange() {
        StringBuilder sb = new StringBuilder(el("1", el("SSID", "HomeAP") + el("RSSI", -45) + el("CIPHER", "AES") + el("MODE", "11n")));
        int n = 2;
        for (CameraStandIn other : inRange) {
            if (!other.running) {
                sb.append(el(String.valueOf(n++), el("SSID", other.cameraId) + el("RSSI", -60) + el("CIPHER", "AES") + el("MODE", "11g")));
            }
        }
        return sb.toString();
    }

    /** The camera in range with that SSID joins as a station; the status then reports -1 (password) or -12 (no such camera). */
    private void toStation(Element request) {
        stationStatus = el("ErrorCode", -12);
        for (CameraStandIn other : inRange) {
            if (other.cameraId.equals(text(request, "SSID")) && !other.running) {
                if (!other.password.equals(text(request, "Password"))) {
                    stationStatus = el("ErrorCode", -1);
                    return;
                }
                try {
                    other.start(80);
                    stationStatus = el("APtoStationStatus", 0);
                } catch (IOException e) {
                    return;
                }
            }
        }
    }

    private void addVideos(String folder, String dir, int count) {
        for (int i = 0; i < count; i++) {
            int n = nextFile++;
            String name = String.format("MOV_%04d.AVI", n);
            String uri = "/DCIM/" + dir + "/" + name;
            add(folder, new MediaFile(name, uri, fileTime(n), MediaFiles.avi(n * 10, 4, 2)));
            media.put(thumbnail(uri), MediaFiles.jpeg(n * 10));
        }
    }

    private String addPhoto() {
        int n = nextFile++;
        String name = String.format("IMG_%04d.JPG", n);
        String uri = "/DCIM/PHOTO/" + name;
        add("PhotoList", new MediaFile(name, uri, fileTime(n), MediaFiles.jpeg(n * 10)));
        media.put(thumbnail(uri), media.get(uri));
        return uri;
    }

    private void add(String folder, MediaFile file) {
        files.get(folder).add(file);
        media.put(file.uri, file.data);
        fileChanged = true;
    }

    private void delete(String uri) {
        for (List<MediaFile> list : files.values()) {
            list.removeIf(f -> f.uri.equals(uri));
        }
        media.remove(uri);
        media.remove(thumbnail(uri));
        fileChanged = true;
    }

    private static String fileTime(int n) {
        return String.format("2024/05/%02d 10:%02d:00", 1 + n % 28, n % 60);
    }

    private static Element parse(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(("<r>" + xml.replace(XML_HEAD, "") + "</r>").getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("bad XML: " + xml, e);
        }
    }

    private static String text(Element parent, String name) {
        Node n = parent.getElementsByTagName(name).item(0);
        return n == null ? "" : n.getTextContent().trim();
    }
}
