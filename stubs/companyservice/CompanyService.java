package companyservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * STAND-IN for the company's fire-drill web service, which cannot be had here. It answers the app's
 * calls (a JSON POST to <address>/<Operation>, answered with {"<Operation>Result": text}) from the
 * employees and sites in data.json, keeps passcodes, sessions, check-ins and SOS messages in
 * memory, and serves the pages whose addresses it hands out from pages/. No SMS is sent: the
 * passcode is printed in its log, and never put in a reply. Run it alone with: CompanyService [port] [folder].
 */
public class CompanyService {

    private static final String INVALID = "invalid passcode";
    private static final int CODES_A_DAY = 3;

    private final Gson gson = new Gson();
    private final File dir;
    private final JsonObject data;
    private final Random random = new Random();
    private final Map<String, Integer> codesSent = new HashMap<>(); // phone|date -> codes sent
    public final Map<String, String> lastCode = new HashMap<>();    // phone -> last passcode sent by SMS
    private final Map<String, String[]> sessions = new HashMap<>(); // phone -> {deviceID, passcode}
    private final Map<String, String> checkIns = new HashMap<>();   // badge|date -> time
    public final List<String> sosMessages = new ArrayList<>();
    private HttpServer server;

    public CompanyService(File dir) throws IOException {
        this.dir = dir;
        try (Reader reader = Files.newBufferedReader(new File(dir, "data.json").toPath())) {
            data = gson.fromJson(reader, JsonObject.class);
        }
    }

    public static void main(String[] args) throws IOException {
        CompanyService service = new CompanyService(new File(args.length > 1 ? args[1] : "stubs"));
        service.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Company web service stand-in listening on 127.0.0.1:" + service.server.getAddress().getPort());
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String operation = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/pages/") && new File(dir, path).isFile()) {
            body = Files.readAllBytes(new File(dir, path).toPath());
            type = "text/html; charset=utf-8";
        } else if ("POST".equals(exchange.getRequestMethod())) {
            JsonObject request;
            try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                request = gson.fromJson(reader, JsonObject.class);
            }
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/pages/";
            String result = answer(operation, request == null ? new JsonObject() : request, host);
            if (result != null) {
                JsonObject reply = new JsonObject();
                reply.addProperty(operation + "Result", result);
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The result text of an operation; null for an operation this service does not have.
     */
    public synchronized String answer(String operation, JsonObject request, String pages) {
        String today = LocalDate.now().toString();
        if (operation.equals("GetSMSPasscode")) {
            return sendPasscode(text(request, "phone"), today);
        }
        if (operation.equals("LoginVerification")) {
            return login(request);
        }
        JsonObject caller = caller(request);
        if (caller == null) {
            return INVALID;
        }
        JsonObject emp = caller.getAsJsonObject("emp");
        JsonObject site = data.getAsJsonObject("sites").getAsJsonObject(text(emp, "Site"));
        String badge = text(emp, "Badge");
        JsonObject result = new JsonObject();
        switch (operation) {
            case "GetActivityHtml":
                result.addProperty("URL", pages + text(site, "Poster"));
                result.addProperty("Status", site.get("DrillOn").getAsBoolean() ? "True" : "False");
                return result.toString();
            case "GetCheckInStatus":
                result.addProperty("CheckInStatus", checkIns.containsKey(badge + "|" + text(request, "date")) ? "Checkin" : "NotCheckin");
                return result.toString();
            case "GetiBeaconList":
                return site.get("Beacons").toString();
            case "CheckIn":
                return checkIn(site, badge, text(request, "iBeaconID"), today);
            case "GetCheckInList":
                return checkInList(emp, text(request, "date")).toString();
            case "GetFireDrillMapHtml":
                JsonObject map = site.getAsJsonObject("Map").deepCopy();
                map.addProperty("URL", pages + text(map, "URL"));
                JsonArray routes = site.getAsJsonArray("Routes").deepCopy();
                for (JsonElement route : routes) {
                    route.getAsJsonObject().addProperty("URL", pages + text(route.getAsJsonObject(), "URL"));
                }
                result.add("FDMap", map);
                result.add("routeList", routes);
                return result.toString();
            case "GetNewsList":
                return site.get("News").toString();
            case "GetMessageList":
                return site.get("Messages").toString();
            case "SendSOS":
                String sos = "SOS from " + text(emp, "Name") + " (" + badge + ") at " + text(emp, "Site") + ": " + text(request, "Message");
                sosMessages.add(sos);
                System.out.println(sos);
                return "Sent";
            default:
                return null;
        }
    }

    private String sendPasscode(String phone, String today) {
        JsonObject result = new JsonObject();
        if (employee(phone) == null) {
            result.addProperty("Description", "not company member");
            result.addProperty("Passcode", "null");
            result.addProperty("Nonce", "0");
            return result.toString();
        }
        int sent = codesSent.getOrDefault(phone + "|" + today, 0);
        if (sent < CODES_A_DAY) {
            sent++;
            codesSent.put(phone + "|" + today, sent);
            lastCode.put(phone, String.format("%06d", random.nextInt(1000000)));
            System.out.println("SMS to " + phone + ": your fire drill passcode is " + lastCode.get(phone));
            result.addProperty("Description", "sent");
        } else {
            result.addProperty("Description", "run out");
        }
        result.addProperty("Passcode", ""); // the code goes by SMS alone
        result.addProperty("Nonce", String.valueOf(sent));
        return result.toString();
    }

    private String login(JsonObject request) {
        String phone = text(request, "phone");
        JsonObject employee = employee(phone);
        JsonObject result = new JsonObject();
        if (employee != null && lastCode.containsKey(phone) && lastCode.get(phone).equals(text(request, "passcode"))) {
            sessions.put(phone, new String[]{text(request, "deviceID"), lastCode.get(phone)});
            result.addProperty("status", "1");
            result.add("emp", employee.get("emp"));
        } else {
            result.addProperty("status", "0");
        }
        return result.toString();
    }

    private String checkIn(JsonObject site, String badge, String beaconID, String today) {
        for (JsonElement beacon : site.getAsJsonArray("Beacons")) {
            if (text(beacon.getAsJsonObject(), "UUID").equalsIgnoreCase(beaconID)) {
                if (checkIns.containsKey(badge + "|" + today)) {
                    return "Already Checked In";
                }
                checkIns.put(badge + "|" + today, LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")));
                return "Success";
            }
        }
        return "Unsuccessful";
    }

    private JsonArray checkInList(JsonObject emp, String date) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("employees")) {
            JsonObject colleague = element.getAsJsonObject().getAsJsonObject("emp");
            if (text(colleague, "Site").equals(text(emp, "Site")) && text(colleague, "Dept_code").equals(text(emp, "Dept_code"))) {
                JsonObject row = new JsonObject();
                row.addProperty("Name", text(colleague, "Name"));
                row.addProperty("CheckInTime", checkIns.getOrDefault(text(colleague, "Badge") + "|" + date, ""));
                list.add(row);
            }
        }
        return list;
    }

    /**
     * The employee whose open session this device and passcode are; null when there is none.
     */
    private JsonObject caller(JsonObject request) {
        for (Map.Entry<String, String[]> session : sessions.entrySet()) {
            if (session.getValue()[0].equals(text(request, "deviceID")) && session.getValue()[1].equals(text(request, "passcode"))) {
                return employee(session.getKey());
            }
        }
        return null;
    }

    private JsonObject employee(String phone) {
        for (JsonElement element : data.getAsJsonArray("employees")) {
            if (text(element.getAsJsonObject(), "Phone").equals(phone)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
