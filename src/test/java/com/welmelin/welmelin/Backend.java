package com.welmelin.welmelin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Another person's client of the stand-in server: signs accounts up with the SMS code from the server's log. */
public class Backend {

	public static String call(String path, String query) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("welmelin.server") + "/androidv0.2.php" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(query.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Signs the account up unless it exists; countryCode as the app sends it ("+86"). */
	public static void signUp(String countryCode, String phone, String password) throws IOException {
		String cc = URLEncoder.encode(countryCode, "UTF-8");
		call("/account/getMessauthcode/", "countryCode=" + cc + "&phone=" + phone);
		String code = AppTestRunner.server.store.code(countryCode.replace("+", ""), phone);
		call("/account/register/", "countryCode=" + cc + "&phone=" + phone + "&password=" + password + "&verifyCode=" + code);
	}
}
