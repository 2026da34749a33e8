/*
 * Backend replacement (stubs/): a small in-memory stand-in for the app's backend server, and for the
 * SoundCloud track search and the iTunes podcast search with the podcasts' RSS feeds, for the tests and
 * the start command. It is not the product's server: it is written from what the REST controllers send
 * and read, keeps everything in memory (accounts with salted SHA-256 password hashes and access tokens,
 * sounds, pictures, posts, likes, follows, tags, notifications, settings) and forgets it on stop().
 * The outside services answer from catalogue.json beside this folder; their streams are short generated
 * tones and their artwork plain one-colour images.
 *
 * Paths: <root>/v1/... is the app's server (Constants.BASEURL = baseUrl()); <root>/tracks.json and
 * <root>/tracks/{id}/stream are SoundCloud's, <root>/search is iTunes', <root>/feeds/{name}.xml are
 * the RSS feeds, <root>/s/{postId} is a post's short URL. By hand: see README ("Backend replacement").
 */
package com.calvira.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class Backend {

	static final ObjectMapper JSON = new ObjectMapper();
	static final int PAGE = 10;
	static final String[] PROFILE = {"firstName", "lastName", "email", "country", "postsLanguage"};
	static final String[] SETTINGS = {"pn_new_follower", "pn_like_my_post", "pn_mention_in_post", "pn_reply_my_post",
			"pn_repost_my_post", "pn_remember", "email_newsletter"};
	static final String[] ALERTS = {"LIKE", "FOLLOWER", "MENTION", "REPLIED", "REPOSTED"};
	static final Set<String> RESERVED = Set.of("search", "pn", "social");
	static final Pattern TAG = Pattern.compile("#(\\w+)", Pattern.UNICODE_CHARACTER_CLASS);
	static final Pattern MENTION = Pattern.compile("@(\\w+)");

	static class User {
		String name, salt, hash;
		final Map<String, String> info = new LinkedHashMap<>();
		final Set<User> following = new LinkedHashSet<>(), followers = new LinkedHashSet<>(), hidden = new HashSet<>();
		final Map<String, Integer> settings = new LinkedHashMap<>();
		final Map<String, String> social = new HashMap<>();
		final List<String> push = new ArrayList<>();
		Map<String, Object> messages;
		int alertsSeen;
	}

	static class Post {
		int id, duration, plays;
		long time;
		User user;
		String text = "", sound;
		Map<String, Object> attach;
		Post replyTo, repostOf;
		boolean deleted;
		final Set<User> likes = new LinkedHashSet<>();
		final Set<String> tags = new LinkedHashSet<>();
	}

	record Note(int id, User to, String type, User from, Post post, long time) {}

	/** Ends a request: an envelope with success false, with the given HTTP status. */
	static class Fail extends RuntimeException {
		final int status;
		Fail(int status, String error) { super(error); this.status = status; }
		Fail(String error) { this(HttpURLConnection.HTTP_OK, error); }
	}

	/** A reply that is not JSON (a file, audio, an image, XML). */
	record Raw(int status, String type, byte[] body) {}

	private final HttpServer server;
	private final ExecutorService pool;
	private final String root;
	private final JsonNode catalogue;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, User> tokens = new HashMap<>();
	private final Map<Integer, Post> posts = new LinkedHashMap<>();
	private final Map<String, User> soundOwners = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final List<Note> notes = new ArrayList<>();
	private final List<Map<String, Object>> reports = new ArrayList<>();
	private JsonNode lastFeedback;
	private int seq;

	private Backend() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		root = "http://127.0.0.1:" + server.getAddress().getPort();
		catalogue = JSON.readTree(Files.readString(catalogueFile()).replace("{base}", root));
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a new, empty server on a free loopback port. */
	public static Backend start() {
		try {
			return new Backend();
		} catch (IOException e) {
			throw new IllegalStateException("backend replacement did not start", e);
		}
	}

	public static void main(String[] args) {
		System.out.println(start().baseUrl());
	}

	/** The value for Constants.BASEURL. */
	public String baseUrl() { return root + "/v1"; }

	/** Scheme and host that stand for https://api.soundcloud.com. */
	public String soundCloudUrl() { return root; }

	/** Scheme and host that stand for https://itunes.apple.com. */
	public String iTunesUrl() { return root; }

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	// ---- helpers for the tests: what the server holds ----

	/** A user as the user sees itself, with its settings and push tokens; null if none. */
	public synchronized Map<String, Object> user(String username) {
		User u = users.get(username.toLowerCase());
		if (u == null)
			return null;
		Map<String, Object> m = user(u, u);
		m.put("settings", new LinkedHashMap<>(u.settings));
		m.put("push", new ArrayList<>(u.push));
		return m;
	}

	public synchronized JsonNode lastFeedback() { return lastFeedback; }

	public synchronized List<Map<String, Object>> reports() { return new ArrayList<>(reports); }

	/** Says that a registered user is known to Facebook ("fb", by id) or Twitter ("tw", by screen name). */
	public synchronized void linkSocial(String username, String network, String id) {
		users.get(username.toLowerCase()).social.put(network, id);
	}

	// ---- HTTP ----

	private static Path catalogueFile() {
		Path p = Path.of("stubs/backend/catalogue.json");
		if (Files.exists(p))
			return p;
		try {
			// target/test-classes -> the project folder
			return Path.of(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI())
					.resolve("../../stubs/backend/catalogue.json").normalize();
		} catch (Exception e) {
			return p;
		}
	}

	final class Req {
		final String method;
		final List<String> path;
		final Map<String, String> query = new HashMap<>();
		final JsonNode json;
		final Map<String, byte[]> parts;

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			path = Arrays.stream(ex.getRequestURI().getPath().split("/")).filter(s -> !s.isEmpty()).collect(Collectors.toList());
			String raw = ex.getRequestURI().getRawQuery();
			if (raw != null)
				for (String kv : raw.split("&")) {
					String[] p = kv.split("=", 2);
					query.put(decode(p[0]), p.length > 1 ? decode(p[1]) : "");
				}
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			parts = type.startsWith("multipart/") ? multipart(body, type) : null;
			json = body.length > 0 && type.split(";")[0].contains("json") ? JSON.readTree(body) : JSON.createObjectNode();
		}

		/** Whether the method and path match "METHOD a/b/*", where * stands for any one segment. */
		boolean is(String pattern) {
			String[] p = pattern.split("[ /]");
			if (!p[0].equals(method) || p.length - 1 != path.size())
				return false;
			for (int i = 1; i < p.length; i++)
				if (!p[i].equals("*") && !p[i].equals(path.get(i - 1)))
					return false;
			return true;
		}

		String seg(int i) { return path.get(i); }

		String q(String name) { return query.get(name); }

		int num(String name, int otherwise) {
			try {
				return Integer.parseInt(q(name));
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}

		/** A field of the JSON body, null when absent or null. */
		String text(String name) {
			JsonNode n = json.get(name);
			return n == null || n.isNull() ? null : n.asText();
		}

		boolean delete() { return "delete".equals(text("method")); }

		String token() {
			if (q("accessToken") != null)
				return q("accessToken");
			if (parts != null && parts.containsKey("accessToken"))
				return new String(parts.get("accessToken"), StandardCharsets.ISO_8859_1);
			return text("accessToken");
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = HttpURLConnection.HTTP_OK;
		Object out;
		try {
			Req r = new Req(ex);
			synchronized (this) {
				out = route(r);
			}
		} catch (Fail f) {
			status = f.status;
			out = envelope(false, f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			status = HttpURLConnection.HTTP_INTERNAL_ERROR;
			out = envelope(false, "An internal error occurred");
		}
		Raw raw = out instanceof Raw x ? x : new Raw(status, "application/json;charset=UTF-8", JSON.writeValueAsBytes(out));
		ex.getResponseHeaders().set("Content-Type", raw.type());
		ex.sendResponseHeaders(raw.status(), raw.body().length == 0 ? -1 : raw.body().length);
		ex.getResponseBody().write(raw.body());
		ex.close();
	}

	private static Map<String, Object> envelope(boolean success, String error) {
		Map<String, Object> response = new LinkedHashMap<>();
		response.put("success", success);
		response.put("error", error);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("response", response);
		return m;
	}

	private static Map<String, Object> ok(Object data) {
		Map<String, Object> m = envelope(true, null);
		if (data != null)
			m.put("data", data);
		return m;
	}

	/** Hands the user's pending prompts (invite, record, newsletter) on once, inside "response". */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> withMessages(Map<String, Object> m, User u) {
		if (u.messages != null)
			((Map<String, Object>) m.get("response")).put("messages", u.messages);
		u.messages = null;
		return m;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private Object route(Req r) throws IOException {
		if (!r.path.isEmpty() && r.seg(0).equals("v1")) {
			r.path.remove(0);
			return api(r);
		}
		if (r.is("GET tracks.json"))
			return soundCloud(r.q("q"));
		if (r.is("GET tracks/*/stream") && find(catalogue.get("tracks"), "id", r.seg(1)) != null)
			return new Raw(HttpURLConnection.HTTP_OK, "audio/wav", tone(r.seg(1)));
		if (r.is("GET search"))
			return iTunes(r.q("term"));
		if (r.is("GET feeds/*"))
			return rss(find(catalogue.get("podcasts"), "feedUrl", root + "/feeds/" + r.seg(1)));
		if (r.is("GET audio/*") && catalogue.findValuesAsText("url").contains(root + "/audio/" + r.seg(1)))
			return new Raw(HttpURLConnection.HTTP_OK, "audio/wav", tone(r.seg(1)));
		if (r.is("GET art/*"))
			return new Raw(HttpURLConnection.HTTP_OK, "image/png", art(r.seg(1)));
		if (r.is("GET s/*"))
			return ok(List.of(post(post(r.seg(1)), null)));
		throw new Fail(HttpURLConnection.HTTP_NOT_FOUND, "Not found");
	}

	private Object api(Req r) throws IOException {
		if (r.is("POST auth/register"))
			return register(r);
		if (r.is("POST auth/login"))
			return login(r);
		if (r.is("POST auth/forgot/send")) {
			String who = r.text("email") != null ? r.text("email") : r.text("username");
			if (who == null || (users.get(who.toLowerCase()) == null && byEmail(who) == null))
				throw new Fail("Email not found");
			return ok(null);
		}
		if (r.is("GET sounds/*") || r.is("GET pictures/*"))
			return file(r.seg(0) + "/" + r.seg(1));
		User me = me(r);
		if (r.is("POST auth/logout")) {
			tokens.remove(r.token());
			return ok(null);
		}
		if (r.is("POST auth/password"))
			return changePassword(r, me);
		if (r.is("POST sounds"))
			return uploadSound(r, me);
		if (r.is("POST posts"))
			return ok(post(newPost(r, me, null), me));
		if (r.is("GET posts"))
			return ok(posts(page(visible(p -> p.user == me || me.following.contains(p.user)), r, false), me));
		if (r.is("GET posts/highlights"))
			return ok(map("posts", posts(page(visible(p -> p.replyTo == null && p.repostOf == null), r, false), me)));
		if (r.is("GET users"))
			return ok(users(users.values().stream().filter(u -> u != me && !me.following.contains(u) && !me.hidden.contains(u))
					.sorted(Comparator.comparingInt((User u) -> -numPosts(u)).thenComparing(u -> u.name)).limit(20).toList(), me));
		if (r.is("GET users/search")) {
			String q = r.q("q") == null ? "" : r.q("q").toLowerCase();
			return ok(users(users.values().stream().filter(u -> u != me && (u.name + " " + u.info.get("firstName") + " " + u.info.get("lastName"))
					.toLowerCase().contains(q)).toList(), me));
		}
		if (r.is("POST users/pn")) {
			if (r.text("token") != null && !me.push.contains(r.text("token")))
				me.push.add(r.text("token"));
			return ok(null);
		}
		if (r.is("POST users/social/getusers"))
			return withMessages(ok(social(r, me)), me);
		if (r.is("POST users/*"))
			return r.parts != null ? uploadPicture(r, me) : updateProfile(r, me);
		if (r.is("POST users/*/follow"))
			return follow(me, named(r.seg(1)), !r.delete());
		if (r.is("GET users/*/followers"))
			return ok(users(reversed(named(r.seg(1)).followers), me));
		if (r.is("GET users/*/following"))
			return ok(users(reversed(named(r.seg(1)).following), me));
		if (r.is("POST users/*/hide")) {
			me.hidden.add(named(r.seg(1)));
			return ok(null);
		}
		if (r.is("GET users/*/posts")) {
			User u = named(r.seg(1));
			return ok(map("user", user(u, me), "posts", posts(page(visible(p -> p.user == u), r, false), me)));
		}
		if (r.is("GET users/*/posts/*"))
			return ok(List.of(post(post(r.seg(3)), me)));
		if (r.path.size() == 5 && r.seg(0).equals("users") && r.seg(2).equals("posts"))
			return postAction(r, me, post(r.seg(3)), r.method + " " + r.seg(4));
		if (r.is("GET tags/search"))
			return ok(tags(r.q("q")));
		if (r.is("GET tags/*/posts")) {
			String tag = r.seg(1).replaceFirst("^#", "").toLowerCase();
			return ok(map("posts", posts(page(visible(p -> p.tags.contains(tag)), r, false), me)));
		}
		if (r.is("GET notifications"))
			return ok(map("notifications", page(notes.stream().filter(n -> n.to() == me && (n.post() == null || shown(n.post())))
					.sorted(Comparator.comparingInt(Note::id).reversed()).toList(), Note::id, r, false).stream().map(this::note).toList()));
		if (r.is("GET notifications/alerts")) {
			Map<String, Object> alerts = new LinkedHashMap<>();
			for (String type : ALERTS)
				alerts.put(type, notes.stream().filter(n -> n.to() == me && n.id() > me.alertsSeen && n.type().equalsIgnoreCase(type)).count());
			return ok(map("alerts", alerts));
		}
		if (r.is("POST notifications/alerts")) {
			if (r.delete())
				me.alertsSeen = seq;
			return ok(null);
		}
		if (r.is("GET settings"))
			return withMessages(ok(map("settings", me.settings.entrySet().stream()
					.map(e -> map("name", e.getKey(), "value", "" + e.getValue())).toList())), me);
		if (r.is("POST settings")) {
			Map<String, Object> changes = new LinkedHashMap<>();
			for (String key : SETTINGS) {
				JsonNode v = r.json.get(key);
				if (v != null && !v.isNull())
					me.settings.put(key, v.asBoolean() || v.asInt() != 0 ? 1 : 0);
				changes.put(key, me.settings.get(key) != 0);
			}
			return withMessages(ok(map("setting_changes", changes)), me);
		}
		if (r.is("POST feedback")) {
			ObjectNode f = ((ObjectNode) r.json).deepCopy();
			f.remove("accessToken");
			lastFeedback = f.put("username", me.name);
			return withMessages(ok(null), me);
		}
		throw new Fail(HttpURLConnection.HTTP_NOT_FOUND, "Not found");
	}

	// ---- accounts ----

	private User me(Req r) {
		User u = r.token() == null ? null : tokens.get(r.token());
		if (u == null)
			throw new Fail("Not logged in");
		return u;
	}

	private User named(String name) {
		User u = users.get(name.toLowerCase());
		if (u == null)
			throw new Fail("User not found");
		return u;
	}

	private User byEmail(String email) {
		return users.values().stream().filter(u -> u.info.get("email").equalsIgnoreCase(email)).findFirst().orElse(null);
	}

	private String newToken(User u) {
		byte[] b = new byte[24];
		random.nextBytes(b);
		String t = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
		tokens.put(t, u);
		return t;
	}

	private void setPassword(User u, String password) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		u.salt = Base64.getEncoder().encodeToString(b);
		u.hash = hash(u.salt, password);
	}

	private static String hash(String salt, String password) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
					.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void checkPassword(String password) {
		if (password == null || password.length() < 6)
			throw new Fail(HttpURLConnection.HTTP_BAD_REQUEST, "The password needs at least 6 characters");
	}

	private Object register(Req r) {
		String name = r.text("username"), email = r.text("email"), password = r.text("password");
		if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{2,14}") || RESERVED.contains(name.toLowerCase()))
			throw new Fail(HttpURLConnection.HTTP_BAD_REQUEST, "The username is not valid");
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw new Fail(HttpURLConnection.HTTP_BAD_REQUEST, "The email is not valid");
		checkPassword(password);
		if (users.containsKey(name.toLowerCase()))
			throw new Fail(HttpURLConnection.HTTP_BAD_REQUEST, "The username is already taken");
		if (byEmail(email) != null)
			throw new Fail(HttpURLConnection.HTTP_BAD_REQUEST, "The email is already registered");
		User u = new User();
		u.name = name;
		for (String key : PROFILE)
			u.info.put(key, "");
		u.info.put("email", email);
		u.info.put("postsLanguage", "en");
		setPassword(u, password);
		for (String key : SETTINGS)
			u.settings.put(key, key.equals("email_newsletter") ? 0 : 1);
		u.messages = map("showInvite", true, "showRecord", true, "showConfirmNewsletter", true);
		users.put(name.toLowerCase(), u);
		return ok(map("accessToken", newToken(u), "user", user(u, u)));
	}

	private Object login(Req r) {
		String name = r.text("username") != null ? r.text("username") : r.text("email");
		User u = name == null ? null : users.containsKey(name.toLowerCase()) ? users.get(name.toLowerCase()) : byEmail(name);
		if (u == null || r.text("password") == null || !u.hash.equals(hash(u.salt, r.text("password"))))
			throw new Fail(HttpURLConnection.HTTP_UNAUTHORIZED, "Incorrect username or password");
		return ok(map("accessToken", newToken(u), "user", user(u, u)));
	}

	private Object changePassword(Req r, User me) {
		if (r.text("oldPassword") == null || !me.hash.equals(hash(me.salt, r.text("oldPassword"))))
			throw new Fail(HttpURLConnection.HTTP_BAD_REQUEST, "The current password is not correct");
		checkPassword(r.text("newPassword"));
		setPassword(me, r.text("newPassword"));
		tokens.values().removeIf(u -> u == me);
		return ok(map("accessToken", newToken(me)));
	}

	private void own(Req r, User me) {
		if (!me.name.equalsIgnoreCase(r.seg(1)))
			throw new Fail("Not allowed");
	}

	private Object updateProfile(Req r, User me) {
		own(r, me);
		String email = r.text("email");
		if (email != null && byEmail(email) != null && byEmail(email) != me)
			throw new Fail("The email is already registered");
		for (String key : PROFILE)
			if (r.text(key) != null)
				me.info.put(key, r.text(key));
		return ok(null);
	}

	private Object uploadPicture(Req r, User me) {
		own(r, me);
		if (!r.parts.containsKey("picture"))
			throw new Fail("No picture");
		for (String part : new String[] {"picture", "pictureBack"})
			if (r.parts.containsKey(part)) {
				String key = "pictures/" + me.name + "-" + (++seq) + ".jpg";
				files.put(key, r.parts.get(part));
				me.info.put(part.equals("picture") ? "imageUrl" : "imageBackUrl", baseUrl() + "/" + key);
			}
		return ok(null);
	}

	private Object file(String key) {
		byte[] b = files.get(key);
		if (b == null)
			throw new Fail(HttpURLConnection.HTTP_NOT_FOUND, "Not found");
		return new Raw(HttpURLConnection.HTTP_OK, key.startsWith("sounds/") ? "audio/mp4" : "image/jpeg", b);
	}

	private Map<String, Object> user(User u, User viewer) {
		Map<String, Object> m = map("username", u.name);
		m.putAll(u.info);
		if (u != viewer)
			m.remove("email");
		m.put("imageUrl", u.info.get("imageUrl"));
		m.put("imageBackUrl", u.info.get("imageBackUrl"));
		m.put("numPosts", numPosts(u));
		m.put("numFollowers", u.followers.size());
		m.put("numFollowing", u.following.size());
		m.put("youFollow", viewer != null && viewer.following.contains(u));
		return m;
	}

	private List<Map<String, Object>> users(List<User> list, User viewer) {
		return list.stream().map(u -> user(u, viewer)).toList();
	}

	private static List<User> reversed(Set<User> set) {
		List<User> list = new ArrayList<>(set);
		java.util.Collections.reverse(list);
		return list;
	}

	private int numPosts(User u) {
		return (int) posts.values().stream().filter(p -> p.user == u && shown(p)).count();
	}

	private Object follow(User me, User other, boolean follow) {
		if (!follow) {
			me.following.remove(other);
			other.followers.remove(me);
		} else if (other == me) {
			throw new Fail("You can't follow yourself");
		} else if (me.following.add(other)) {
			other.followers.add(me);
			notify(other, "follower", me, null);
		}
		return ok(null);
	}

	private List<Map<String, Object>> social(Req r, User me) {
		String network = r.text("socialNetwork");
		List<Map<String, Object>> found = new ArrayList<>();
		JsonNode ids = r.json.get("socialNetworkIds");
		if (ids != null)
			for (JsonNode id : ids)
				for (User u : users.values())
					if (u != me && id.asText().equalsIgnoreCase(u.social.get(network))) {
						Map<String, Object> m = user(u, me);
						m.put("socialNetworkId", id.asText());
						found.add(m);
					}
		return found;
	}

	// ---- posts ----

	private Object uploadSound(Req r, User me) {
		byte[] sound = r.parts == null ? null : r.parts.get("sound");
		if (sound == null || sound.length == 0)
			throw new Fail("No sound");
		byte[] b = new byte[12];
		random.nextBytes(b);
		String id = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
		files.put("sounds/" + id + ".m4a", sound);
		soundOwners.put(id, me);
		return ok(map("soundId", id));
	}

	private Post newPost(Req r, User me, Post replyTo) {
		String sound = r.text("soundId");
		if (sound == null || soundOwners.get(sound) != me)
			throw new Fail("Sound not found");
		Post p = add(me);
		p.text = r.text("description") == null ? "" : r.text("description");
		p.sound = baseUrl() + "/sounds/" + sound + ".m4a";
		p.duration = duration(files.get("sounds/" + sound + ".m4a"));
		p.replyTo = replyTo;
		String type = r.text("attachType");
		if (type != null && !type.isEmpty()) {
			String d = String.valueOf(r.text("attachDuration"));
			p.attach = map("type", type.toLowerCase(), "id", r.text("attachId"), "title", r.text("attachTitle"),
					"artist", r.text("attachArtist"), "streamUrl", r.text("attachStreamUrl"), "imageUrl", r.text("attachImageUrl"),
					"duration", millis(d), "durationStr", d.matches("\\d+|null") ? null : d, "refUrl", r.text("attachRefUrl"));
		}
		Matcher m = TAG.matcher(p.text);
		while (m.find())
			p.tags.add(m.group(1).toLowerCase());
		m = MENTION.matcher(p.text);
		while (m.find())
			if (users.containsKey(m.group(1).toLowerCase()))
				notify(users.get(m.group(1).toLowerCase()), "mention", me, p);
		if (replyTo != null)
			notify(replyTo.user, "replied", me, p);
		return p;
	}

	private Post add(User me) {
		Post p = new Post();
		p.id = ++seq;
		p.user = me;
		p.time = System.currentTimeMillis() / 1000;
		posts.put(p.id, p);
		return p;
	}

	/** "215000" (ms), "1:02:03" or "12:30" as milliseconds; 0 otherwise. */
	private static int millis(String d) {
		if (d.matches("\\d+"))
			return Integer.parseInt(d);
		if (!d.matches("\\d+(:\\d+){1,2}"))
			return 0;
		int s = 0;
		for (String part : d.split(":"))
			s = s * 60 + Integer.parseInt(part);
		return s * 1000;
	}

	/** The length of an MP4/M4A sound from its movie header, in milliseconds; 0 if it has none. */
	private static int duration(byte[] b) {
		for (int i = 0; i + 36 < b.length; i++)
			if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
				ByteBuffer bb = ByteBuffer.wrap(b, i + 4, b.length - i - 4);
				boolean v1 = bb.getInt() >>> 24 == 1;
				bb.position(bb.position() + (v1 ? 16 : 8));
				long scale = bb.getInt() & 0xffffffffL, d = v1 ? bb.getLong() : bb.getInt() & 0xffffffffL;
				return scale == 0 ? 0 : (int) (d * 1000 / scale);
			}
		return 0;
	}

	private Post post(String id) {
		Post p = id.matches("\\d{1,9}") ? posts.get(Integer.parseInt(id)) : null;
		if (p == null || !shown(p))
			throw new Fail("Post not found");
		return p;
	}

	/** A post still shown: not deleted, and not a repost of a deleted post. */
	private static boolean shown(Post p) {
		return !p.deleted && (p.repostOf == null || !p.repostOf.deleted);
	}

	private List<Post> visible(java.util.function.Predicate<Post> filter) {
		return posts.values().stream().filter(p -> shown(p) && filter.test(p))
				.sorted(Comparator.comparingInt((Post p) -> p.id).reversed()).toList();
	}

	private List<Post> page(List<Post> newestFirst, Req r, boolean fromOldest) {
		return page(newestFirst, p -> p.id, r, fromOldest);
	}

	/**
	 * One page of a list held newest first, by the itemOrderId cursor: without a cursor the newest page
	 * (or the oldest, fromOldest), with newer=true the items just above the cursor, else those below it.
	 * The page stays newest first; limit (default 10) sets its size.
	 */
	private static <T> List<T> page(List<T> items, ToIntFunction<T> id, Req r, boolean fromOldest) {
		int cursor = r.num("itemOrderId", 0), limit = Math.max(1, r.num("limit", PAGE));
		if (cursor > 0 ? "true".equals(r.q("newer")) : fromOldest) {
			List<T> above = items.stream().filter(x -> id.applyAsInt(x) > cursor).toList();
			return above.subList(Math.max(0, above.size() - limit), above.size());
		}
		return items.stream().filter(x -> cursor <= 0 || id.applyAsInt(x) < cursor).limit(limit).toList();
	}

	private Object postAction(Req r, User me, Post p, String action) {
		Post target = p.repostOf != null ? p.repostOf : p;
		switch (action) {
			case "POST like" -> {
				if (r.delete())
					target.likes.remove(me);
				else if (target.likes.add(me))
					notify(target.user, "like", me, target);
			}
			case "GET like" -> { return ok(users(new ArrayList<>(target.likes), me)); }
			case "POST report" -> reports.add(map("username", me.name, "postId", "" + target.id,
					"comment", r.text("comment"), "type", r.text("type")));
			case "POST delete" -> {
				if (p.user != me)
					throw new Fail("Not allowed");
				p.deleted = true;
			}
			case "POST repost" -> {
				Post repost = add(me);
				repost.repostOf = target;
				notify(target.user, "reposted", me, target);
				return ok(post(repost, me));
			}
			case "POST reply" -> { return ok(post(newPost(r, me, target), me)); }
			case "POST play" -> target.plays++;
			case "GET conversation" -> {
				List<Post> thread = new ArrayList<>(List.of(target));
				for (int i = 0; i < thread.size(); i++) {
					Post parent = thread.get(i);
					thread.addAll(visible(x -> x.replyTo == parent));
				}
				thread.sort(Comparator.comparingInt((Post x) -> x.id).reversed());
				return ok(posts(page(thread, r, "true".equals(r.q("reverse"))), me));
			}
			default -> throw new Fail(HttpURLConnection.HTTP_NOT_FOUND, "Not found");
		}
		return ok(null);
	}

	private Map<String, Object> base(Post p) {
		Post src = p.repostOf != null ? p.repostOf : p;
		return map("postId", "" + p.id, "username", p.user.name, "firstName", p.user.info.get("firstName"),
				"lastName", p.user.info.get("lastName"), "imageUrl", p.user.info.get("imageUrl"),
				"imageBackUrl", p.user.info.get("imageBackUrl"), "verified", false, "description", src.text,
				"soundUrl", src.sound, "waveForm", null, "timeStamp", p.time, "itemOrderId", p.id,
				"duration", src.duration, "attach", src.attach);
	}

	private Map<String, Object> post(Post p, User viewer) {
		Post src = p.repostOf != null ? p.repostOf : p;
		Map<String, Object> m = base(p);
		m.put("replyTo", src.replyTo == null ? null : base(src.replyTo));
		m.put("repostOf", p.repostOf == null ? null : base(p.repostOf));
		m.put("shortUrl", root + "/s/" + p.id);
		m.put("numLikes", src.likes.size());
		m.put("numPlays", src.plays);
		m.put("numReplies", visible(x -> x.replyTo == src).size());
		m.put("youLike", src.likes.contains(viewer));
		m.put("showPlays", true);
		m.put("showLikes", true);
		return m;
	}

	private List<Map<String, Object>> posts(List<Post> list, User viewer) {
		return list.stream().map(p -> post(p, viewer)).toList();
	}

	// ---- tags and notifications ----

	/** Tags with their number of shown posts, most used first; those containing q, or all (trending). */
	private List<Map<String, Object>> tags(String q) {
		String part = q == null ? "" : q.replaceFirst("^#", "").toLowerCase();
		Map<String, Integer> count = new HashMap<>();
		for (Post p : visible(p -> true))
			for (String t : p.tags)
				count.merge(t, 1, Integer::sum);
		return count.entrySet().stream().filter(e -> e.getKey().contains(part))
				.sorted(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
				.limit(20).map(e -> map("tag", e.getKey(), "numPosts", e.getValue())).toList();
	}

	private void notify(User to, String type, User from, Post post) {
		if (to != from)
			notes.add(new Note(++seq, to, type, from, post, System.currentTimeMillis() / 1000));
	}

	private Map<String, Object> note(Note n) {
		return map("type", n.type(), "timeStamp", n.time(), "itemOrderId", n.id(), "user", user(n.from(), n.to()),
				"post", n.post() == null ? null : map("postId", "" + n.post().id, "username", n.post().user.name,
						"description", n.post().text));
	}

	// ---- SoundCloud, iTunes, RSS ----

	private static JsonNode find(JsonNode list, String key, String value) {
		for (JsonNode n : list)
			if (n.path(key).asText().equals(value))
				return n;
		return null;
	}

	/** Whether every word of q is in the text (any case). */
	private static boolean matches(String text, String q) {
		for (String word : (q == null ? "" : q).toLowerCase().split("\\s+"))
			if (!text.toLowerCase().contains(word))
				return false;
		return true;
	}

	private List<JsonNode> soundCloud(String q) {
		List<JsonNode> found = new ArrayList<>();
		for (JsonNode t : catalogue.get("tracks"))
			if (matches(t.path("title").asText() + " " + t.path("description").asText() + " " + t.path("user").path("username").asText(), q))
				found.add(t);
		return found;
	}

	/**
	 * Only term is read, and every catalogue podcast whose name, artist and genre contain all of
	 * its words is returned with no cap. The iTunes Search API also applies limit (50 results by
	 * default), media and entity.
	 */
	private Map<String, Object> iTunes(String term) {
		List<JsonNode> results = new ArrayList<>();
		for (JsonNode p : catalogue.get("podcasts"))
			if (matches(p.path("collectionName").asText() + " " + p.path("artistName").asText() + " " + p.path("primaryGenreName").asText(), term)) {
				ObjectNode album = p.deepCopy();
				album.remove("episodes");
				album.put("wrapperType", "track").put("kind", "podcast").put("trackCount", p.get("episodes").size());
				results.add(album);
			}
		return map("resultCount", results.size(), "results", results);
	}

	private static Raw rss(JsonNode podcast) {
		if (podcast == null)
			throw new Fail(HttpURLConnection.HTTP_NOT_FOUND, "Not found");
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" "
				+ "xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\" xmlns:media=\"http://search.yahoo.com/mrss/\">\n<channel>\n");
		x.append(tag("title", podcast.path("collectionName"))).append(tag("itunes:author", podcast.path("artistName")));
		for (JsonNode e : podcast.get("episodes"))
			x.append("<item>\n").append(tag("title", e.path("title"))).append(tag("description", e.path("description")))
					.append(tag("link", e.path("url"))).append(tag("pubDate", e.path("pubDate")))
					.append(tag("itunes:duration", e.path("duration")))
					.append("<enclosure url=\"").append(xml(e.path("url").asText())).append("\" type=\"audio/wav\"/>\n</item>\n");
		return new Raw(HttpURLConnection.HTTP_OK, "application/rss+xml;charset=UTF-8", x.append("</channel>\n</rss>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String tag(String name, JsonNode text) {
		return "<" + name + ">" + xml(text.asText()) + "</" + name + ">\n";
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Two seconds of a sine tone (8 kHz, 16-bit mono WAV) whose pitch follows the name. */
	private static byte[] tone(String name) {
		int rate = 8000, n = rate * 2;
		double f = 220 + Math.floorMod(name.hashCode(), 440);
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n);
		for (int i = 0; i < n; i++)
			b.putShort((short) (8000 * Math.sin(2 * Math.PI * f * i / rate)));
		return b.array();
	}

	/** A plain 100x100 PNG in one colour chosen by the name. */
	private static byte[] art(String name) throws IOException {
		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[100 * 100];
		Arrays.fill(px, java.awt.Color.HSBtoRGB(Math.floorMod(name.hashCode(), 360) / 360f, 0.5f, 0.8f));
		img.setRGB(0, 0, 100, 100, px, 0, 100);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- multipart/form-data ----

	private static Map<String, byte[]> multipart(byte[] body, String type) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		Map<String, byte[]> parts = new HashMap<>();
		if (!b.find())
			return parts;
		byte[] sep = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");
		for (int i = indexOf(body, sep, 0); i >= 0; ) {
			int head = i + sep.length, start = indexOf(body, "\r\n\r\n".getBytes(), head), next = start < 0 ? -1 : indexOf(body, sep, start);
			if (next < 0)
				break;
			Matcher m = name.matcher(new String(body, head, start - head, StandardCharsets.ISO_8859_1));
			if (m.find())
				parts.put(m.group(1), Arrays.copyOfRange(body, start + 4, next - 2));
			i = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
