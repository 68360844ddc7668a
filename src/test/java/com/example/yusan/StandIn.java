package com.example.yusan;

import com.example.yusan.service.UserServiceBiz;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts stubs/server/StandInServer.java once, names it in the settings, and reads the codes it prints. */
public class StandIn {

	private static String base;
	private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();

	public static synchronized String start() throws Exception {
		if (base == null) {
			// Passing 0 as the port lets the server choose a free one, so the URL line it prints
			// is the only way the port becomes known.
			final Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"stubs/server/StandInServer.java", "0").redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			final BufferedReader out = new BufferedReader(
					new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
			final CountDownLatch started = new CountDownLatch(1);
			final String[] address = new String[1];
			Thread reader = new Thread(() -> {
				try {
					for (String line; (line = out.readLine()) != null;) {
						System.out.println("[stand-in] " + line);
						// Group 1 is the server's URL line, and groups 2 and 3 are the telephone
						// and code of a printed SMS. find(0) resets the matcher before the second
						// test. So "SMS 13900000001 123456" stores 123456 under 13900000001,
						// replacing any earlier code for that number.
						Matcher m = Pattern.compile("(http://\\S+/)|SMS (\\d+) (\\d+)").matcher(line);
						if (m.find() && m.group(1) != null) {
							address[0] = m.group(1);
							started.countDown();
						} else if (m.find(0) && m.group(2) != null) {
							codes.put(m.group(2), m.group(3));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			reader.setDaemon(true);
			reader.start();
			if (!started.await(60, TimeUnit.SECONDS)) {
				throw new IllegalStateException("the stand-in server did not start");
			}
			base = address[0];
		}
		System.setProperty("yusan.server", base + "umbrella/v1/");
		System.setProperty("yusan.weather", base + "onebox/weather/query");
		return base;
	}

	/** A number no test has used yet. */
	public static String newNumber() {
		// Eight random digits, zero-padded: a draw of 0.00123 gives 123000, so the number is
		// 13900123000.
		return "139" + String.format("%08d", (int) (Math.random() * 100000000));
	}

	/** A new account registered through the app's UserServiceBiz. */
	public static String newAccount(String password) throws Exception {
		String telephone = newNumber();
		if (!new UserServiceBiz().RegisterFinsh(telephone, password, null)) {
			throw new IllegalStateException("registration refused");
		}
		return telephone;
	}

	/** The last code the stand-in's SMS gateway sent to this number, waiting a little for it. */
	public static String code(String telephone) throws InterruptedException {
		// Polls at most 100 times, 50 ms apart, for about five seconds in all. remove makes each
		// code readable only once, and null comes back when none arrived.
		for (int i = 0; i < 100 && !codes.containsKey(telephone); i++) {
			Thread.sleep(50);
		}
		return codes.remove(telephone);
	}
}
