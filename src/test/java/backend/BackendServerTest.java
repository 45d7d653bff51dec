package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The backend stand-in's rules the account jobs rest on: a code sent is the code checked, the
 * password is checked at login, and calls that need a user need its token.
 */
public class BackendServerTest {

	private BackendServer backend;
	private String base;

	@Before
	public void start() throws Exception {
		backend = new BackendServer();
		base = "http://127.0.0.1:" + backend.start(0);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void registerThenLoginThenATokenCall() throws Exception {
		String code = call("/dev/index.php?r=/android/login/getCode&phone=13800000009&type=1", null).get("code").getAsString();
		assertEquals("0", call("/android/login/registerFirst", "phone=13800000009&id=110100&code=x").get("state").getAsString());
		int uid = call("/android/login/registerFirst", "phone=13800000009&id=110100&code=" + code).get("uid").getAsInt();
		assertEquals("1", call("/android/login/registerSecond", "uid=" + uid + "&password=pw").get("state").getAsString());
		assertEquals("1", call("/dev/index.php?r=/android/login/registerThirdly", "uid=" + uid + "&name=n1&models=101,1").get("state").getAsString());

		assertEquals("手机号或密码错误", call("/android/login/doLogin", "phone=13800000009&password=bad").get("message").getAsString());
		JsonObject user = call("/android/login/doLogin", "phone=13800000009&password=pw");
		assertEquals(uid, user.get("uid").getAsInt());
		assertEquals("n1", user.get("name").getAsString());

		String me = "/dev/index.php?r=/android/personCenter/get_info&uid=" + uid;
		assertEquals("0", call("/dev/index.php?r=/android/refit/read_cityORbrand&uid=" + uid + "&token=bad", null).get("state").getAsString());
		JsonObject info = call(me + "&token=" + user.get("token").getAsString(), null);
		assertEquals("13800000009", info.getAsJsonObject("data").get("phoneNum").getAsString());
		assertEquals("北京", info.getAsJsonObject("data").get("place").getAsString());
	}

	@Test
	public void adsComeFromTheSeedWithThisServersAddress() throws Exception {
		JsonObject ads = call("/dev/index.php?r=/android/advertisement/adshow&version=1.2.2", null);
		String image = ads.getAsJsonArray("list").get(0).getAsJsonObject().get("imageurl").getAsString();
		assertEquals(base + "/files/seed/ad1.png", image);
		HttpURLConnection c = (HttpURLConnection) new URL(image).openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(c.getContentType().startsWith("image/png"));
	}

	private JsonObject call(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				bytes.write(buf, 0, n);
			}
		}
		return new JsonParser().parse(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
	}
}
