// Stand-in for the SDK maker's three services, which can't be had here: the sign-in service (Urls),
// tracking (track_host) and crash reports (crashHost). State is kept in memory; what a player would
// receive (the SMS code) or look up (the picture code) is printed on the console. It speaks plain
// HTTP/1.1 over a ServerSocket, one request a connection: the JDK's HttpServer finds no handler for
// the "//index.php" that crash dumps are posted to.
//
// Run: java stubs/server/StandInServer.java [--port 8900] [--app-key YOUR_APP_KEY]
//      [--track-key KEY] [--signup open|closed|reserve] [--busy]
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServer {

    static class Account {
        String password;
        String cookie;
    }

    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply(int status, String type, String text) {
            this(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final SecureRandom random = new SecureRandom();
    static String appKey = "YOUR_APP_KEY";
    static String trackKey = "";
    static String signup = "open";
    static boolean busy = false;

    static final Map<String, Account> accounts = new HashMap<>();
    static final Map<String, String> smsCodes = new HashMap<>();
    static final Map<String, Long> smsSentAt = new HashMap<>();
    static final Set<String> needPictureCode = new HashSet<>();
    static String pictureCode = null;

    public static void main(String[] args) throws IOException {
        int port = 8900;
        Path config = Paths.get("src/main/assets/platform/game_config.json");
        if (Files.exists(config)) {
            Matcher m = Pattern.compile("\"track_key\"\\s*:\\s*\"([^\"]*)\"").matcher(Files.readString(config));
            if (m.find()) {
                trackKey = m.group(1);
            }
        }
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--app-key": appKey = args[++i]; break;
                case "--track-key": trackKey = args[++i]; break;
                case "--signup": signup = args[++i]; break;
                case "--busy": busy = true; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        System.setProperty("java.awt.headless", "true");
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("Stand-in server on http://127.0.0.1:" + port + " (app key " + appKey + ", signup " + signup
                + (busy ? ", crash reports busy" : "") + ")");
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    /** Reads one request (request line, headers, Content-Length body), answers it and closes. */
    static void serve(Socket socket) {
        try (Socket connection = socket) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String[] requestLine = line(in).split(" ");
            int length = 0;
            // Only a Content-Length header sets how much body is read here, so a request body sent
            // with chunked Transfer-Encoding, which HTTP/1.1 allows, arrives as empty.
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] body = in.readNBytes(length);
            String target = requestLine[1];
            int query = target.indexOf('?');
            Reply reply = handle(query < 0 ? target : target.substring(0, query),
                    query < 0 ? null : target.substring(query + 1), body);
            OutputStream out = connection.getOutputStream();
            out.write(("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error") + "\r\nContent-Type: "
                    + reply.type + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.write(reply.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    static String line(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                text.append((char) c);
            }
        }
        return text.toString();
    }

    static synchronized Reply handle(String rawPath, String rawQuery, byte[] body) {
        String path = rawPath.replaceAll("^/+", "/");
        switch (path) {
            case "/sdk/time":
                return new Reply(200, "application/json", "{\"time\":" + System.currentTimeMillis() / 1000 + "}");
            case "/sdk/code":
                pictureCode = fourDigits();
                System.out.println("Picture code: " + pictureCode);
                return new Reply(200, "image/png", picture(pictureCode));
            case "/sdk/nocode":
                return new Reply(200, "text/html", "<html><head><meta charset=\"utf-8\"></head><body><h3>收不到短信?</h3>"
                        + "<p>请确认手机号正确、信号良好，且短信未被拦截；60秒后可重新发送，或改用密码登录。</p></body></html>");
            case "/sdk/login":
                Map<String, String> params = form(rawQuery);
                params.putAll(form(new String(body, StandardCharsets.UTF_8)));   // passwords come as a form POST
                return new Reply(200, "application/json", login(params));
            case "/c.gif":
                return track(form(new String(body, StandardCharsets.UTF_8)))
                        ? new Reply(200, "text/plain", "ok") : new Reply(403, "text/plain", "bad sign");
            case "/bugly/status":
                return new Reply(200, "application/json", "{\"code\":" + (busy ? 1 : 0) + "}");
            case "/index.php":
                System.out.println("Crash report:");
                for (Map.Entry<String, String> field : form(new String(body, StandardCharsets.UTF_8)).entrySet()) {
                    String value = field.getValue();
                    System.out.println("  " + field.getKey() + " = "
                            + (value.length() > 120 ? value.substring(0, 120) + "... (" + value.length() + " chars)" : value));
                }
                return new Reply(200, "application/json", "{\"code\":0}");
            default:
                return new Reply(404, "text/plain", "not found");
        }
    }

    static String login(Map<String, String> params) {
        String action = params.getOrDefault("action", "");
        Map<String, String> signed = new TreeMap<>(params);
        String sign = signed.remove("sign");
        if (!params.containsKey("appid") || !sign(signed, appKey).equals(sign)) {
            System.out.println("[" + action + "] refused: bad sign");
            return error(1001, "签名错误");
        }
        switch (action) {
            case "sendsmscode": return sendSmsCode(params.getOrDefault("mobile", ""), params.get("code"));
            case "smslogin": return smsLogin(params.getOrDefault("mobile", ""), params.get("smscode"));
            case "inituser": return initUser(params.getOrDefault("username", ""), params.get("password"), params.get("repassword"));
            case "passlogin": return passLogin(params.getOrDefault("username", ""), params.get("password"), params.get("code"));
            case "cookielogin": return cookieLogin(params.getOrDefault("username", ""), params.get("cookie"));
            default: return error(1000, "未知操作");
        }
    }

    static String sendSmsCode(String mobile, String code) {
        if (!accounts.containsKey(mobile) && signup.equals("closed")) {
            return error(1097, "暂未开放注册");
        }
        if (!accounts.containsKey(mobile) && signup.equals("reserve")) {
            return error(1098, "暂未开放注册，可前往预约");
        }
        Long last = smsSentAt.get(mobile);
        boolean rightPicture = code != null && code.equals(pictureCode);
        if (last != null && System.currentTimeMillis() - last < 60000 && !rightPicture) {
            return "{\"errornu\":1,\"errordesc\":\"" + (code == null ? "请输入图形验证码" : "图形验证码错误") + "\",\"code\":1}";
        }
        if (rightPicture) {
            pictureCode = null;
        }
        String sms = fourDigits();
        smsCodes.put(mobile, sms);
        smsSentAt.put(mobile, System.currentTimeMillis());
        System.out.println("SMS to " + mobile + ": " + sms);
        return error(0, "验证码已发送");
    }

    static String smsLogin(String mobile, String smsCode) {
        if (smsCode == null || !smsCode.equals(smsCodes.get(mobile))) {
            return error(1002, "验证码错误");
        }
        smsCodes.remove(mobile);
        Account account = accounts.computeIfAbsent(mobile, name -> new Account());
        System.out.println("smslogin " + mobile + (account.password == null ? ": no password yet" : ""));
        return loggedIn(account, account.password == null ? ",\"init\":1" : ",\"init\":0", true);
    }

    static String initUser(String name, String password, String repassword) {
        Account account = accounts.get(name);
        if (account == null) {
            return error(1004, "账号不存在");
        }
        if (password == null || !password.equals(repassword) || password.length() < 6 || password.length() > 14) {
            return error(1005, "密码不符合要求");
        }
        account.password = password;
        System.out.println("inituser " + name + ": password set");
        return error(0, "密码已设置");
    }

    static String passLogin(String name, String password, String code) {
        if (needPictureCode.contains(name)) {
            if (code == null || !code.equals(pictureCode)) {
                return "{\"errornu\":1,\"errordesc\":\"" + (code == null ? "请输入图形验证码" : "图形验证码错误") + "\",\"code\":1}";
            }
            needPictureCode.remove(name);
            pictureCode = null;
        }
        Account account = accounts.get(name);
        if (account == null || account.password == null || !account.password.equals(password)) {
            needPictureCode.add(name);
            System.out.println("passlogin " + name + ": wrong name or password");
            return error(1003, "账号或密码错误");
        }
        System.out.println("passlogin " + name);
        return loggedIn(account, "", true);
    }

    static String cookieLogin(String name, String cookie) {
        Account account = accounts.get(name);
        if (account == null || account.cookie == null || !account.cookie.equals(cookie)) {
            return error(1061, "账号登录状态已失效，请重新登录");
        }
        System.out.println("cookielogin " + name);
        return loggedIn(account, "", false);
    }

    static String loggedIn(Account account, String extra, boolean newCookie) {
        if (newCookie) {
            account.cookie = hex(16);
        }
        return "{\"errornu\":0,\"errordesc\":\"登录成功\",\"cookie\":\"" + account.cookie + "\",\"token\":\"" + hex(16)
                + "\"" + extra + "}";
    }

    static boolean track(Map<String, String> params) {
        Map<String, String> signed = new TreeMap<>(params);
        String sign = signed.remove("c");
        if (!sign(signed, trackKey).equals(sign)) {
            System.out.println("Tracking refused: bad sign");
            return false;
        }
        String data = params.getOrDefault("data", "");
        int depth = 0, start = 0;
        boolean quoted = false;
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            if (quoted) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    quoted = false;
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == '{' && depth++ == 0) {
                start = i;
            } else if (c == '}' && --depth == 0) {
                System.out.println("Tracking event (" + params.get("appId") + "): " + data.substring(start, i + 1));
            }
        }
        return true;
    }

    static String error(int errornu, String errordesc) {
        return "{\"errornu\":" + errornu + ",\"errordesc\":\"" + errordesc + "\"}";
    }

    /** MD5 (lowercase hex) of the fields as key=value in ascending key order, followed by the key. */
    static String sign(Map<String, String> sorted, String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : sorted.entrySet()) {
            text.append(field.getKey()).append('=').append(field.getValue());
        }
        try {
            StringBuilder sign = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((text + key).getBytes(StandardCharsets.UTF_8))) {
                sign.append(String.format("%02x", b));
            }
            return sign.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
        }
        return fields;
    }

    static String fourDigits() {
        return String.format("%04d", random.nextInt(10000));
    }

    static String hex(int bytes) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            text.append(String.format("%02x", random.nextInt(256)));
        }
        return text.toString();
    }

    // Seven-segment digits: bits a (top), b (top right), c (bottom right), d (bottom), e (bottom left),
    // f (top left), g (middle).
    static final int[] SEGMENTS = { 0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f };

    /** A PNG of the code in dark seven-segment digits on a light ground. */
    static byte[] picture(String code) {
        int w = 20, h = 36, t = 4, gap = 8;
        BufferedImage image = new BufferedImage(gap + code.length() * (w + gap), h + 2 * gap, BufferedImage.TYPE_INT_RGB);
        fill(image, 0, 0, image.getWidth(), image.getHeight(), 0xf2f2f2);
        for (int n = 0; n < code.length(); n++) {
            int bits = SEGMENTS[code.charAt(n) - '0'], x = gap + n * (w + gap), y = gap, ink = 0x203080;
            if ((bits & 1) != 0) fill(image, x, y, w, t, ink);
            if ((bits & 2) != 0) fill(image, x + w - t, y, t, h / 2, ink);
            if ((bits & 4) != 0) fill(image, x + w - t, y + h / 2, t, h / 2, ink);
            if ((bits & 8) != 0) fill(image, x, y + h - t, w, t, ink);
            if ((bits & 16) != 0) fill(image, x, y + h / 2, t, h / 2, ink);
            if ((bits & 32) != 0) fill(image, x, y, t, h / 2, ink);
            if ((bits & 64) != 0) fill(image, x, y + (h - t) / 2, w, t, ink);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static void fill(BufferedImage image, int x, int y, int w, int h, int rgb) {
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                image.setRGB(i, j, rgb);
            }
        }
    }
}
