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

	// ---- interactions and details (issue 14) ----
	// A comment is a map in Post.comments: "id" (Integer, unique over all posts), "uid" (Integer),
	// "content" (String), "cid" (Integer, the comment it answers, 0 for none), "createtime" (Long,
	// seconds) and "praises" (Set<Integer> of the users who praised it).
	// Operator items of seed.json that users act on like posts ("events", "products", "sales")
	// have their own ids in the posts' id space (from 700000 up); each gets a Post of its own, kept
	// here and not listed among posts(), that holds its praises, collects and comments.

	private int nextComment = 1;
	private final Map<Integer, Post> operatorPosts = new LinkedHashMap<>();
	private final Map<Integer, Set<Integer>> dislikes = new LinkedHashMap<>();
	private final Map<Integer, Set<Integer>> joins = new LinkedHashMap<>();
	private final Map<Integer, Map<String, Long>> shopCollects = new LinkedHashMap<>();
	private final Map<String, Map<Integer, String>> coupons = new LinkedHashMap<>();
	private final Map<Integer, Map<String, Long>> saleShares = new LinkedHashMap<>();
	private final List<Map<String, String>> reports = new ArrayList<>();

	/** The seed kinds whose items act as posts, and the share type each stands for. */
	public static final String[][] OPERATOR_KINDS = {{"events", "5"}, {"products", "8"}, {"sales", "8"}};

	/** A post, or an operator item acting as one, by id; null when neither has it. */
	public synchronized Post target(int id) {
		Post p = post(id);
		if (p != null) {
			return p;
		}
		if (!operatorPosts.containsKey(id)) {
			for (String[] kind : OPERATOR_KINDS) {
				JsonObject item = seedItem(kind[0], "" + id);
				if (item != null) {
					Post op = new Post();
					op.id = id;
					op.type = kind[1];
					op.uid = item.has("uid") ? item.get("uid").getAsInt() : item.has("shopid") ? item.get("shopid").getAsInt() : 0;
					op.createtime = System.currentTimeMillis() / 1000;
					for (Map.Entry<String, JsonElement> e : item.entrySet()) {
						if (e.getValue().isJsonPrimitive()) {
							op.fields.put(e.getKey(), e.getValue().getAsString());
						}
					}
					op.fields.put("kind", kind[0]);
					operatorPosts.put(id, op);
				}
			}
		}
		return operatorPosts.get(id);
	}

	public synchronized Map<String, Object> addComment(Post p, int uid, String content, int replyTo) {
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("id", nextComment++);
		c.put("uid", uid);
		c.put("content", content);
		c.put("cid", replyTo);
		c.put("createtime", System.currentTimeMillis() / 1000);
		c.put("praises", new LinkedHashSet<Integer>());
		p.comments.add(c);
		return c;
	}

	/** The post (or operator item) that holds comment id, or null. */
	public synchronized Post postOfComment(int id) {
		List<Post> all = new ArrayList<>(posts);
		all.addAll(operatorPosts.values());
		for (Post p : all) {
			for (Map<String, Object> c : p.comments) {
				if (c.get("id").equals(id)) {
					return p;
				}
			}
		}
		return null;
	}

	public synchronized Map<String, Object> comment(int id) {
		Post p = postOfComment(id);
		if (p != null) {
			for (Map<String, Object> c : p.comments) {
				if (c.get("id").equals(id)) {
					return c;
				}
			}
		}
		return null;
	}

	/** The users who disliked post id ("踩"). */
	public synchronized Set<Integer> dislikes(int id) {
		return dislikes.computeIfAbsent(id, k -> new LinkedHashSet<>());
	}

	/** The users who joined event id, in joining order. */
	public synchronized Set<Integer> joins(int id) {
		return joins.computeIfAbsent(id, k -> new LinkedHashSet<>());
	}

	/** The shops (uid as the seed gives it) user uid collected, and when (seconds). */
	public synchronized Map<String, Long> shopCollects(int uid) {
		return shopCollects.computeIfAbsent(uid, k -> new LinkedHashMap<>());
	}

	/** Who took seed coupon id, each with the code the coupon was given under. */
	public synchronized Map<Integer, String> couponTakers(String id) {
		return coupons.computeIfAbsent(id, k -> new LinkedHashMap<>());
	}

	public synchronized String newCouponCode() {
		return String.format("%012d", (random.nextLong() & Long.MAX_VALUE) % 1000000000000L);
	}

	/** The sale items (seed "sales" id) user uid shared, and when (seconds). */
	public synchronized Map<String, Long> saleShares(int uid) {
		return saleShares.computeIfAbsent(uid, k -> new LinkedHashMap<>());
	}

	/** A report of a comment: uid, id (the comment), type (1 sex, 2 boring, 3 ad), content, class. */
	public synchronized void addReport(Map<String, String> report) {
		reports.add(report);
	}

	public synchronized List<Map<String, String>> reports() {
		return new ArrayList<>(reports);
	}

	// ---- messages and friends (issue 18) ----

	/** The remark names each user (by uid) gave others: the other's uid to the remark. */
	private final Map<Integer, Map<Integer, String>> remarks = new LinkedHashMap<>();
	/** The users whose messages each user blocks, by uid. */
	private final Map<Integer, Set<Integer>> shields = new LinkedHashMap<>();
	/** Complaints about users: uid (who complained), id (the user), type (1 sex, 2 boring, 3 ad), content. */
	private final List<Map<String, String>> complaints = new ArrayList<>();

	public synchronized Map<Integer, String> remarks(User u) {
		return remarks.computeIfAbsent(u.uid, k -> new LinkedHashMap<>());
	}

	public synchronized Set<Integer> shields(User u) {
		return shields.computeIfAbsent(u.uid, k -> new LinkedHashSet<>());
	}

	public synchronized void addComplaint(Map<String, String> complaint) {
		complaints.add(complaint);
	}

	public synchronized List<Map<String, String>> complaints() {
		return new ArrayList<>(complaints);
	}
}
