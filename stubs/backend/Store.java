/*
 * Part of the stand-in for the app's backend server: everything it holds, in memory (users, codes
 * sent, uploaded files, posts and the like), and the operator's data read from seed.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

	/** Stored URLs begin with this; answers replace it with the base URL the caller used. */
	public static final String HOST = "{host}";

	public static class User {
		public int uid;
		public String phone, password, token, name, logo, cityId, models, chatPassword, intro;
		public int gender, type, referee;
		public boolean resetAllowed;
		public long createtime;
		public final Set<Integer> follows = new LinkedHashSet<>();
	}

	/** An uploaded picture of a post, named by its id in the post's "pictures". */
	public static class Picture {
		public int id, uid;
		public String content, url;
	}

	/** A post of any share type ("1" case, "2" photo, "5" event, "6" model, "7"/"8" used part ...). */
	public static class Post {
		public int id, uid;
		public String type;
		public long createtime;
		/** The fields the app sent when publishing (content, address, lon, lat, topic, at, models, name, ...). */
		public final Map<String, String> fields = new LinkedHashMap<>();
		public final List<Integer> pictures = new ArrayList<>();
		public final Set<Integer> praises = new LinkedHashSet<>();
		/** Who collected the post, and when (seconds). */
		public final Map<Integer, Long> collects = new LinkedHashMap<>();
		public final List<Map<String, Object>> comments = new ArrayList<>();

		public String field(String key) {
			String v = fields.get(key);
			return v != null ? v : "";
		}
	}

	public static class FileData {
		public final String contentType;
		public final byte[] bytes;

		FileData(String contentType, byte[] bytes) {
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	private final File seedFile;
	private final JsonObject seed;
	private final SecureRandom random = new SecureRandom();
	private final Map<Integer, User> users = new LinkedHashMap<>();
	/** Codes sent by getCode, keyed by type + ":" + phone. */
	private final Map<String, String> codes = new LinkedHashMap<>();
	private final Map<String, FileData> files = new LinkedHashMap<>();
	private final Map<Integer, Picture> pictures = new LinkedHashMap<>();
	private final List<Post> posts = new ArrayList<>();
	private int nextUid = 10001, nextFile = 1, nextPicture = 1, nextPost = 1;

	public Store(String seedPath) {
		seedFile = new File(seedPath);
		try (Reader in = new InputStreamReader(Files.newInputStream(seedFile.toPath()), StandardCharsets.UTF_8)) {
			seed = new JsonParser().parse(in).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("seed file not readable: " + seedFile.getAbsolutePath()
					+ " (set system property gzq.seed)", e);
		}
	}

	/** The operator's items of one kind ("ads", "shops", "cities", ...), as seed.json holds them. */
	public synchronized JsonArray seed(String kind) {
		JsonElement e = seed.get(kind);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	public synchronized JsonObject seedItem(String kind, String id) {
		for (JsonElement e : seed(kind)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("id") && o.get("id").getAsString().equals(id)) {
				return o;
			}
		}
		return null;
	}

	// ---- users ----

	public synchronized User user(int uid) {
		return users.get(uid);
	}

	public synchronized User userByPhone(String phone) {
		for (User u : users.values()) {
			if (phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	public synchronized List<User> users() {
		return new ArrayList<>(users.values());
	}

	public synchronized User addUser(String phone) {
		User u = new User();
		u.uid = nextUid++;
		u.phone = phone;
		u.createtime = System.currentTimeMillis() / 1000;
		u.chatPassword = Long.toHexString(random.nextLong());
		users.put(u.uid, u);
		return u;
	}

	/** A fresh token for the user; the one before stops working. */
	public synchronized String newToken(User u) {
		u.token = UUID.randomUUID().toString().replace("-", "");
		return u.token;
	}

	// ---- verification codes ----

	public synchronized String sendCode(String type, String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(type + ":" + phone, code);
		return code;
	}

	/** The code last sent for type and phone, as the phone's text message shows it; null when none. */
	public synchronized String code(String type, String phone) {
		return codes.get(type + ":" + phone);
	}

	/** True when code is the last one sent for type and phone; a matched code is used up. */
	public synchronized boolean useCode(String type, String phone, String code) {
		String key = type + ":" + phone;
		if (code != null && code.equals(codes.get(key))) {
			codes.remove(key);
			return true;
		}
		return false;
	}

	// ---- files ----

	/** Keeps an uploaded file and returns its URL (relative to HOST). */
	public synchronized String addFile(String fileName, String contentType, byte[] bytes) {
		String ext = "";
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		if (dot >= 0 && fileName.length() - dot <= 5) {
			ext = fileName.substring(dot).toLowerCase();
		}
		String name = "up/" + (nextFile++) + ext;
		files.put(name, new FileData(contentType, bytes));
		return HOST + "/files/" + name;
	}

	/** An uploaded file, or one of the seed's pictures (name "seed/x.png", from the folder "files" beside seed.json). */
	public synchronized FileData file(String name) throws IOException {
		if (name.startsWith("seed/") && !name.contains("..")) {
			File f = new File(seedFile.getAbsoluteFile().getParentFile(), "files/" + name.substring(5));
			if (!f.isFile()) {
				return null;
			}
			String type = Files.probeContentType(f.toPath());
			return new FileData(type != null ? type : "application/octet-stream", Files.readAllBytes(f.toPath()));
		}
		return files.get(name);
	}

	public synchronized Picture addPicture(int uid, String content, String url) {
		Picture p = new Picture();
		p.id = nextPicture++;
		p.uid = uid;
		p.content = content;
		p.url = url;
		pictures.put(p.id, p);
		return p;
	}

	public synchronized Picture picture(int id) {
		return pictures.get(id);
	}

	// ---- posts ----

	public synchronized Post addPost(int uid, String type) {
		Post p = new Post();
		p.id = nextPost++;
		p.uid = uid;
		p.type = type;
		p.createtime = System.currentTimeMillis() / 1000;
		posts.add(p);
		return p;
	}

	/** All posts, newest first. */
	public synchronized List<Post> posts() {
		List<Post> list = new ArrayList<>(posts);
		java.util.Collections.reverse(list);
		return list;
	}

	public synchronized Post post(int id) {
		for (Post p : posts) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	// ---- search ----

	private final Map<Integer, List<String>> followedBrands = new LinkedHashMap<>();

	/** The brands the user follows (brand ids and "c" + series id), as a list to change in place. */
	public synchronized List<String> followedBrands(User u) {
		return followedBrands.computeIfAbsent(u.uid, k -> new ArrayList<>());
	}

	// ---- account ----

	/** Social accounts signed in or bound: type ("1" Weibo, "2" WeChat, "3" QQ zone) + ":" + the platform's user id, to uid. */
	private final Map<String, Integer> socials = new LinkedHashMap<>();
	/** Personal center fields by uid: job, company, school, birthday, fromPlace (a city id). */
	private final Map<Integer, Map<String, String>> profiles = new LinkedHashMap<>();

	public synchronized User socialUser(String type, String id) {
		Integer uid = socials.get(type + ":" + id);
		return uid != null ? users.get(uid) : null;
	}

	/** The platform user id of the user's social account of that type, or null when none is bound. */
	public synchronized String social(User u, String type) {
		for (Map.Entry<String, Integer> e : socials.entrySet()) {
			if (e.getValue() == u.uid && e.getKey().startsWith(type + ":")) {
				return e.getKey().substring(type.length() + 1);
			}
		}
		return null;
	}

	/** Binds the social account to the user, in place of the user's account of that type. */
	public synchronized void bindSocial(User u, String type, String id) {
		unbindSocial(u, type);
		socials.put(type + ":" + id, u.uid);
	}

	public synchronized void unbindSocial(User u, String type) {
		socials.remove(type + ":" + social(u, type));
	}

	public synchronized Map<String, String> profile(User u) {
		return profiles.computeIfAbsent(u.uid, k -> new LinkedHashMap<>());
	}

	// ---- feed ----

	/** The dynamic messages (by "did") each user has opened. */
	private final Map<Integer, Set<String>> seenMessages = new LinkedHashMap<>();
	/** The badges each user has cleared, and when (seconds). */
	private final Map<Integer, Map<String, Long>> badgesCleared = new LinkedHashMap<>();

	public synchronized Set<String> seenMessages(User u) {
		return seenMessages.computeIfAbsent(u.uid, k -> new LinkedHashSet<>());
	}

	public synchronized Map<String, Long> badgesCleared(User u) {
		return badgesCleared.computeIfAbsent(u.uid, k -> new LinkedHashMap<>());
	}
}
