/*
 * A plain stand-in for PayPal's Payflow Pro gateway, for trying the library on
 * this machine. It is not a gateway: it moves no money and keeps no state. It
 * checks the credentials and the fields a request needs, and answers approved
 * with new ids.
 *
 * Run: java stubs/PayflowGateway.java [port]   (port 8080 when none is given)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PayflowGateway {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		// Listens over plain HTTP on the loopback address only, while the real Payflow gateway
		// takes HTTPS.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				in.transferTo(body);
			}
			Map<String, String> request = parse(body.toString(StandardCharsets.UTF_8));
			String reply = answer(request);
			Map<String, String> shown = new LinkedHashMap<>(request);
			shown.computeIfPresent("PWD", (name, value) -> "****");
			System.out.println(exchange.getRequestMethod() + " " + shown + " -> " + reply);
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/namevalue");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		System.out.println("Payflow stand-in listening on http://127.0.0.1:" + port + "/");
	}

	/** NAME=value pairs joined by '&'; NAME[n]=value takes exactly n characters of value. */
	static Map<String, String> parse(String body) {
		Map<String, String> fields = new LinkedHashMap<>();
		int i = 0;
		while (i < body.length()) {
			int equals = body.indexOf('=', i);
			int amp = body.indexOf('&', i);
			if (equals < 0 || (amp >= 0 && amp < equals)) {
				i = amp < 0 ? body.length() : amp + 1;
				continue;
			}
			String name = body.substring(i, equals);
			int end;
			int open = name.indexOf('[');
			if (open >= 0 && name.endsWith("]")) {
				end = Math.min(body.length(), equals + 1 + Integer.parseInt(name.substring(open + 1, name.length() - 1)));
				name = name.substring(0, open);
			} else {
				end = body.indexOf('&', equals);
				end = end < 0 ? body.length() : end;
			}
			fields.put(name.toUpperCase(), body.substring(equals + 1, end));
			i = end + 1;
		}
		return fields;
	}

	static String answer(Map<String, String> request) {
		// Any non-empty credentials pass here, while the real gateway checks them against the
		// merchant account and answers RESULT=1 when they do not match.
		if (firstMissing(request, List.of("USER", "VENDOR", "PARTNER", "PWD")) != null) {
			return "RESULT=1&RESPMSG=User authentication failed";
		}
		String action = request.get("ACTION");
		boolean hasToken = !isEmpty(request.get("TOKEN"));
		List<String> needed = new ArrayList<>(List.of("TRXTYPE", "TENDER"));
		if (action == null) {
			needed.add("ORIGID");
		} else if (action.equals("S")) {
			needed.add("AMT");
		} else if (action.equals("G")) {
			needed.add("TOKEN");
		} else if (action.equals("D")) {
			needed.addAll(hasToken ? List.of("PAYERID", "AMT") : List.of("ORIGID", "AMT"));
		}
		if ("U".equals(request.get("TRXTYPE"))) {
			needed.add("UPDATEACTION");
		}
		String missing = firstMissing(request, needed);
		if (missing != null) {
			return "RESULT=7&RESPMSG=Field format error: " + missing + " missing";
		}

		// Every request with the needed fields is approved here, with random IDs; the real gateway
		// can decline, and rejects a token or payer ID it did not issue.
		StringBuilder reply = new StringBuilder("RESULT=0&RESPMSG=Approved&PNREF=V" + newId(11));
		if ("S".equals(action)) {
			reply.append("&TOKEN=").append(hasToken ? request.get("TOKEN") : "EC-" + newId(17));
		} else if (hasToken) {
			reply.append("&TOKEN=").append(request.get("TOKEN"));
		}
		if ("G".equals(action)) {
			reply.append("&PAYERID=").append(newId(13));
		}
		if ("D".equals(action)) {
			if (request.containsKey("PAYERID")) {
				reply.append("&PAYERID=").append(request.get("PAYERID"));
			}
			reply.append("&PPREF=").append(newId(17));
		}
		if (request.containsKey("AMT")) {
			reply.append("&AMT=").append(request.get("AMT"));
		}
		return reply.toString();
	}

	static String firstMissing(Map<String, String> request, List<String> names) {
		for (String name : names) {
			if (isEmpty(request.get(name))) {
				return name;
			}
		}
		return null;
	}

	static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	static String newId(int length) {
		return UUID.randomUUID().toString().replace("-", "").substring(0, length).toUpperCase();
	}
}
