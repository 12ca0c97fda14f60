/*
 * Stand-in for the clinic's PQM server (and for the app store's details page that the version
 * check reads), for running and testing HMS Lite on this machine. It is not the real server: it
 * is written from the app's own requests and replies, keeps every clinic, queue, booking and
 * holiday in memory, and listens on 127.0.0.1 only.
 *
 * Standalone:  java stubs/pqm/PqmServer.java PORT [CLINICS_FILE]   (default stubs/pqm/clinics.csv)
 * In tests:    new PqmServer(0).start(), then point the app at "127.0.0.1:" + getPort().
 */
package pqm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PqmServer {

    /** A shift the clinic runs: its times ("HH:MM:SS") and how many tokens it takes a day. */
    public static class Shift {
        final String start, stop;
        final int maxTokens;

        Shift(String start, String stop, int maxTokens) {
            this.start = start;
            this.stop = stop;
            this.maxTokens = maxTokens;
        }
    }

    /** One token of a queue or a booking. */
    public static class Token {
        public final int number;
        public final String mobile, patient;
        public final boolean booked;
        public String status = "";

        public Token(int number, String mobile, String patient, boolean booked) {
            this.number = number;
            this.mobile = mobile;
            this.patient = patient;
            this.booked = booked;
        }
    }

    public static class Clinic {
        public final String id, name, address, issuerName, drMobile, drName, locationPassword, panelId, panelPassword;
        /** "active", "deactivated" or "unregistered". */
        public String status;
        final Shift[] shifts = new Shift[3];
        /** Holidays as "yyyy-MM-dd/shift". */
        public final Set<String> holidays = new HashSet<>();
        /** Today's queue by token number. */
        public final Map<Integer, Token> queue = new TreeMap<>();
        /** Bookings by "yyyy-MM-dd/shift". */
        public final Map<String, List<Token>> bookings = new HashMap<>();
        /** Each token shown on the display, in order. */
        public final List<Integer> shown = new ArrayList<>();
        public String latitude, longitude;
        boolean callNextPending;

        /**
         * One line of the clinics file: id,name,address,issuer,doctor's mobile,doctor's name,
         * location password,status,panel id,panel password,shift 1,shift 2 — a shift as
         * "09:30-13:00/20" (times and tokens a day) or "-" when the clinic does not run it.
         */
        public static Clinic parse(String line) {
            String[] f = line.split(",", -1);
            Clinic c = new Clinic(f);
            for (int s = 1; s <= 2; s++) {
                String spec = f[9 + s].trim();
                if (!spec.equals("-")) {
                    String[] timesAndTokens = spec.split("/");
                    String[] times = timesAndTokens[0].split("-");
                    c.shifts[s] = new Shift(times[0] + ":00", times[1] + ":00", Integer.parseInt(timesAndTokens[1]));
                }
            }
            return c;
        }

        private Clinic(String[] f) {
            id = f[0].trim();
            name = f[1].trim();
            address = f[2].trim();
            issuerName = f[3].trim();
            drMobile = f[4].trim();
            drName = f[5].trim();
            locationPassword = f[6].trim();
            status = f[7].trim();
            panelId = f[8].trim();
            panelPassword = f[9].trim();
        }

        public List<Token> booked(String date, String shift) {
            return bookings.computeIfAbsent(date + "/" + shift, k -> new ArrayList<>());
        }
    }

    private final Map<String, Clinic> clinics = new LinkedHashMap<>();
    private final HttpServer http;
    /** The version the app store's page lists. */
    private volatile String storeVersion = "1.5";

    public PqmServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/pqm/pqm_lite/", this::handle);
        http.createContext("/store/apps/details", this::storePage);
    }

    public PqmServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The address the app's settings take: "127.0.0.1:PORT". */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    /** The store's details page for this app; the version check's address. */
    public String getStorePageUrl() {
        return "http://" + getAddress() + "/store/apps/details?id=garnovex.in.hmslite";
    }

    public void setStoreVersion(String version) {
        storeVersion = version;
    }

    public synchronized Clinic addClinic(String line) {
        Clinic c = Clinic.parse(line);
        clinics.put(c.id, c);
        return c;
    }

    public synchronized Clinic clinic(String id) {
        return clinics.get(id);
    }

    /** The doctor's side of the server: asks the clinic's app for the next patient. */
    public synchronized void callNext(String clinicId) {
        clinics.get(clinicId).callNextPending = true;
    }

    /** Reads a clinics file: clinic lines (see Clinic.parse) and "holiday,clinic id,date or today,shift". */
    public void load(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("holiday,")) {
                String[] f = line.split(",");
                String date = f[2].equals("today") ? LocalDate.now().toString() : f[2];
                clinic(f[1]).holidays.add(date + "/" + f[3]);
            } else {
                addClinic(line);
            }
        }
    }

    private void storePage(HttpExchange ex) throws IOException {
        String page = "<html><body><h1>HMS Lite</h1><div>Current Version</div><span>" + storeVersion + "</span></body></html>";
        reply(ex, "text/html", page);
    }

    private void handle(HttpExchange ex) throws IOException {
        String endpoint = ex.getRequestURI().getPath().substring("/pqm/pqm_lite/".length());
        Map<String, String> p = form(ex.getRequestBody());
        String body;
        synchronized (this) {
            body = answer(endpoint, p);
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        reply(ex, "application/json", body);
    }

    private String answer(String endpoint, Map<String, String> p) {
        if (endpoint.equals("check_ip.php")) {
            return "[" + obj("error_code", 100, "message", "Server reachable") + "]";
        }
        Clinic c = clinics.get(p.getOrDefault("clinic_id", ""));
        switch (endpoint) {
            case "check_clinicid_and_status.php":
                return status(c);
            case "token_enq_issue_sms.php":
                return tokens(c, p);
            case "search_patient_mob_no.php":
                return search(c, p.get("patient_mob_no"));
            case "pqm_future_booking.php":
                return "booking".equals(p.get("mode")) ? book(c, p) : shifts(c, p.get("date_of_booking"));
            case "token_display.php":
                return display(c, p.get("token_display"));
            case "update_location.php":
                if (c == null) {
                    return single(101, "Clinic not found");
                }
                c.latitude = p.get("gps_coordinate_latitude");
                c.longitude = p.get("gps_coordinate_longittute");
                return single(100, "Location saved");
            case "skip_status.php":
                return skip(c, p);
            case "json_pqm_token.php":
                boolean pending = c != null && c.callNextPending;
                if (pending) {
                    c.callNextPending = false;
                }
                return obj("error_code", new Raw(obj("error_code", pending ? 100 : 101)));
            case "holiday.php":
                return cancelHoliday(c, p);
            default:
                return null;
        }
    }

    private String status(Clinic c) {
        if (c == null || c.status.equals("unregistered")) {
            return single(105, "Clinic is not registered");
        }
        if (c.status.equals("deactivated")) {
            return single(102, "Clinic is deactivated");
        }
        String today = LocalDate.now().toString();
        for (String holiday : c.holidays) {
            if (holiday.startsWith(today + "/")) {
                return single(110, "Clinic is on holiday today");
            }
        }
        return "[" + obj("error_code", 100, "message", "Clinic active", "clinic_name", c.name,
                "clinic_address", c.address, "issuer_name", c.issuerName, "dr_mob_no", c.drMobile,
                "dr_name", c.drName, "location_password", c.locationPassword) + "]";
    }

    private String tokens(Clinic c, Map<String, String> p) {
        if (c == null) {
            return "[" + obj("error_code", 101, "message", "Clinic not found", "token_count", "0") + "]";
        }
        String mobile = p.getOrDefault("mobile_no", "");
        switch (p.getOrDefault("mode_of_act", "")) {
            case "enquiry":
                for (Token t : c.queue.values()) {
                    if (t.mobile.equals(mobile)) {
                        return "[" + obj("error_code", 101, "message", "Mobile number " + mobile + " already holds token " + t.number,
                                "token_count", String.valueOf(c.queue.size())) + "]";
                    }
                }
                return "[" + obj("error_code", 100, "message", "Mobile number can be issued a token",
                        "token_count", String.valueOf(c.queue.size())) + "]";
            case "update": {
                int number = Integer.parseInt(p.get("token_no"));
                if (c.queue.containsKey(number)) {
                    return single(101, "Token " + number + " is already issued");
                }
                String patient = p.getOrDefault("patient_name", "");
                c.queue.put(number, new Token(number, mobile, patient, false));
                return single(100, "Token " + number + " issued to " + (patient.isEmpty() ? mobile : patient + " (" + mobile + ")"));
            }
            case "reset": {
                String shift = p.getOrDefault("shift", "");
                c.queue.clear();
                c.shown.clear();
                int max = 0;
                if (!shift.isEmpty()) {
                    for (Token t : c.booked(LocalDate.now().toString(), shift)) {
                        c.queue.put(t.number, t);
                        max = Math.max(max, t.number);
                    }
                }
                return "[" + obj("error_code", 100, "message", "Queue reset", "max_token_no", max) + "]";
            }
            case "uninstall":
                c.status = "unregistered";
                return single(100, "Clinic " + c.id + " unregistered");
            default:
                return single(101, "Unknown mode");
        }
    }

    private String search(Clinic c, String mobile) {
        List<String> found = new ArrayList<>();
        if (c != null) {
            for (Token t : c.queue.values()) {
                if (t.mobile.equals(mobile)) {
                    found.add(obj("token_no", String.valueOf(t.number)));
                }
            }
            for (Map.Entry<String, List<Token>> day : new TreeMap<>(c.bookings).entrySet()) {
                for (Token t : day.getValue()) {
                    if (t.mobile.equals(mobile) && !c.queue.containsValue(t)) {
                        found.add(obj("token_no", String.valueOf(t.number)));
                    }
                }
            }
        }
        if (found.isEmpty()) {
            return single(101, "No record found");
        }
        return "[" + obj("error_code", 100, "message", found.size() + " token(s) found",
                "token_no", new Raw("[" + String.join(",", found) + "]")) + "]";
    }

    private String shifts(Clinic c, String date) {
        if (c == null) {
            return single(101, "Clinic not found");
        }
        LocalDate day;
        try {
            day = LocalDate.parse(date);
        } catch (RuntimeException e) {
            return single(101, "Invalid date");
        }
        if (day.isBefore(LocalDate.now())) {
            return single(101, "Select a date from today on");
        }
        return "[" + obj("error_code", 100, "message", "Shifts for " + date) + ","
                + obj("shift1", new Raw(shift(c, date, 1))) + ","
                + obj("date", date) + ","
                + obj("shift2", new Raw(shift(c, date, 2))) + "]";
    }

    private String shift(Clinic c, String date, int s) {
        Shift shift = c.shifts[s];
        String n = "shift" + s;
        if (shift == null || c.holidays.contains(date + "/" + s)) {
            return obj("error_code", 103, n, String.valueOf(s), n + "_start_time", "", n + "_stop_time", "",
                    n + "_max_token", "0", "max_patient_per_shift", "Yes");
        }
        int free = shift.maxTokens - c.booked(date, String.valueOf(s)).size();
        return obj("error_code", 100, n, String.valueOf(s), n + "_start_time", shift.start, n + "_stop_time", shift.stop,
                n + "_max_token", String.valueOf(free), "max_patient_per_shift", free <= 0 ? "Yes" : "No");
    }

    private String book(Clinic c, Map<String, String> p) {
        String date = p.get("date_of_booking");
        String s = p.getOrDefault("shift", "");
        if (c == null || !s.matches("[12]") || c.shifts[Integer.parseInt(s)] == null) {
            return single(101, "Shift not available");
        }
        List<Token> booked = c.booked(date, s);
        if (booked.size() >= c.shifts[Integer.parseInt(s)].maxTokens) {
            return single(101, "Booking closed for shift " + s + " on " + date);
        }
        Token t = new Token(booked.size() + 1, p.getOrDefault("mobile_no", ""), p.getOrDefault("patient_name", ""), true);
        booked.add(t);
        return "[" + obj("error_code", 100, "message", "Booking confirmed", "token_no", String.valueOf(t.number), "date", date) + "]";
    }

    private String display(Clinic c, String token) {
        if (c == null) {
            return single(101, "Clinic not found");
        }
        int number = Integer.parseInt(token);
        c.shown.add(number);
        Token t = c.queue.get(number);
        if (t != null && t.booked) {
            return single(110, "Token " + number + " was booked by " + t.patient + " (" + t.mobile + "). Please verify the patient.");
        }
        return single(100, "Token " + number + " displayed");
    }

    private String skip(Clinic c, Map<String, String> p) {
        Token t = c == null ? null : c.queue.get(Integer.parseInt(p.get("token_no")));
        if (t == null) {
            return single(101, "Token not in today's queue");
        }
        t.status = p.getOrDefault("status", "");
        return single(100, "Token " + t.number + " " + t.status);
    }

    private String cancelHoliday(Clinic c, Map<String, String> p) {
        if (c == null || !"cancellation".equals(p.get("mode"))
                || !c.panelId.equals(p.get("id")) || !c.panelPassword.equals(p.get("pass"))) {
            return single(101, "Cancellation refused: wrong id or password");
        }
        if (!c.holidays.remove(p.get("date") + "/" + p.get("shift"))) {
            return single(101, "No holiday on " + p.get("date") + " for shift " + p.get("shift"));
        }
        return single(100, "Holiday on " + p.get("date") + " cancelled");
    }

    // ---- HTTP and JSON plumbing ----

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        Map<String, String> params = new HashMap<>();
        for (String pair : buffer.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void reply(HttpExchange ex, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** JSON text put into an object as it stands. */
    private static class Raw {
        final String json;

        Raw(String json) {
            this.json = json;
        }
    }

    private static String single(int code, String message) {
        return "[" + obj("error_code", code, "message", message) + "]";
    }

    private static String obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(quote((String) kv[i])).append(':');
            Object v = kv[i + 1];
            sb.append(v instanceof Raw ? ((Raw) v).json : v instanceof Number ? v.toString() : quote(String.valueOf(v)));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        PqmServer server = new PqmServer(Integer.parseInt(args[0]));
        server.load(args.length > 1 ? args[1] : "stubs/pqm/clinics.csv");
        server.start();
        System.out.println("PQM stand-in on " + server.getAddress() + ", store page " + server.getStorePageUrl());
    }
}
