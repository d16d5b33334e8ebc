/*
 * Stand-in for the operator's platform server, which cannot be had. It speaks the protocol the
 * client speaks (POST of UTF-8 XML in the <InterWBSC> envelope to /service/*.do) and serves the
 * files its replies name under /files/, with Range. Its data is the plain file platform.xml;
 * every answer is computed from that data, the request and what users did since the start.
 * Ordering goes through the operator's billing, which this stand-in does not have: it answers
 * unpaid, so an order is refused.
 *
 * Start: java -cp target/classes platform.PlatformServer [port] [data file] [files folder]
 */
package platform;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PlatformServer {
	/** The operator's billing: says whether a user may be charged for a product. */
	public interface Billing {
		boolean charge(String msisdn, String productId);
	}

	/** What this stand-in has in place of the operator's billing: every charge is refused. */
	public static final Billing UNPAID = new Billing() {
		public boolean charge(String msisdn, String productId) {
			return false;
		}
	};

	/** Result codes the client knows (its table of Ret texts). */
	static final String OK = "0", VISITOR = "1005", NO_USER = "301001", IN_ARREARS = "301011",
			ALREADY_ORDERED = "303028", NOT_ORDERED = "303029", NO_PRODUCT = "303025", NO_CONTENT = "302003",
			CONTENT_EXISTS = "302001", FAVORITES_FULL = "302020", BAD_PARAMETER = "200002";

	public Billing billing = UNPAID;
	/** Milliseconds between this machine's clock and the platform's; programme states follow it. */
	public long clockOffset = 0;

	final Map<String, User> users = new HashMap<String, User>();
	final Map<String, User> sessions = new HashMap<String, User>();
	final Map<String, Element> contents = new LinkedHashMap<String, Element>();
	final Map<String, Element> products = new LinkedHashMap<String, Element>();
	/** Every recommendation sent: the sender, the content, the words, the friend's number. */
	public final List<String[]> recommendations = new ArrayList<String[]>();
	final Element platform;
	final File files;
	private HttpServer http;
	private int sessionCount = 0;

	static class User {
		String msisdn, nick, level, desc;
		int status;
		final List<String> orders = new ArrayList<String>();
		final List<String> favorites = new ArrayList<String>();
		final List<String> bookings = new ArrayList<String>();
	}

	public PlatformServer(File data, File files) throws Exception {
		this.files = files;
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data);
		platform = doc.getDocumentElement();
		for (Element e : children(platform, "user")) {
			User user = new User();
			user.msisdn = e.getAttribute("msisdn");
			user.status = Integer.parseInt(attr(e, "status", "0"));
			user.nick = e.getAttribute("nick");
			user.level = attr(e, "level", "1");
			user.desc = e.getAttribute("desc");
			for (Element f : children(e, "favorite")) {
				user.favorites.add(f.getAttribute("id"));
			}
			for (Element o : children(e, "order")) {
				user.orders.add(o.getAttribute("id"));
			}
			users.put(user.msisdn, user);
		}
		for (Element e : children(platform, "product")) {
			products.put(e.getAttribute("id"), e);
		}
		index(platform);
	}

	private void index(Element parent) {
		for (Element e : children(parent, null)) {
			if (!e.getAttribute("id").isEmpty() && nodeType(e) >= 0) {
				contents.put(e.getAttribute("id"), e);
				index(e);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		File data = new File(args.length > 1 ? args[1] : "stubs/platform/platform.xml");
		File files = new File(args.length > 2 ? args[2] : "stubs/platform/files");
		PlatformServer server = new PlatformServer(data, files);
		server.start(port);
		System.out.println("platform server on 127.0.0.1:" + server.port());
	}

	/** Listens on 127.0.0.1; port 0 takes a free one. */
	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/service/", exchange -> answer(exchange, true));
		http.createContext("/files/", exchange -> answer(exchange, false));
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void answer(HttpExchange exchange, boolean service) throws IOException {
		try {
			if (service) {
				byte[] reply = service(exchange).getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply);
			} else {
				file(exchange);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	// ---------------------------------------------------------------- the calls

	private synchronized String service(HttpExchange exchange) throws Exception {
		String call = exchange.getRequestURI().getPath().substring("/service/".length());
		Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(exchange.getRequestBody()).getDocumentElement();
		Element body = child(request, "Body");
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
		Reply reply = new Reply(request);
		if (call.equals("login.do")) {
			login(exchange.getRequestHeaders().getFirst("x-up-calling-line-id"), reply, base);
			return reply.toString();
		}
		User user = sessions.get(text(request, "Session"));
		if (user == null) {
			reply.ret = NO_USER;
		} else if (call.equals("getuserinfo.do")) {
			reply.leaf("NickName", user.nick).leaf("Level", user.level).leaf("desc", user.desc);
		} else if (call.equals("updateuser.do")) {
			user.nick = text(body, "NickName");
			reply.leaf("Tips", "资料修改成功");
		} else if (call.equals("getepg.do")) {
			epg(body, reply, base);
		} else if (call.equals("querylivedetail.do")) {
			schedule(contents.get(text(body, "ChannelId")), reply);
		} else if (call.equals("queryother.do")) {
			details(contents.get(text(body, "CntId")), reply, base);
		} else if (call.equals("getplayurl.do")) {
			playUrl(user, body, reply, base);
		} else if (call.equals("search.do")) {
			search(body, reply);
		} else if (call.equals("getproduct.do")) {
			reply.body.append("<ProductList>");
			for (Element p : products.values()) {
				product(p, reply).leaf("Status", user.orders.contains(p.getAttribute("id")) ? "1" : "0");
				reply.body.append("</Product>");
			}
			reply.body.append("</ProductList>");
		} else if (call.equals("subscribe.do")) {
			subscribe(user, text(body, "PId"), text(body, "Action"), reply);
		} else if (call.equals("getfavorite.do")) {
			reply.body.append("<CntList>");
			for (String id : user.favorites) {
				Element e = contents.get(id);
				reply.body.append("<Cnt>");
				reply.leaf("Id", id).leaf("Icon", base + e.getAttribute("icon")).leaf("Name", e.getAttribute("name"))
						.leaf("Type", String.valueOf(favoriteType(e)));
				reply.body.append("</Cnt>");
			}
			reply.body.append("</CntList>");
		} else if (call.equals("updatefavorite.do")) {
			favorite(user, text(body, "Action"), text(body, "CntId"), reply);
		} else if (call.equals("booking.do")) {
			book(user, text(body, "CntId"), reply);
		} else if (call.equals("recommend.do")) {
			recommend(user, body, reply);
		} else if (call.equals("logout.do")) {
			sessions.remove(text(request, "Session"));
		} else {
			reply.ret = BAD_PARAMETER;
		}
		return reply.toString();
	}

	/** Users are known by the calling line id that the operator's gateway adds. */
	private void login(String msisdn, Reply reply, String base) {
		User user = users.get(msisdn);
		if (user == null) {
			user = new User();
			user.msisdn = msisdn;
			user.nick = "游客";
			user.level = "0";
			user.status = Integer.parseInt(VISITOR);
			users.put(msisdn, user);
		}
		reply.ret = String.valueOf(user.status);
		if (user.status != 0 && (user.status < 1005 || user.status > 1012)) {
			return;
		}
		reply.session = "S" + (++sessionCount);
		sessions.put(reply.session, user);
		reply.leaf("ServerTime", format("yyyy-MM-dd HH:mm:ss", now()));
		Element update = child(platform, "update");
		if (update != null) {
			// A url without a scheme names a file that this server serves.
			String url = update.getAttribute("url");
			reply.leaf("UpdateType", update.getAttribute("type")).leaf("UpdateUrl", url.isEmpty() || url.contains(":") ? url : base + url);
		}
		reply.body.append("<AfficheList>");
		for (Element a : children(platform, "affiche")) {
			reply.body.append("<Affiche>");
			reply.leaf("AfficheImgUrl", base + a.getAttribute("image")).leaf("Txt", a.getTextContent().trim());
			reply.body.append("</Affiche>");
		}
		reply.body.append("</AfficheList>");
	}

	private void epg(Element body, Reply reply, String base) {
		String id = text(body, "Id");
		Element parent = "0".equals(id) ? platform : contents.get(id);
		if (parent == null) {
			reply.ret = NO_CONTENT;
			return;
		}
		List<Element> nodes = new ArrayList<Element>();
		for (Element e : children(parent, null)) {
			if (nodeType(e) >= 0 && nodeType(e) <= 3) {
				nodes.add(e);
			}
		}
		int[] page = page(body, nodes.size());
		reply.leaf("PTotal", String.valueOf(page[1])).leaf("Page", String.valueOf(page[0]));
		reply.body.append("<NodeList>");
		for (int i = page[2]; i < page[3]; i++) {
			Element e = nodes.get(i);
			reply.body.append("<Node>");
			reply.leaf("NodeType", String.valueOf(nodeType(e))).leaf("FatherId", id).leaf("Id", e.getAttribute("id"))
					.leaf("Name", e.getAttribute("name")).leaf("Icon", base + e.getAttribute("icon"))
					.leaf("Desc", e.getAttribute("desc"));
			reply.body.append("</Node>");
		}
		reply.body.append("</NodeList>");
	}

	/** Page number, page count, first and end index of a list cut into the platform's pages. */
	private int[] page(Element body, int count) {
		int size = Integer.parseInt(attr(platform, "pageSize", "6"));
		String asked = text(body, "PSize");
		if (asked != null && Integer.parseInt(asked) > 0) {
			size = Integer.parseInt(asked);
		}
		int total = Math.max(1, (count + size - 1) / size);
		int page = Math.min(Math.max(1, Integer.parseInt(attr(body, "Page", "1"))), total);
		return new int[] { page, total, (page - 1) * size, Math.min(count, page * size) };
	}

	private void schedule(Element channel, Reply reply) {
		if (channel == null || nodeType(channel) != 3) {
			reply.ret = NO_CONTENT;
			return;
		}
		String day = format("yyyy-MM-dd", now());
		reply.body.append("<CntList>");
		for (Element p : children(channel, "prog")) {
			reply.body.append("<Cnt>");
			reply.leaf("Id", p.getAttribute("id")).leaf("Name", p.getAttribute("name")).leaf("Date", day)
					.leaf("STime", p.getAttribute("start")).leaf("ETime", p.getAttribute("end"))
					.leaf("Status", String.valueOf(status(p)));
			reply.body.append("</Cnt>");
		}
		reply.body.append("</CntList>");
	}

	/** 0 not yet on, 1 on now, 2 over, by the platform's clock. */
	int status(Element prog) {
		String time = format("HH:mm", now());
		if (time.compareTo(prog.getAttribute("start")) < 0) {
			return 0;
		}
		return time.compareTo(prog.getAttribute("end")) < 0 ? 1 : 2;
	}

	private void details(Element vod, Reply reply, String base) {
		if (vod == null || nodeType(vod) != 2) {
			reply.ret = NO_CONTENT;
			return;
		}
		reply.leaf("NeedDRMPack", "1").leaf("PublishArea", vod.getAttribute("area"))
				.leaf("PublishDate", vod.getAttribute("date")).leaf("Feature", vod.getAttribute("feature"))
				.leaf("Actors", vod.getAttribute("actors")).leaf("Director", vod.getAttribute("director"))
				.leaf("Description", vod.getAttribute("desc")).leaf("ClickNum", attr(vod, "clicks", "0"))
				.leaf("Picture", base + vod.getAttribute("poster"));
	}

	/**
	 * A programme, channel or VOD item plays when it needs no product or the user ordered one;
	 * otherwise the reply lists the products that open it.
	 */
	private void playUrl(User user, Element body, Reply reply, String base) {
		Element content = contents.get(text(body, "Id"));
		boolean download = "1".equals(text(body, "SvrType"));
		if (content == null || nodeType(content) < 2) {
			reply.ret = NO_CONTENT;
			reply.leaf("Tips", "该内容不存在");
			return;
		}
		Element owner = nodeType(content) == 4 ? (Element) content.getParentNode() : content;
		if (download && nodeType(content) != 2) {
			reply.leaf("Tips", "直播节目不能下载");
			return;
		}
		if (nodeType(content) == 4 && status(content) == 0) {
			reply.leaf("Tips", "该节目尚未开始播出");
			return;
		}
		String[] needed = owner.getAttribute("product").split(" ");
		boolean open = needed[0].isEmpty();
		for (String p : needed) {
			open |= user.orders.contains(p);
		}
		if (!open) {
			reply.leaf("Tips", "观看本节目需要订购产品");
			reply.body.append("<ProductList>");
			for (String p : needed) {
				product(products.get(p), reply).body.append("</Product>");
			}
			reply.body.append("</ProductList>");
			return;
		}
		String media = content.getAttribute("media").isEmpty() ? owner.getAttribute("media") : content.getAttribute("media");
		reply.leaf("PlayUrl", base + media);
	}

	private Reply product(Element p, Reply reply) {
		reply.body.append("<Product>");
		return reply.leaf("PId", p.getAttribute("id")).leaf("PName", p.getAttribute("name"))
				.leaf("ProductType", p.getAttribute("type")).leaf("Confirm", attr(p, "confirm", "0"))
				.leaf("ChargeDesc", p.getAttribute("charge")).leaf("DiscountDesc", p.getAttribute("discount"));
	}

	private void search(Element body, Reply reply) {
		String key = attr(body, "Key", "").trim();
		Element within = text(body, "CntId") == null ? platform : contents.get(text(body, "CntId"));
		List<Element> found = new ArrayList<Element>();
		if (within != null) {
			collect(within, key, found);
		}
		int[] page = page(body, found.size());
		reply.leaf("Count", String.valueOf(found.size())).leaf("PTotal", String.valueOf(page[1]))
				.leaf("Page", String.valueOf(page[0]));
		reply.body.append("<CntList>");
		for (int i = page[2]; i < page[3]; i++) {
			Element e = found.get(i);
			reply.body.append("<Cnt>");
			reply.leaf("Id", e.getAttribute("id")).leaf("Name", e.getAttribute("name"))
					.leaf("Type", nodeType(e) == 3 ? "1" : "2").leaf("Level", attr(e, "level", "1"));
			reply.body.append("</Cnt>");
		}
		reply.body.append("</CntList>");
	}

	/** VOD items and channels under parent whose name holds the key. */
	private void collect(Element parent, String key, List<Element> found) {
		for (Element e : children(parent, null)) {
			int type = nodeType(e);
			if ((type == 2 || type == 3) && e.getAttribute("name").contains(key)) {
				found.add(e);
			}
			if (type == 0 || type == 1) {
				collect(e, key, found);
			}
		}
	}

	private void subscribe(User user, String productId, String action, Reply reply) {
		if (!products.containsKey(productId)) {
			reply.ret = NO_PRODUCT;
		} else if ("2".equals(action)) {
			reply.ret = user.orders.remove(productId) ? OK : NOT_ORDERED;
			reply.leaf("Tips", OK.equals(reply.ret) ? "退订成功" : "您尚未订购该产品");
		} else if (user.orders.contains(productId)) {
			reply.ret = ALREADY_ORDERED;
		} else if (!billing.charge(user.msisdn, productId)) {
			reply.ret = IN_ARREARS;
			reply.leaf("Tips", "计费系统未能扣费，订购失败");
		} else {
			user.orders.add(productId);
			reply.leaf("Tips", "订购成功");
		}
	}

	private void favorite(User user, String action, String id, Reply reply) {
		Element content = contents.get(id);
		if (content == null || nodeType(content) < 1 || nodeType(content) > 3) {
			reply.ret = NO_CONTENT;
			reply.leaf("Tips", "该内容不能收藏");
		} else if ("2".equals(action)) {
			user.favorites.remove(id);
			reply.leaf("Tips", "已从收藏夹删除");
		} else if (user.favorites.contains(id)) {
			reply.ret = CONTENT_EXISTS;
			reply.leaf("Tips", "该节目已在收藏夹中");
		} else if (user.favorites.size() >= Integer.parseInt(attr(platform, "favoriteLimit", "20"))) {
			reply.ret = FAVORITES_FULL;
			reply.leaf("Tips", "收藏数量已满，添加失败");
		} else {
			user.favorites.add(id);
			reply.leaf("Tips", "收藏成功");
		}
	}

	/** Favourite types as the client reads them: 1 VOD, 3 channel, 2 programme list. */
	private static int favoriteType(Element e) {
		return nodeType(e) == 2 ? 1 : nodeType(e) == 3 ? 3 : 2;
	}

	private void book(User user, String id, Reply reply) {
		Element prog = contents.get(id);
		if (prog == null || nodeType(prog) != 4) {
			reply.ret = NO_CONTENT;
			reply.leaf("Tips", "该节目不存在");
		} else if (status(prog) != 0) {
			reply.leaf("Tips", "该节目已开始播出，不能预约");
		} else if (user.bookings.contains(id)) {
			reply.leaf("Tips", "您已预约过该节目");
		} else {
			user.bookings.add(id);
			reply.leaf("Tips", "预约成功，" + prog.getAttribute("name") + "开始前将短信提醒您");
		}
	}

	private void recommend(User user, Element body, Reply reply) {
		int sent = 0;
		for (Element f : children(body, "Friend")) {
			String number = f.getTextContent().trim();
			if (number.matches("[0-9]{5,15}")) {
				recommendations.add(new String[] { user.msisdn, text(body, "CntId"), text(body, "Words"), number });
				sent++;
			}
		}
		if (sent == 0) {
			reply.ret = BAD_PARAMETER;
			reply.leaf("Tips", "好友号码有误，推荐未发送");
		} else {
			reply.leaf("Tips", "推荐短信已发送给" + sent + "位好友");
		}
	}

	// ---------------------------------------------------------------- files

	/** GET of a file under the files folder, whole or from a "bytes=N-" range. */
	private void file(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/files/".length());
		File file = new File(files, name);
		if (name.contains("..") || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		long length = file.length();
		long from = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			from = Long.parseLong(range.substring(6, range.indexOf('-')));
			if (from >= length) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
		}
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		exchange.sendResponseHeaders(range == null ? 200 : 206, length - from);
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(from);
			byte[] buffer = new byte[8192];
			OutputStream out = exchange.getResponseBody();
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		}
	}

	// ---------------------------------------------------------------- helpers

	/** One reply: the envelope's head, echoing the request's, and the body built so far. */
	static class Reply {
		final StringBuilder body = new StringBuilder();
		String session, ret = OK;
		private final Element request;

		Reply(Element request) {
			this.request = request;
			session = text(request, "Session");
		}

		/** Adds an element; an empty value is left out, as the client's parsers need. */
		Reply leaf(String name, String value) {
			if (value != null && !value.isEmpty()) {
				body.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
			}
			return this;
		}

		public String toString() {
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><InterWBSC><Ver>" + text(request, "Ver") + "</Ver><Client>"
					+ text(request, "Client") + "</Client><Session>" + session + "</Session><TransId>"
					+ text(request, "TransId") + "</TransId><TestFlag>" + text(request, "TestFlag") + "</TestFlag><Ret>" + ret
					+ "</Ret><Body>" + body + "</Body></InterWBSC>";
		}
	}

	/** 0 directory, 1 programme list, 2 VOD item, 3 channel, 4 programme of a channel; -1 other. */
	static int nodeType(Element e) {
		return java.util.Arrays.asList("dir", "list", "vod", "channel", "prog").indexOf(e.getTagName());
	}

	long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	/** Platform time is China's. */
	static String format(String pattern, long time) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return format.format(new Date(time));
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName()))) {
				list.add((Element) n);
			}
		}
		return list;
	}

	static Element child(Element parent, String tag) {
		List<Element> list = children(parent, tag);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The text of a child element, or null when there is none. */
	static String text(Element parent, String tag) {
		Element e = child(parent, tag);
		return e == null ? null : e.getTextContent().trim();
	}

	/** An attribute, or else a child element's text, or else the default. */
	static String attr(Element e, String name, String otherwise) {
		String value = e.hasAttribute(name) ? e.getAttribute(name) : text(e, name);
		return value == null || value.isEmpty() ? otherwise : value;
	}
}
