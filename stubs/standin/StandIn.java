/*
 * Serves HTTPS on local port 443 from a daemon thread, with one thread and one request per
 * connection, answering by host and path. Geocoding and place answers are built from
 * stubs/places.json. Mailgun mails and crash logs go into the kept list, which start shares
 * through the system properties. Parse sign-ups are checked against the names and emails held in
 * memory.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in, for the tests and the start, of the outside servers the app calls: Google's geocoding
 * and places APIs, Mailgun, Parse's user sign-up (/1/users, or /1/classes/_User as the SDK sends it) and the app site's crash log. stubs/hosts points
 * their names at this machine; it serves HTTPS on port 443 with the certificate the build makes
 * (the JVM's trust store). The places come from stubs/places.json; mails, crash logs and users are
 * kept in memory.
 */
public class StandIn {
	private static final String KEPT = "standin.kept";

	private final List<JsonObject> places = new ArrayList<JsonObject>();
	private final Map<String, String> userEmails = new HashMap<String, String>();
	private final List<Map<String, String>> kept;

	private StandIn(List<Map<String, String>> kept) throws IOException {
		this.kept = kept;
		JsonArray arr = JsonParser.parseReader(new FileReader("stubs/places.json")).getAsJsonArray();
		for (int i = 0; i < arr.size(); i++)
			places.add(arr.get(i).getAsJsonObject());
	}

	/**
	 * Starts the server once per JVM and gives the list of what it kept: each mail (path, from, to,
	 * subject, text) and crash log (path, log). Robolectric loads this class more than once, so the
	 * list lives in the system properties.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized List<Map<String, String>> start() throws Exception {
		Object kept = System.getProperties().get(KEPT);
		if (kept == null) {
			kept = Collections.synchronizedList(new ArrayList<Map<String, String>>());
			final StandIn s = new StandIn((List<Map<String, String>>) kept);
			char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")), pass);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(ks, pass);
			SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
			ctx.init(kmf.getKeyManagers(), null, null);
			final SSLServerSocket server = (SSLServerSocket) ctx.getServerSocketFactory()
					.createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
			Thread t = new Thread("standin") {
				public void run() {
					while (true) {
						try {
							final Socket c = server.accept();
							new Thread("standin-conn") {
								public void run() {
									s.serve(c);
								}
							}.start();
						} catch (IOException e) {
							return;
						}
					}
				}
			};
			t.setDaemon(true);
			t.start();
			System.getProperties().put(KEPT, kept);
		}
		return (List<Map<String, String>>) kept;
	}

	/* one request a connection */
	private void serve(Socket c) {
		try {
			InputStream in = c.getInputStream();
			String[] line = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String h = readLine(in); h.length() > 0; h = readLine(in))
				headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(),
						h.substring(h.indexOf(':') + 1).trim());
			byte[] body = readBody(in, headers);
			String host = headers.get("host").replaceAll(":.*", ""), path = line[1];
			Map<String, String> query = new HashMap<String, String>();
			if (path.contains("?")) {
				query = form(path.substring(path.indexOf('?') + 1));
				path = path.substring(0, path.indexOf('?'));
			}
			int[] status = {200};
			String res = handle(host, line[0], path, query, headers, body, status);
			byte[] out = res.getBytes("UTF-8");
			OutputStream os = c.getOutputStream();
			os.write(("HTTP/1.1 " + status[0] + " X\r\nContent-Type: application/json; charset=utf-8\r\n"
					+ "Content-Length: " + out.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			os.write(out);
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	private String handle(String host, String method, String path, Map<String, String> q,
			Map<String, String> headers, byte[] body, int[] status) throws IOException {
		JsonObject res = new JsonObject();
		// Google's geocoding API refuses requests without a valid key; this stub ignores the key
		// and the method.
		if (path.equals("/maps/api/geocode/json")) {
			JsonArray results = new JsonArray();
			for (JsonObject p : q.containsKey("address") ? matching(q.get("address"))
					: nearest(q.get("latlng")))
				results.add(geocodeResult(p));
			res.add("results", results);
			res.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
		} else if (path.equals("/maps/api/place/nearbysearch/json")) {
			JsonArray results = new JsonArray();
			// Google's nearby search returns at most 20 results a page and limits them by radius;
			// this stub ignores radius and returns every place, nearest first.
			for (JsonObject p : nearest(q.get("location"))) {
				JsonObject r = new JsonObject();
				r.add("geometry", geometry(p));
				r.addProperty("icon", "https://maps.gstatic.com/mapfiles/place_api/icons/generic.png");
				r.addProperty("id", p.get("place_id").getAsString());
				r.addProperty("place_id", p.get("place_id").getAsString());
				r.addProperty("name", p.get("name").getAsString());
				r.addProperty("vicinity", p.get("street").getAsString() + ", " + p.get("city").getAsString());
				r.add("types", p.get("types"));
				results.add(r);
			}
			res.add("results", results);
			res.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
		} else if (path.equals("/maps/api/place/autocomplete/json")) {
			JsonArray preds = new JsonArray();
			for (JsonObject p : matching(q.containsKey("input") ? q.get("input") : "")) {
				JsonObject r = new JsonObject();
				r.addProperty("description", address(p));
				r.addProperty("place_id", p.get("place_id").getAsString());
				preds.add(r);
			}
			res.add("predictions", preds);
			res.addProperty("status", preds.size() > 0 ? "OK" : "ZERO_RESULTS");
		} else if (path.equals("/maps/api/place/details/json")) {
			// Google's details answer carries many more fields; this one gives only
			// formatted_address and, when present, the phone.
			res.addProperty("status", "NOT_FOUND");
			for (JsonObject p : places)
				if (p.get("place_id").getAsString().equals(q.get("placeid"))) {
					JsonObject r = new JsonObject();
					r.addProperty("formatted_address", address(p));
					if (p.has("phone"))
						r.addProperty("international_phone_number", p.get("phone").getAsString());
					res.add("result", r);
					res.addProperty("status", "OK");
				}
		} else if (host.equals("api.mailgun.net") && path.matches("/v3/[^/]+/messages")
				&& method.equals("POST")) {
			// Mailgun checks the API key inside the Basic credentials and answers 401 to a wrong
			// one; this stub accepts any Basic header.
			if (!headers.containsKey("authorization")
					|| !headers.get("authorization").startsWith("Basic ")) {
				status[0] = 401;
				return "Forbidden";
			}
			Map<String, String> mail = multipart(body, headers.get("content-type"));
			// RFC 5322 dot-atom addresses only: "dov..ber@site.example" is refused
			if (!mail.get("from").matches("[\\w+%-]+(\\.[\\w+%-]+)*@[\\w-]+(\\.[\\w-]+)+")) {
				status[0] = 400;
				res.addProperty("message", "'from' parameter is not a valid address. please check documentation");
				return new Gson().toJson(res);
			}
			mail.put("path", path);
			kept.add(mail);
			res.addProperty("id", "<" + UUID.randomUUID() + "@" + path.split("/")[2] + ">");
			res.addProperty("message", "Queued. Thank you.");
		} else if (host.equals("api.parse.com") && path.matches("/1/(users|classes/_User)") && method.equals("POST")) {
			// Parse also refuses a sign-up without a password; this stub checks only for a taken
			// username or email.
			JsonObject u = JsonParser.parseString(new String(body, "UTF-8")).getAsJsonObject();
			String name = u.get("username").getAsString(),
					email = u.has("email") ? u.get("email").getAsString() : null;
			synchronized (userEmails) {
				boolean nameTaken = userEmails.containsKey(name);
				if (nameTaken || (email != null && userEmails.containsValue(email))) {
					status[0] = 400;
					res.addProperty("code", nameTaken ? 202 : 203);
					res.addProperty("error", nameTaken ? "Account already exists for this username."
							: "Account already exists for this email address.");
				} else {
					userEmails.put(name, email);
					status[0] = 201;
					res.addProperty("objectId", UUID.randomUUID().toString().substring(0, 10));
					res.addProperty("createdAt", new java.text.SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new java.util.Date()));
					res.addProperty("sessionToken", "r:" + UUID.randomUUID().toString().replace("-", ""));
				}
			}
		} else if (host.equals("www.site.example") && path.equals("/crash") && method.equals("POST")) {
			Map<String, String> log = form(new String(body, "UTF-8"));
			log.put("path", path);
			kept.add(log);
			res.addProperty("status", "saved");
		} else {
			status[0] = 404;
			res.addProperty("error", "not found");
		}
		return new Gson().toJson(res);
	}

	private List<JsonObject> matching(String text) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject p : places)
			if ((p.get("name").getAsString() + " " + address(p)).toLowerCase()
					.contains(text.toLowerCase().trim()))
				found.add(p);
		return found;
	}

	/* every place, nearest first */
	private List<JsonObject> nearest(String latlng) {
		final double lat = Double.parseDouble(latlng.split(",")[0]),
				lng = Double.parseDouble(latlng.split(",")[1]);
		List<JsonObject> sorted = new ArrayList<JsonObject>(places);
		Collections.sort(sorted, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(dist(a, lat, lng), dist(b, lat, lng));
			}
		});
		return sorted;
	}

	private static double dist(JsonObject p, double lat, double lng) {
		double dLat = p.get("lat").getAsDouble() - lat,
				dLng = (p.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
		return dLat * dLat + dLng * dLng;
	}

	private static String address(JsonObject p) {
		return p.get("street").getAsString() + ", " + p.get("city").getAsString() + ", "
				+ p.get("state_code").getAsString() + " " + p.get("zip").getAsString() + ", "
				+ p.get("country").getAsString();
	}

	private static JsonObject geometry(JsonObject p) {
		JsonObject loc = new JsonObject(), g = new JsonObject();
		loc.add("lat", p.get("lat"));
		loc.add("lng", p.get("lng"));
		g.add("location", loc);
		return g;
	}

	private static JsonObject geocodeResult(JsonObject p) {
		JsonObject r = new JsonObject();
		JsonArray comps = new JsonArray();
		comps.add(component(p.get("street").getAsString(), p.get("street").getAsString(), "route"));
		comps.add(component(p.get("city").getAsString(), p.get("city").getAsString(),
				"administrative_area_level_2"));
		comps.add(component(p.get("state").getAsString(), p.get("state_code").getAsString(),
				"administrative_area_level_1"));
		comps.add(component(p.get("country").getAsString(), p.get("country_code").getAsString(),
				"country"));
		comps.add(component(p.get("zip").getAsString(), p.get("zip").getAsString(), "postal_code"));
		r.add("address_components", comps);
		r.addProperty("formatted_address", address(p));
		r.add("geometry", geometry(p));
		JsonArray types = new JsonArray();
		types.add("street_address");
		r.add("types", types);
		return r;
	}

	private static JsonObject component(String longName, String shortName, String type) {
		JsonObject c = new JsonObject();
		c.addProperty("long_name", longName);
		c.addProperty("short_name", shortName);
		JsonArray types = new JsonArray();
		types.add(type);
		types.add("political");
		c.add("types", types);
		return c;
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : s.split("&"))
			if (kv.contains("="))
				m.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), "UTF-8"),
						URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
		return m;
	}

	/* the named parts of a multipart/form-data body */
	private static Map<String, String> multipart(byte[] body, String type) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		for (String part : new String(body, "UTF-8").split(boundary)) {
			int split = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (split < 0 || name < 0)
				continue;
			m.put(part.substring(name + 6, part.indexOf('"', name + 6)),
					part.substring(split + 4, part.lastIndexOf("\r\n")));
		}
		return m;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int ch = in.read(); ch != -1 && ch != '\n'; ch = in.read())
			if (ch != '\r')
				b.write(ch);
		return b.toString("UTF-8");
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			for (int n = Integer.parseInt(readLine(in).trim(), 16); n > 0; n = Integer
					.parseInt(readLine(in).trim(), 16)) {
				for (int i = 0; i < n; i++)
					b.write(in.read());
				readLine(in);
			}
			readLine(in);
		} else if (headers.containsKey("content-length")) {
			int n = Integer.parseInt(headers.get("content-length"));
			for (int i = 0; i < n; i++)
				b.write(in.read());
		}
		return b.toByteArray();
	}
}
