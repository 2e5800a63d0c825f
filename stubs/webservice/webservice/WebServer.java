/*
 * Replacement for the app's web service (the backend at R.string.ws_main), which cannot be had
 * here: a small HTTP server that keeps its data in memory. No SMS or mail network is here, so
 * what it would send goes to an outbox, printed as it is sent. See README.md.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServer implements HttpHandler {
    public static final int PORT = 18080;
    static final List<Integer> RADIUSES = Arrays.asList(300, 500, 750, 1000);
    static final List<Integer> PERIODS = Arrays.asList(1, 2, 3, 4, 5, 6, 24, 48, 72, 96, 120, 144, 168);
    public static final String TERMS = "Kolay Reklam terms and conditions\n"
            + "1. Campaign SMS are sent only to people who have agreed to receive advertising.\n"
            + "2. The client is responsible for the content of the messages.\n"
            + "3. The sender name is used once it is approved.";

    private final HttpServer server;
    private final String credentials;
    private final SecureRandom random = new SecureRandom();
    private final List<String> outbox = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Client> clients = new HashMap<String, Client>();
    private final Map<String, Client> sessions = new HashMap<String, Client>();
    private final Map<Long, Campaign> campaigns = new LinkedHashMap<Long, Campaign>();
    private long lastCampaignId = 0;
    private String version;

    static class Client {
        String msisdn, password, name, surname, email, address, approvedSmsOriginator, lastSmsOriginator;
    }

    static class Campaign {
        long id, created, started;
        Client owner;
        JSONObject fields;
        boolean active, hasBeenStartedBefore;
    }

    /** Answers with the HTTP status and, as the app reads it, the same "status" in the JSON. */
    static class Answer extends Exception {
        final int status;
        final JSONObject body;

        Answer(int status, JSONObject body) throws JSONException {
            super(null, null, false, false);
            this.status = status;
            this.body = body.put("status", status);
        }
    }

    public WebServer(int port, String user, String pwd, String version) throws IOException {
        this.credentials = "Basic " + Base64.getEncoder().encodeToString((user + ":" + pwd).getBytes(StandardCharsets.UTF_8));
        this.version = version;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/ws/", this);
    }

    public static void main(String[] args) throws IOException {
        WebServer server = new WebServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT, "mobile_app", "mobile_app_pwd", "1.0");
        server.start();
        System.out.println("web service on http://localhost:" + server.server.getAddress().getPort() + "/ws/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The latest app version that the settings call answers. */
    public synchronized void setVersion(String version) {
        this.version = version;
    }

    /** The SMS and e-mails sent so far, each as "to: text". */
    public List<String> getOutbox() {
        return outbox;
    }

    private void send(String to, String text) {
        System.out.println("outbox: " + to + ": " + text);
        outbox.add(to + ": " + text);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status;
        String body;
        try {
            Answer answer;
            try {
                answer = new Answer(200, route(exchange));
            } catch (Answer a) {
                answer = a;
            }
            status = answer.status;
            body = answer.body.toString();
        } catch (JSONException e) {
            status = 400;
            body = "{\"status\":400,\"statusDescription\":\"The request is not valid JSON.\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Answer error(int status, String description) throws JSONException {
        return new Answer(status, new JSONObject().put("statusCode", String.valueOf(status)).put("statusDescription", description));
    }

    private synchronized JSONObject route(HttpExchange exchange) throws Answer, JSONException, IOException {
        if (!credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            throw error(401, "The application is not authorized.");
        }
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().substring("/ws/".length()).split("/");
        JSONObject in = readBody(exchange.getRequestBody());
        String call = method + " " + path[0] + "/" + (path.length > 1 ? path[1] : "");
        if (call.equals("GET application/settings")) {
            JSONObject setting = new JSONObject().put("name", "version").put("value", version);
            return new JSONObject().put("settings", new JSONArray().put(setting));
        } else if (call.equals("GET application/terms")) {
            return new JSONObject().put("termsAndConditions", new JSONArray(Arrays.asList(TERMS.split("\n"))));
        } else if (call.equals("POST client/login")) {
            Client client = clients.get(in.optString("msisdn"));
            if (client == null || !client.password.equals(in.optString("pwd"))) {
                throw error(401, "The mobile number or the password is wrong.");
            }
            String token = UUID.randomUUID().toString();
            sessions.put(token, client);
            return new JSONObject().put("sessionId", token);
        } else if (call.equals("POST client/register")) {
            return register(in);
        } else if (call.equals("POST client/reset")) {
            Client client = clients.get(in.optString("msisdn"));
            if (client == null || !client.email.equalsIgnoreCase(in.optString("email"))) {
                throw error(400, "No client has this mobile number and e-mail address.");
            }
            newPassword(client);
            return new JSONObject();
        }
        String token = exchange.getRequestHeaders().getFirst("Session-Token");
        Client client = token == null ? null : sessions.get(token);
        if (client == null) {
            throw new Answer(403, new JSONObject().put("message", "Your session has ended. Please log in again."));
        }
        if (call.equals("GET client/logout")) {
            sessions.remove(token);
            return new JSONObject();
        } else if (call.equals("POST client/password")) {
            if (!client.password.equals(in.optString("password"))) {
                throw error(400, "The current password is wrong.");
            } else if (in.optString("newPassword").isEmpty()) {
                throw error(400, "The new password is empty.");
            }
            client.password = in.optString("newPassword");
            return new JSONObject();
        } else if (call.equals("GET client/profile")) {
            return new JSONObject().put("clientProfile", new JSONObject().put("name", client.name)
                    .put("surname", client.surname).put("address", client.address).put("email", client.email)
                    .put("approvedSmsOriginator", client.approvedSmsOriginator)
                    .put("lastSmsOriginator", client.lastSmsOriginator));
        } else if (call.equals("POST client/update")) {
            JSONObject profile = in.optJSONObject("clientProfile");
            if (profile == null) {
                throw error(400, "The profile is missing.");
            }
            client.name = profile.optString("name", client.name);
            client.surname = profile.optString("surname", client.surname);
            client.address = profile.optString("address", client.address);
            client.email = profile.optString("email", client.email);
            client.lastSmsOriginator = profile.optString("lastSmsOriginator", client.lastSmsOriginator);
            return new JSONObject();
        } else if (call.equals("GET campaign/list")) {
            JSONArray list = new JSONArray();
            for (Campaign c : campaigns.values()) {
                if (c.owner == client) {
                    list.put(new JSONObject(c.fields.toString()).put("id", c.id).put("active", isActive(c))
                            .put("hasBeenStartedBefore", c.hasBeenStartedBefore));
                }
            }
            if (list.length() == 0) {
                throw new Answer(400, new JSONObject().put("statusCode", "ADAPTER019")
                        .put("statusDescription", "You have no campaigns yet."));
            }
            return new JSONObject().put("campaignList", list);
        } else if (call.equals("POST campaign/create")) {
            return create(client, in.optJSONObject("campaign"));
        } else if (call.equals("POST report/send")) {
            return report(client, in);
        }
        return campaignCall(client, method, path);
    }

    private static JSONObject readBody(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        String text = bytes.toString("UTF-8").trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private JSONObject register(JSONObject in) throws Answer, JSONException {
        String msisdn = in.optString("msisdn");
        if (!msisdn.matches("905\\d{9}")) {
            throw error(400, "The mobile number is not valid.");
        } else if (in.optString("name").isEmpty() || in.optString("surname").isEmpty()) {
            throw error(400, "The name and the surname are required.");
        } else if (!in.optString("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw error(400, "The e-mail address is not valid.");
        } else if (clients.containsKey(msisdn)) {
            throw error(400, "This mobile number is already registered.");
        }
        Client client = new Client();
        client.msisdn = msisdn;
        client.name = in.optString("name");
        client.surname = in.optString("surname");
        client.email = in.optString("email");
        client.address = in.optString("address");
        client.approvedSmsOriginator = msisdn;
        client.lastSmsOriginator = in.optString("smsOriginator", msisdn);
        clients.put(msisdn, client);
        newPassword(client);
        return new JSONObject();
    }

    private void newPassword(Client client) {
        client.password = String.format("%06d", random.nextInt(1000000));
        send(client.msisdn, "Your Kolay Reklam password is " + client.password);
    }

    private JSONObject create(Client client, JSONObject fields) throws Answer, JSONException {
        if (fields == null || fields.optString("name").trim().isEmpty() || fields.optString("message").trim().isEmpty()) {
            throw error(400, "The campaign needs a name and a message.");
        }
        int count = fields.optInt("maxSmsCount");
        if (count < 10 || count > 500) {
            throw error(400, "The SMS count must be between 10 and 500.");
        } else if (!RADIUSES.contains(fields.optInt("areaRadius"))) {
            throw error(400, "The range is not one of 300, 500, 750 or 1000 m.");
        } else if (!PERIODS.contains(fields.optInt("durationHours"))) {
            throw error(400, "The period is not one the application offers.");
        }
        Campaign campaign = new Campaign();
        campaign.id = ++lastCampaignId;
        campaign.created = System.currentTimeMillis();
        campaign.owner = client;
        campaign.fields = new JSONObject();
        for (String key : new String[] { "name", "message", "areaRadius", "durationHours", "maxSmsCount", "latitude", "longitude" }) {
            campaign.fields.put(key, fields.opt(key));
        }
        campaigns.put(campaign.id, campaign);
        return new JSONObject().put("campaignId", campaign.id);
    }

    private long stopTime(Campaign c) {
        return c.started + c.fields.optInt("durationHours") * 3600000L;
    }

    /** A campaign past its period is no longer active. */
    private boolean isActive(Campaign c) {
        if (c.active && System.currentTimeMillis() >= stopTime(c)) {
            c.active = false;
        }
        return c.active;
    }

    private JSONObject campaignCall(Client client, String method, String[] path) throws Answer, JSONException {
        Campaign campaign = null;
        if (path[0].equals("campaign") && path.length > 1 && path[1].matches("\\d{1,18}")) {
            campaign = campaigns.get(Long.parseLong(path[1]));
        }
        if (campaign == null || campaign.owner != client) {
            throw error(404, "The campaign was not found.");
        }
        String call = method + " " + (path.length > 2 ? path[2] : "");
        if (call.equals("DELETE ")) {
            if (isActive(campaign)) {
                throw error(400, "An active campaign cannot be deleted. Stop it first.");
            }
            campaigns.remove(campaign.id);
            return new JSONObject();
        } else if (call.equals("POST start")) {
            for (Campaign c : campaigns.values()) {
                if (c.owner == client && isActive(c)) {
                    throw error(400, "Another campaign is active. Stop it before starting this one.");
                }
            }
            campaign.active = campaign.hasBeenStartedBefore = true;
            campaign.started = System.currentTimeMillis();
            return new JSONObject();
        } else if (call.equals("POST stop")) {
            if (!isActive(campaign)) {
                throw error(400, "The campaign is not active.");
            }
            campaign.active = false;
            return new JSONObject();
        } else if (call.equals("GET status")) {
            Date stop = new Date(stopTime(campaign));
            return new JSONObject().put("sentMessageCount", 0)
                    .put("stopDate", campaign.hasBeenStartedBefore ? new SimpleDateFormat("dd.MM.yyyy").format(stop) : JSONObject.NULL)
                    .put("stopHour", campaign.hasBeenStartedBefore ? new SimpleDateFormat("HH:mm").format(stop) : JSONObject.NULL);
        }
        throw error(404, "Unknown call.");
    }

    private JSONObject report(Client client, JSONObject in) throws Answer, JSONException {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        format.setLenient(false);
        Date start, end;
        try {
            start = format.parse(in.optString("startDate"));
            end = format.parse(in.optString("endDate"));
        } catch (ParseException e) {
            throw error(400, "The dates must be in dd/MM/yyyy form.");
        }
        if (start.after(end)) {
            throw error(400, "The start date cannot be after the end date.");
        }
        StringBuilder text = new StringBuilder("Campaign report " + in.optString("startDate") + " - " + in.optString("endDate"));
        for (Campaign c : campaigns.values()) {
            // The end date counts as a whole day.
            if (c.owner == client && c.created >= start.getTime() && c.created < end.getTime() + 86400000L) {
                text.append("\n").append(c.fields.optString("name")).append(": ").append(c.fields.optInt("maxSmsCount"))
                        .append(" SMS, ").append(c.hasBeenStartedBefore ? "sent" : "not sent");
            }
        }
        send(client.email, text.toString());
        return new JSONObject();
    }
}
