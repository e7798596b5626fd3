package jp.co.mirifen.systems.healthcare.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for Google's sign-in (ClientLogin at {@code <base>/accounts/ClientLogin}) and the
 * Picasa Web Albums data API (feeds under {@code <base>/data/}) that PicasaUtil calls, on
 * 127.0.0.1 with com.sun.net.httpserver. It has one account (service lh2) with numbered albums,
 * lists them as an Atom feed in pages linked by rel=next, stores an uploaded photo and serves the
 * stored bytes back at the url of the entry's media:content. Point the app at it with the system
 * property healthcare.google.base = {@link #base()}.
 */
public class PhotoStandIn {

	private final String email;
	private final String password;
	private final String token = UUID.randomUUID().toString();
	private final int albums;
	private final int pageSize;
	private final List<byte[]> photos = new ArrayList<byte[]>();
	private final HttpServer server;

	/** One account; albums 1..albums, listed pageSize to a feed page. */
	public PhotoStandIn(String email, String password, int albums, int pageSize) throws IOException {
		this.email = email;
		this.password = password;
		this.albums = albums;
		this.pageSize = pageSize;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/accounts/ClientLogin", this::clientLogin);
		server.createContext("/data/", this::data);
		server.createContext("/photos/", this::photo);
		server.start();
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void clientLogin(HttpExchange ex) throws IOException {
		Map<String, String> form = params(new String(read(ex), "UTF-8"));
		if (email.equals(form.get("Email")) && password.equals(form.get("Passwd")) && "lh2".equals(form.get("service"))) {
			reply(ex, 200, "text/plain", "SID=" + token + "\nLSID=" + token + "\nAuth=" + token + "\n");
		} else {
			reply(ex, 403, "text/plain", "Error=BadAuthentication\n");
		}
	}

	private void data(HttpExchange ex) throws IOException {
		byte[] body = read(ex);
		String path = ex.getRequestURI().getPath();
		String feed = "/data/feed/api/user/default";
		if (!("GoogleLogin auth=" + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			reply(ex, 401, "text/plain", "Token invalid");
		} else if (ex.getRequestMethod().equals("GET") && path.equals(feed)) {
			// Only start-index is read from the query; the feed lists albums whatever kind is
			// asked for, unlike the real Picasa feed, which varies its entries by kind.
			String index = params(ex.getRequestURI().getRawQuery()).get("start-index");
			int start = index == null ? 1 : Integer.parseInt(index);
			StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><feed " + NS + ">");
			if (start + pageSize <= albums) {
				xml.append("<link rel='next' type='application/atom+xml' href='" + base() + feed
						+ "?kind=album&amp;start-index=" + (start + pageSize) + "'/>");
			}
			for (int id = start; id < start + pageSize && id <= albums; id++) {
				xml.append("<entry><id>" + base() + "/data/entry/api/user/default/albumid/" + id + "</id>"
						+ "<title>Album " + id + "</title><gphoto:id>" + id + "</gphoto:id></entry>");
			}
			reply(ex, 200, "application/atom+xml; charset=UTF-8", xml.append("</feed>").toString());
		} else if (ex.getRequestMethod().equals("POST") && path.matches(feed + "/albumid/\\d+")
				&& Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)) <= albums) {
			String url;
			synchronized (photos) {
				photos.add(body);
				url = base() + "/photos/" + photos.size() + "/" + ex.getRequestHeaders().getFirst("Slug");
			}
			reply(ex, 201, "application/atom+xml; charset=UTF-8", "<?xml version='1.0' encoding='UTF-8'?><entry " + NS + ">"
					+ "<title>" + ex.getRequestHeaders().getFirst("Slug") + "</title>"
					+ "<content type='image/jpeg' src='" + url + "'/>"
					+ "<media:group><media:content url='" + url + "' type='image/jpeg' medium='image'/></media:group></entry>");
		} else {
			reply(ex, 404, "text/plain", "Not found");
		}
	}

	private void photo(HttpExchange ex) throws IOException {
		String[] parts = ex.getRequestURI().getPath().split("/");
		int n = parts.length > 2 && parts[2].matches("\\d+") ? Integer.parseInt(parts[2]) : 0;
		synchronized (photos) {
			if (n < 1 || n > photos.size()) {
				reply(ex, 404, "text/plain", "Not found");
				return;
			}
			byte[] bytes = photos.get(n - 1);
			ex.getResponseHeaders().set("Content-Type", "image/jpeg");
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		}
	}

	private static final String NS = "xmlns='http://www.w3.org/2005/Atom'"
			+ " xmlns:gphoto='http://schemas.google.com/photos/2007' xmlns:media='http://search.yahoo.com/mrss/'";

	private static Map<String, String> params(String encoded) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			String[] kv = pair.split("=", 2);
			map.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return map;
	}

	private static byte[] read(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
