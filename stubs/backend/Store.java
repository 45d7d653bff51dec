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

	// ---- interactions and details ----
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

	// ---- shops ----

	/** A user's comment on a shop (seed "shops", by uid): three ratings of 0 to 5 and the text. */
	public static class ShopComment {
		public int id, uid, serve, price, technique;
		public String shopId, content, spentmoney, modifytype;
		public long createtime;

		/** The comment's rating: the mean of its three. */
		public double rank() {
			return (serve + price + technique) / 3.0;
		}
	}

	private final List<ShopComment> shopComments = new ArrayList<>();
	private int nextShopComment = 1;

	public synchronized ShopComment addShopComment(String shopId, int uid) {
		ShopComment c = new ShopComment();
		c.id = nextShopComment++;
		c.shopId = shopId;
		c.uid = uid;
		c.createtime = System.currentTimeMillis() / 1000;
		shopComments.add(c);
		return c;
	}

	/** The comments on a shop, newest first. */
	public synchronized List<ShopComment> shopComments(String shopId) {
		List<ShopComment> list = new ArrayList<>();
		for (ShopComment c : shopComments) {
			if (c.shopId.equals(shopId)) {
				list.add(0, c);
			}
		}
		return list;
	}

	/** A shop's rating: the mean of the operator's rank and the rating of each comment on it, to one decimal. */
	public synchronized String shopRank(JsonObject shop) {
		double sum = shop.has("rank") ? shop.get("rank").getAsDouble() : 0;
		List<ShopComment> comments = shopComments(shop.get("uid").getAsString());
		for (ShopComment c : comments) {
			sum += c.rank();
		}
		return rating(sum / (comments.size() + 1));
	}

	/** A rating as the app reads it: to one decimal, without trailing zeros ("4.5", "4"). */
	public static String rating(double rank) {
		return new java.math.BigDecimal(rank).setScale(1, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	// ---- identity ----

	/** A verification form as the user last sent it. */
	public static class Auth {
		public int id, uid;
		/** "1" model, "2" photographer, "4" car owner, "5" modified-car owner, "shop" a shop. */
		public String type;
		public long createtime;
		public final Map<String, String> fields = new LinkedHashMap<>();
	}

	private final Map<String, Auth> auths = new LinkedHashMap<>();
	private final Map<Integer, String> followTypes = new LinkedHashMap<>();
	private final Map<Integer, List<String>> hotspots = new LinkedHashMap<>();
	private int nextAuth = 1;

	/** The user's form of a kind, or null when none was sent. */
	public synchronized Auth auth(User u, String type) {
		return auths.get(u.uid + ":" + type);
	}

	public synchronized Auth addAuth(User u, String type) {
		Auth a = new Auth();
		a.id = nextAuth++;
		a.uid = u.uid;
		a.type = type;
		a.createtime = System.currentTimeMillis() / 1000;
		auths.put(u.uid + ":" + type, a);
		return a;
	}

	/** Whose trends the user follows: "1" friends only, "2" all; null when never set. */
	public synchronized String followType(User u) {
		return followTypes.get(u.uid);
	}

	public synchronized void setFollowType(User u, String type) {
		followTypes.put(u.uid, type);
	}

	/** The ids of the circles (seed "circles") the user is interested in, as a list to change in place. */
	public synchronized List<String> hotspots(User u) {
		return hotspots.computeIfAbsent(u.uid, k -> new ArrayList<>());
	}

	// ---- publishing ----

	private final List<JsonObject> madeTopics = new ArrayList<>();

	/** The operator's topics (seed "topics") and those users made (entity Topic: id, name). */
	public synchronized List<JsonObject> topics() {
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement e : seed("topics")) {
			all.add(e.getAsJsonObject());
		}
		all.addAll(madeTopics);
		return all;
	}

	public synchronized void addTopic(JsonObject topic) {
		madeTopics.add(topic);
	}

	// ---- discover and orders ----
	// An order of a seed "sales" item. status: "111" unpaid, "212" paid (to ship), "221" refund
	// asked, "311" shipped (the operator sets it, with emsCompany and emsNo), "321" return asked,
	// "411" received. A delivery address is a map of aid, username, mobile, area (ids, comma
	// separated), areaName, address and postcode.

	public static class Order {
		public int id, uid, count;
		public String orderNo, goods, channel, remark, status = "111", emsCompany, emsNo, refundReason;
		public long createtime;
		public Map<String, String> address = new LinkedHashMap<>();
	}

	private final List<Order> orders = new ArrayList<>();
	private final Map<Integer, List<Map<String, String>>> addresses = new LinkedHashMap<>();
	private final Map<String, Integer> sold = new LinkedHashMap<>();
	private final Map<Integer, double[]> positions = new LinkedHashMap<>();
	private final Map<String, Set<Integer>> videoSupports = new LinkedHashMap<>();
	private int nextOrder = 1, nextAddress = 1;

	public synchronized Order addOrder(int uid, String goods) {
		Order o = new Order();
		o.id = nextOrder++;
		o.uid = uid;
		o.goods = goods;
		o.createtime = System.currentTimeMillis() / 1000;
		o.orderNo = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + String.format("%04d", o.id);
		orders.add(o);
		return o;
	}

	/** All orders, newest first. */
	public synchronized List<Order> orders() {
		List<Order> list = new ArrayList<>(orders);
		java.util.Collections.reverse(list);
		return list;
	}

	public synchronized Order order(int id) {
		for (Order o : orders) {
			if (o.id == id) {
				return o;
			}
		}
		return null;
	}

	/** The user's delivery addresses, the default one first, as a list to change in place. */
	public synchronized List<Map<String, String>> addresses(int uid) {
		return addresses.computeIfAbsent(uid, k -> new ArrayList<>());
	}

	public synchronized String newAddressId() {
		return "" + nextAddress++;
	}

	/** How many of seed "sales" item id were paid for. */
	public synchronized int sold(String id) {
		return sold.getOrDefault(id, 0);
	}

	public synchronized void addSold(String id, int count) {
		sold.put(id, sold(id) + count);
	}

	/** The last position (lon, lat) the user was found at, or null. */
	public synchronized double[] position(int uid) {
		return positions.get(uid);
	}

	public synchronized void setPosition(int uid, double lon, double lat) {
		positions.put(uid, new double[] {lon, lat});
	}

	/** The users who praised seed video id. */
	public synchronized Set<Integer> videoSupports(String id) {
		return videoSupports.computeIfAbsent(id, k -> new LinkedHashSet<>());
	}

	// ---- own lists and money ----
	// A sale: a sale item (seed "sales") bought by a user whose referee shared that item; the referee
	// earns the item's "commission" for each piece. Its status: 1 not withdrawn, 2 withdrawal asked
	// for, 3 paid out. A ticket: the code a user who joined an event shows at its entrance.

	public static class Sale {
		public int id, seller, buyer, status = 1;
		public String productId;
		public java.math.BigDecimal amount;
		public long createtime;
	}

	private final List<Sale> sales = new ArrayList<>();
	private final Map<String, String> tickets = new LinkedHashMap<>();
	private int nextSale = 1;

	public synchronized void removePost(Post p) {
		posts.remove(p);
	}

	/** The posts and operator items user uid collected. */
	public synchronized List<Post> collected(int uid) {
		List<Post> list = new ArrayList<>();
		for (Post p : posts()) {
			if (p.collects.containsKey(uid)) {
				list.add(p);
			}
		}
		for (Post p : operatorPosts.values()) {
			if (p.collects.containsKey(uid)) {
				list.add(p);
			}
		}
		return list;
	}

	/** Records that buyer bought count pieces of sale item productId; the sale, or null when no referee of the buyer shared it. */
	public synchronized Sale sell(User buyer, String productId, int count) {
		JsonObject item = seedItem("sales", productId);
		if (item == null || !item.has("commission") || buyer.referee == 0 || !saleShares(buyer.referee).containsKey(productId)) {
			return null;
		}
		Sale s = new Sale();
		s.id = nextSale++;
		s.seller = buyer.referee;
		s.buyer = buyer.uid;
		s.productId = productId;
		s.amount = item.get("commission").getAsBigDecimal().multiply(new java.math.BigDecimal(count));
		s.createtime = System.currentTimeMillis() / 1000;
		sales.add(s);
		return s;
	}

	/** The sales user uid made, newest first. */
	public synchronized List<Sale> sales(int uid) {
		List<Sale> list = new ArrayList<>();
		for (Sale s : sales) {
			if (s.seller == uid) {
				list.add(0, s);
			}
		}
		return list;
	}

	/** The code of user uid's ticket to event id, given the first time it is asked for. */
	public synchronized String ticketCode(int id, int uid) {
		return tickets.computeIfAbsent(id + ":" + uid, k -> newCouponCode());
	}

	// ---- messages and friends ----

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
