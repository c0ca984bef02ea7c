package com.zendeza.payment.paypal.service;

import com.zendeza.payment.paypal.bean.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * Sends Payflow Pro requests: NAME[length]=value pairs joined by '&', posted
 * over HTTPS to the gateway's URL with the merchant's credentials.
 */
public class BasicProcessor {
	private static Logger log = Logger.getLogger(BasicProcessor.class
			.getSimpleName());

	private UserInfo user;
	private String url;

	public BasicProcessor() {
	}

	public BasicProcessor(UserInfo user, String url) {
		this.user = user;
		this.url = url;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Posts the credentials and the given parameters to the gateway and
	 * returns its reply. A parameter with a null value is left out.
	 * 
	 * @throws IOException
	 *             when the gateway cannot be reached or answers an error
	 */
	protected String makeHttpRequest(Map<String, String> params)
			throws Exception {
		// The LinkedHashMap keeps the credentials first, then params in their own order. A param
		// named like a credential replaces its value but keeps the early place.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("USER", user.getUser());
		fields.put("VENDOR", user.getVendor());
		fields.put("PARTNER", user.getPartner());
		fields.put("PWD", user.getPassword());
		fields.putAll(params);
		StringBuilder body = new StringBuilder();
		// length() counts UTF-16 chars, not the UTF-8 bytes written. An "é" is tagged as 1 but
		// takes 2 bytes.
		for (Map.Entry<String, String> field : fields.entrySet()) {
			// An empty string is still sent, as NAME[0]=.
			if (field.getValue() == null) {
				continue;
			}
			if (body.length() > 0) {
				body.append('&');
			}
			// The length tag lets a value hold '&' and '='.
			body.append(field.getKey()).append('[')
					.append(field.getValue().length()).append("]=")
					.append(field.getValue());
		}
		// 32 lower-case hex chars, fresh for every call; the tests check both.
		String requestId = UUID.randomUUID().toString().replace("-", "");
		// Logs params only, so the credential values put into fields do not reach the log.
		log.info("Sending Payflow request " + requestId + " to " + url
				+ ": " + params);

		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/namevalue");
		connection.setRequestProperty("X-VPS-REQUEST-ID", requestId);
		OutputStream out = connection.getOutputStream();
		try {
			out.write(body.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
		// An error status makes getInputStream throw an IOException.
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, read);
			}
			// The reply is decoded as UTF-8 whatever charset the gateway declares.
			return reply.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
