/*
 * Replacement of the app's own server, which can't be had: what it holds. Users and their SNS bindings,
 * pictures with likes, comments, shares and reports, follows, feeds, installs, uploaded files, all in memory;
 * and the catalogue (stickers with plain placeholder images, sticker classes, tag classes, activities, the
 * sentence pack) read at start from catalogue.json next to this file.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class Store {
	/** File name the app takes for "no head picture" (NewUserInfoPageActivity). */
	public static final String DEFAULT_HEAD = "static/head/a102c741cc394e8abff5babb7ca88e920008.png";

	private static Store instance;

	public static synchronized Store get() {
		if (instance == null) {
			instance = new Store();
		}
		return instance;
	}

	public static final class File {
		public final String name;
		public final String type;
		public final byte[] bytes;

		public File(String name, String type, byte[] bytes) {
			this.name = name;
			this.type = type != null ? type : name.endsWith(".png") ? "image/png" : "image/jpeg";
			this.bytes = bytes;
		}
	}

	public static final class Blog {
		public String name;
		public String key;
		public String nickName;
		public String token;
		public boolean followsOfficial;
	}

	public static final class User {
		public int id;
		public String nickName = "";
		public String headPic = DEFAULT_HEAD;
		public String firstName = "", lastName = "", introduce = "", homePage = "", email = "", mobile = "";
		public int sex;
		public String birthYear = "", birthMonth = "", birthDay = "";
		public int privateState;
		/** friendUpdateMsg, beZanMsg, commentMsg, fansMsg, beTagMsg: 1 on. */
		public int[] msg = {1, 1, 1, 1, 1};
		public int restStart = -1, restEnd = -1;
		public long time;
		public final Map<String, Blog> blogs = new LinkedHashMap<>();
	}

	public static final class Comment {
		public int id, picId, userId;
		public String content;
		public long createTime;
	}

	public static final class Tag {
		public int userId;
		public String nickName;
		public int type;
	}

	public static final class Pic {
		public int id, userId;
		public String srcPath, funnyPath, content = "", localId = "", blognames = "", tagIds = "", eventsId = "";
		public int issquare, width, height;
		public long createTime;
		public boolean deleted;
		public final List<Tag> tags = new ArrayList<>();
		/** liker id to time, in order of liking. */
		public final Map<Integer, Long> likes = new LinkedHashMap<>();
		public final List<Comment> comments = new ArrayList<>();
		public final List<String> shares = new ArrayList<>();
		public final List<String> reports = new ArrayList<>();
	}

	public static final class Follow {
		public int id, from, to;
		/** 1 following, 2 request waiting for a private user's answer. */
		public int state;
		public long time;
	}

	public final Map<Integer, User> users = new LinkedHashMap<>();
	public final Map<String, User> tokens = new ConcurrentHashMap<>();
	public final Map<Integer, Pic> pics = new LinkedHashMap<>();
	public final List<Follow> follows = new ArrayList<>();
	public final List<JSONObject> feeds = new ArrayList<>();
	public final Map<String, Long> installs = new LinkedHashMap<>();
	private final Map<String, File> files = new ConcurrentHashMap<>();
	private final JSONObject catalogue;
	private int nextUser = 1001, nextPic = 1, nextComment = 1, nextFollow = 1, nextFile = 1;

	private Store() {
		try {
			catalogue = new JSONObject(new String(Files.readAllBytes(cataloguePath()), StandardCharsets.UTF_8));
			placeholders();
		} catch (Exception e) {
			throw new IllegalStateException("catalogue: " + e, e);
		}
	}

	/** catalogue.json: beside the sources (stubs/server/localserver), found from the working directory or the classes. */
	private static Path cataloguePath() throws Exception {
		Path rel = Paths.get("stubs", "server", "localserver", "catalogue.json");
		Path dir = Paths.get("").toAbsolutePath();
		java.security.CodeSource code = Store.class.getProtectionDomain().getCodeSource();
		Path classes = code == null || code.getLocation() == null ? dir : Paths.get(code.getLocation().toURI());
		for (Path start : new Path[] {dir, classes}) {
			for (Path p = start; p != null; p = p.getParent()) {
				if (Files.isRegularFile(p.resolve(rel))) {
					return p.resolve(rel);
				}
			}
		}
		throw new IOException(rel + " not found from " + dir);
	}

	/** The catalogue as read, each entry with the static path of its placeholder picture(s). */
	public JSONObject catalogue() {
		return catalogue;
	}

	private void placeholders() throws Exception {
		System.setProperty("java.awt.headless", "true");
		files.put(DEFAULT_HEAD, png("a102c741cc394e8abff5babb7ca88e920008.png", 100, 100, "#cccccc"));
		JSONArray stickers = catalogue.getJSONArray("stickers");
		for (int i = 0; i < stickers.length(); i++) {
			JSONObject s = stickers.getJSONObject(i);
			String small = "static/pendant/" + s.getInt("id") + "_s.png";
			String big = "static/pendant/" + s.getInt("id") + "_b.png";
			files.put(small, png(small, 160, 160, s.getString("color")));
			files.put(big, png(big, 320, 320, s.getString("color")));
			s.put("smallPath", small);
			s.put("bigPath", big);
		}
		JSONArray acts = catalogue.getJSONArray("activities");
		for (int i = 0; i < acts.length(); i++) {
			JSONObject a = acts.getJSONObject(i);
			String pic = "static/activity/" + a.getInt("id") + ".png";
			files.put(pic, png(pic, 480, 240, a.getString("color")));
			a.put("picPath", pic);
		}
	}

	private static File png(String name, int w, int h, String color) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode(color).getRGB();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new File(name, "image/png", out.toByteArray());
	}

	public static long now() {
		return Instant.now().toEpochMilli();
	}

	/** How the app shows a time: 刚刚, N分钟前, N小时前, else month-day hour:minute. */
	public static String shown(long t) {
		long m = (now() - t) / 60000;
		if (m < 1) {
			return "刚刚";
		}
		if (m < 60) {
			return m + "分钟前";
		}
		if (m < 24 * 60) {
			return (m / 60) + "小时前";
		}
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(t));
	}

	// ---- files ----

	public File file(String path) {
		return files.get(path);
	}

	/** Keeps an uploaded file; answers its static path. */
	public synchronized String keep(String kind, File f) {
		String ext = f.name.contains(".") ? f.name.substring(f.name.lastIndexOf('.')) : ".jpg";
		String path = "static/" + kind + "/" + (nextFile++) + ext;
		files.put(path, new File(path, f.type, f.bytes));
		return path;
	}

	/** Width and height of a kept picture, 0 when it can't be read. */
	public int[] size(String path) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(files.get(path).bytes));
			return img == null ? new int[2] : new int[] {img.getWidth(), img.getHeight()};
		} catch (Exception e) {
			return new int[2];
		}
	}

	// ---- users ----

	public User byToken(String token) {
		return token == null || token.isEmpty() ? null : tokens.get(token);
	}

	public synchronized User user(int id) {
		return users.get(id);
	}

	public synchronized User user(String id) {
		try {
			return users.get(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public synchronized User byBlog(String blogName, String key) {
		for (User u : users.values()) {
			Blog b = u.blogs.get(blogName);
			if (b != null && b.key.equals(key)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User newUser() {
		User u = new User();
		u.id = nextUser++;
		u.time = now();
		users.put(u.id, u);
		return u;
	}

	public String issueToken(User u) {
		String t = "lt-" + u.id + "-" + UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u);
		return t;
	}

	public synchronized User byNickName(String nick) {
		for (User u : users.values()) {
			if (!nick.isEmpty() && u.nickName.equalsIgnoreCase(nick)) {
				return u;
			}
		}
		return null;
	}

	// ---- pictures ----

	public synchronized Pic newPic(User u) {
		Pic p = new Pic();
		p.id = nextPic++;
		p.userId = u.id;
		p.createTime = now();
		pics.put(p.id, p);
		return p;
	}

	public synchronized Pic pic(String id) {
		try {
			Pic p = pics.get(Integer.parseInt(id.trim()));
			return p == null || p.deleted ? null : p;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A user's pictures, newest first. */
	public synchronized List<Pic> picsOf(int userId) {
		List<Pic> l = new ArrayList<>();
		for (Pic p : pics.values()) {
			if (p.userId == userId && !p.deleted) {
				l.add(0, p);
			}
		}
		return l;
	}

	public synchronized Comment newComment(Pic p, User u, String content) {
		Comment c = new Comment();
		c.id = nextComment++;
		c.picId = p.id;
		c.userId = u.id;
		c.content = content;
		c.createTime = now();
		p.comments.add(c);
		return c;
	}

	// ---- follows ----

	public synchronized Follow follow(int from, int to) {
		for (Follow f : follows) {
			if (f.from == from && f.to == to) {
				return f;
			}
		}
		return null;
	}

	/** Sets from → to to state 1 or 2, or removes it with state 0. */
	public synchronized void setFollow(int from, int to, int state) {
		Follow f = follow(from, to);
		if (state == 0) {
			follows.remove(f);
			return;
		}
		if (f == null) {
			f = new Follow();
			f.id = nextFollow++;
			f.from = from;
			f.to = to;
			follows.add(f);
		}
		if (f.state != state) {
			f.state = state;
			f.time = now();
		}
	}

	/** "1" following, "2" request sent, "3" not following: what the viewer sees on the other user. */
	public synchronized String focusStatus(User viewer, int to) {
		Follow f = viewer == null ? null : follow(viewer.id, to);
		return f == null ? "3" : String.valueOf(f.state);
	}

	/** Follows in state 1 to (fans) or from (focus) the user, newest first. */
	public synchronized List<Follow> follows(int userId, boolean fans) {
		List<Follow> l = new ArrayList<>();
		for (Follow f : follows) {
			if (f.state == 1 && (fans ? f.to : f.from) == userId) {
				l.add(0, f);
			}
		}
		return l;
	}
}
