/*
 * Serves every request from one handler on a loopback port that the system chooses. Paths under
 * files/ go to file(), which builds PNGs, theme zips and package files from the static tables. Any
 * other path is read as a JSON body, whose userInfo.clientInfo.language picks the Chinese or the
 * English text before answer() dispatches on the path. A null answer or file gives 404 and a
 * JSONException gives 400. Every path is logged before it is handled, and stat/upload items are
 * kept; both go in synchronized lists that the getters return as copies. Links in answers are
 * built from the request's Host header, and weather values come from the date and the city id, so
 * they repeat within one day.
 */
package com.milarix.stubs.livesdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the live SDK's servers (weather, city search, hot words, regular update, theme,
 * wallpaper and game lists, update check, statistics, and the files they name), on this machine.
 * It answers what the SDK's clients send (a JSON object POSTed to a path, "userInfo" among its
 * values) from the data below and the request's values, and serves the images, theme zips and
 * APKs it lists, made from the same data. Start it with start() (tests) or main (prints its
 * address), and point the SDK at getUrl() through EnvConfig's setting server_url.
 */
public class LiveSdkServer {

    /** id, Chinese name, English name, province or country, latitude, longitude, mean temperature, condition codes. */
    static final Object[][] CITIES = {
            {"101010100", "北京", "Beijing", "北京", 39.90, 116.40, 12, new int[] {1, 2, 6, 7, 12}},
            {"101020100", "上海", "Shanghai", "上海", 31.23, 121.47, 17, new int[] {2, 6, 7, 12, 18}},
            {"101280101", "广州", "Guangzhou", "广东", 23.13, 113.26, 22, new int[] {3, 6, 12, 15, 18}},
            {"101280601", "深圳", "Shenzhen", "广东", 22.54, 114.06, 23, new int[] {3, 6, 12, 15, 18}},
            {"101210101", "杭州", "Hangzhou", "浙江", 30.27, 120.15, 17, new int[] {2, 6, 7, 12, 18}},
            {"101270101", "成都", "Chengdu", "四川", 30.57, 104.07, 16, new int[] {6, 7, 8, 11, 12}},
            {"101200101", "武汉", "Wuhan", "湖北", 30.59, 114.31, 17, new int[] {1, 4, 6, 12, 18}},
            {"101110101", "西安", "Xi'an", "陕西", 34.34, 108.94, 14, new int[] {1, 2, 6, 11, 22}},
            {"101050101", "哈尔滨", "Harbin", "黑龙江", 45.80, 126.53, 5, new int[] {1, 6, 19, 22, 24}},
            {"101340101", "台北", "Taipei", "台湾", 25.03, 121.57, 23, new int[] {3, 6, 12, 15, 18}},
            {"2643743", "伦敦", "London", "英国", 51.51, -0.13, 11, new int[] {6, 7, 8, 12, 18}},
            {"5128581", "纽约", "New York", "美国", 40.71, -74.01, 13, new int[] {1, 2, 6, 12, 22}},
    };

    /** Condition code, Chinese text, English text. */
    static final Object[][] CONDITIONS = {
            {1, "晴", "Sunny"}, {2, "晴间多云", "Mostly sunny"}, {3, "局部多云", "Partly sunny"},
            {4, "间断多云", "Intermittent clouds"}, {6, "多云", "Mostly cloudy"}, {7, "阴", "Cloudy"},
            {8, "阴沉", "Dreary"}, {11, "雾", "Fog"}, {12, "阵雨", "Showers"}, {15, "雷暴", "Thunderstorms"},
            {18, "雨", "Rain"}, {19, "小雪", "Flurries"}, {22, "雪", "Snow"}, {24, "冰", "Ice"},
    };

    /** Hot search word, its language, how often it was searched. */
    static final Object[][] HOT_WORDS = {
            {"天气", "zh", 980}, {"壁纸", "zh", 870}, {"主题", "zh", 860}, {"游戏", "zh", 750},
            {"音乐", "zh", 640}, {"视频", "zh", 520}, {"新闻", "zh", 410},
            {"weather", "en", 990}, {"wallpaper", "en", 880}, {"themes", "en", 700}, {"games", "en", 690},
            {"music", "en", 500},
    };

    /** Theme id, name, colour. */
    static final Object[][] THEMES = {
            {"aurora", "Aurora", 0xFF2E7D32}, {"ocean", "Ocean", 0xFF1565C0}, {"sunset", "Sunset", 0xFFE65100},
    };

    /** Wallpaper id, name, colour. */
    static final Object[][] WALLPAPERS = {
            {"dune", "Dune", 0xFFC8A165}, {"forest", "Forest", 0xFF33691E}, {"night", "Night", 0xFF1A237E},
    };

    /** Package, name, where it goes (3 game folder, 0 stub folder, 2 desktop stub), rating, colour. */
    static final Object[][] APPS = {
            {"com.example.chess", "Chess", 3, 4.5, 0xFF6D4C41}, {"com.example.racer", "Racer", 3, 4.1, 0xFFC62828},
            {"com.example.puzzle", "Puzzle", 3, 3.9, 0xFF6A1B9A}, {"com.example.notes", "Notes", 0, 4.3, 0xFFF9A825},
            {"com.example.radio", "Radio", 0, 4.0, 0xFF00838F}, {"com.example.maps", "Maps", 2, 4.4, 0xFF2E7D32},
    };

    /** The stub folder: id, name, title, colour; its apps are the folder type 0 apps. */
    static final Object[] FOLDER = {7001L, "Tools", "Useful tools", 0xFF455A64};

    /** The newest version of the launcher: version code, title, text. */
    static final Object[] LATEST = {100, "New version", "Faster home screen and new themes."};

    private final HttpServer server;
    private final List<JSONObject> statistics = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private LiveSdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public static LiveSdkServer start() throws IOException {
        return new LiveSdkServer();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start().getUrl());
    }

    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The paths asked for so far, in order.
     */
    public List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    /**
     * The statistics items received so far.
     */
    public List<JSONObject> getStatistics() {
        return new ArrayList<JSONObject>(statistics);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        requests.add(path);
        try {
            if (path.startsWith("files/")) {
                byte[] file = file(path.substring(6));
                reply(exchange, file == null ? 404 : 200, file);
                return;
            }
            InputStream in = exchange.getRequestBody();
            JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            String language = request.getJSONObject("userInfo").getJSONObject("clientInfo").optString("language");
            String files = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
            JSONObject answer = answer(path, request, language.startsWith("zh"), files);
            reply(exchange, answer == null ? 404 : 200,
                    answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            reply(exchange, 400, null);
        }
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private JSONObject answer(String path, JSONObject request, boolean zh, String files) throws JSONException {
        switch (path) {
            case "city/search": {
                String keyword = request.getString("keyword").toLowerCase(Locale.ROOT);
                JSONArray cities = new JSONArray();
                for (Object[] city : CITIES) {
                    if (keyword.length() > 0 && (((String) city[1]).contains(keyword)
                            || ((String) city[2]).toLowerCase(Locale.ROOT).contains(keyword))) {
                        cities.put(city(city, zh));
                    }
                }
                return new JSONObject().put("cities", cities);
            }
            case "weather":
                return weather(request, zh);
            case "search/hotwords": {
                List<Object[]> words = new ArrayList<Object[]>();
                for (Object[] word : HOT_WORDS) {
                    if (word[1].equals(zh ? "zh" : "en")) {
                        words.add(word);
                    }
                }
                words.sort((a, b) -> (Integer) b[2] - (Integer) a[2]);
                JSONArray list = new JSONArray();
                for (Object[] word : words) {
                    list.put(word[0]);
                }
                return new JSONObject().put("words", list);
            }
            case "regular": {
                JSONObject folder = new JSONObject().put("id", FOLDER[0]).put("name", FOLDER[1])
                        .put("title", FOLDER[2]).put("iconUrl", files + "folder/" + FOLDER[0] + ".png")
                        .put("showRedDot", true).put("apps", apps(0, files));
                return new JSONObject().put("serverregion", zh ? 1 : 2).put("weatherOff", false)
                        .put("versionCode", LATEST[0]).put("folders", new JSONArray().put(folder))
                        .put("stubs", apps(2, files));
            }
            case "theme/list": {
                JSONArray themes = new JSONArray();
                for (Object[] theme : THEMES) {
                    themes.put(new JSONObject().put("id", theme[0]).put("name", theme[1])
                            .put("previewUrl", files + "theme/" + theme[0] + ".png")
                            .put("fileUrl", files + "theme/" + theme[0] + ".zip"));
                }
                return new JSONObject().put("themes", themes);
            }
            case "wallpaper/list": {
                JSONArray wallpapers = new JSONArray();
                for (Object[] wallpaper : WALLPAPERS) {
                    wallpapers.put(new JSONObject().put("id", wallpaper[0]).put("name", wallpaper[1])
                            .put("previewUrl", files + "wallpaper/" + wallpaper[0] + "_preview.png")
                            .put("imageUrl", files + "wallpaper/" + wallpaper[0] + ".png"));
                }
                return new JSONObject().put("wallpapers", wallpapers);
            }
            case "game/list":
                return new JSONObject().put("apps", apps(request.getInt("folderType"), files));
            case "update/check": {
                int latest = (Integer) LATEST[0];
                boolean needUpdate = request.getInt("versionCode") < latest;
                JSONObject answer = new JSONObject().put("needUpdate", needUpdate);
                if (needUpdate) {
                    answer.put("versionCode", latest).put("title", LATEST[1]).put("content", LATEST[2])
                            .put("apkUrl", files + "update/" + latest + ".apk");
                }
                return answer;
            }
            case "stat/upload": {
                JSONArray items = request.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    statistics.add(items.getJSONObject(i));
                }
                return new JSONObject().put("received", items.length());
            }
            default:
                return null;
        }
    }

    private static JSONObject city(Object[] city, boolean zh) throws JSONException {
        return new JSONObject().put("id", city[0]).put("name", zh ? city[1] : city[2]).put("detail", city[3]);
    }

    /**
     * The weather of the city of that id, else of the city nearest to lat/lon: today and the next
     * days, from the city's mean temperature, the season and the date.
     */
    private static JSONObject weather(JSONObject request, boolean zh) throws JSONException {
        String id = request.getString("cityId");
        Object[] city = null;
        double best = Double.MAX_VALUE;
        for (Object[] candidate : CITIES) {
            if (id.length() > 0) {
                if (candidate[0].equals(id)) {
                    city = candidate;
                }
            } else {
                double dLat = (Double) candidate[4] - request.getDouble("lat");
                double dLon = (Double) candidate[5] - request.getDouble("lon");
                if (dLat * dLat + dLon * dLon < best) {
                    best = dLat * dLat + dLon * dLon;
                    city = candidate;
                }
            }
        }
        if (city == null) {
            return null;
        }
        LocalDate today = LocalDate.now();
        JSONArray daily = new JSONArray();
        for (int day = 0; day < request.getInt("days"); day++) {
            LocalDate date = today.plusDays(day);
            int mean = temperature(city, date);
            daily.put(new JSONObject().put("date", date.toString()).put("max", String.valueOf(mean + 5))
                    .put("min", String.valueOf(mean - 4)).put("unit", "℃").put("icon", condition(city, date)));
        }
        int icon = condition(city, today);
        String text = "";
        for (Object[] condition : CONDITIONS) {
            if ((Integer) condition[0] == icon) {
                text = (String) (zh ? condition[1] : condition[2]);
            }
        }
        JSONObject current = new JSONObject().put("icon", icon).put("text", text)
                .put("temperature", String.valueOf(temperature(city, today))).put("unit", "℃");
        return new JSONObject().put("city", city(city, zh)).put("current", current).put("daily", daily);
    }

    private static int temperature(Object[] city, LocalDate date) {
        double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 200) / 365.0);
        double southern = (Double) city[4] < 0 ? -1 : 1;
        return (int) Math.round((Integer) city[6] + 12 * season * southern + (date.hashCode() + city[0].hashCode()) % 3);
    }

    private static int condition(Object[] city, LocalDate date) {
        int[] codes = (int[]) city[7];
        return codes[Math.floorMod(date.toString().hashCode() * 31 + city[0].hashCode(), codes.length)];
    }

    private static JSONArray apps(int folderType, String files) throws JSONException {
        JSONArray apps = new JSONArray();
        for (Object[] app : APPS) {
            if ((Integer) app[2] == folderType) {
                String pkg = (String) app[0];
                apps.put(new JSONObject().put("id", "app-" + pkg).put("name", app[1]).put("packageName", pkg)
                        .put("description", app[1] + " for your phone").put("rate", app[3])
                        .put("iconUrl", files + "app/" + pkg + "/icon.png")
                        .put("imageUrl", files + "app/" + pkg + "/image.png")
                        .put("downloadUrl", files + "app/" + pkg + ".apk")
                        .put("appUrl", files + "app/" + pkg + ".apk").put("version", "1.0")
                        .put("size", apk(pkg, "1.0").length).put("resId", "res-" + pkg).put("type", folderType));
            }
        }
        return apps;
    }

    /**
     * The file at a path under files/, made from the data; null when there is none.
     */
    private static byte[] file(String path) throws IOException {
        String[] parts = path.split("/");
        Object[] item;
        switch (parts[0]) {
            case "theme":
                item = find(THEMES, parts[1].replaceAll("\\.(png|zip)$", ""));
                if (item == null) {
                    return null;
                }
                if (parts[1].endsWith(".zip")) {
                    return zip("theme.xml", "<theme id=\"" + item[0] + "\" name=\"" + item[1] + "\"/>",
                            png((Integer) item[2], 96, 160));
                }
                return png((Integer) item[2], 96, 160);
            case "wallpaper":
                item = find(WALLPAPERS, parts[1].replaceAll("(_preview)?\\.png$", ""));
                if (item == null) {
                    return null;
                }
                return parts[1].contains("_preview") ? png((Integer) item[2], 72, 128) : png((Integer) item[2], 360, 640);
            case "app":
                item = find(APPS, parts[1].replaceAll("\\.apk$", ""));
                if (item == null) {
                    return null;
                }
                if (parts.length == 2) {
                    return apk((String) item[0], "1.0");
                }
                return parts[2].equals("icon.png") ? png((Integer) item[4], 48, 48) : png((Integer) item[4], 320, 180);
            case "folder":
                return parts[1].equals(FOLDER[0] + ".png") ? png((Integer) FOLDER[3], 48, 48) : null;
            case "update":
                return parts[1].equals(LATEST[0] + ".apk") ? apk("launcher", String.valueOf(LATEST[0])) : null;
            default:
                return null;
        }
    }

    private static Object[] find(Object[][] table, String id) {
        for (Object[] row : table) {
            if (row[0].equals(id)) {
                return row;
            }
        }
        return null;
    }

    private static byte[] png(int argb, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * A package file: the package's name and version, padded to a size that downloads in steps.
     */
    private static byte[] apk(String pkg, String version) {
        return zip("package.txt", pkg + " " + version + "\n", new byte[64 * 1024]);
    }

    private static byte[] zip(String name, String text, byte[] extra) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("data"));
            zip.write(extra);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
