package jp.co.mirifen.systems.healthcare.stubs;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpcHandler;

/**
 * Stands in for the blog server that BlogUtil posts to over XML-RPC (the MetaWeblog and Blogger
 * methods metaWeblog.newPost, metaWeblog.editPost and blogger.deletePost). Built on xmlrpc 2.0.1's
 * WebServer on 127.0.0.1; it keeps the posts in memory. A post it doesn't hold is answered with a
 * plain (non-fault) reply holding "invalid entry id '<id>'", as BlogUtil expects.
 */
public class BlogStandIn implements XmlRpcHandler {

	/** A post as the blog holds it. */
	public static class Post {
		public final String id;
		public final String title;
		public final String description;

		Post(String id, Hashtable<?, ?> struct) {
			this.id = id;
			this.title = (String) struct.get("title");
			this.description = (String) struct.get("description");
		}
	}

	private static class Server extends WebServer {
		Server() throws Exception {
			super(0, InetAddress.getByName("127.0.0.1"));
		}

		int port() {
			return serverSocket.getLocalPort();
		}
	}

	private final Map<String, Post> posts = new LinkedHashMap<String, Post>();
	private int lastId;
	private final Server server;

	public BlogStandIn() throws Exception {
		server = new Server();
		server.addHandler("metaWeblog", this);
		server.addHandler("blogger", this);
		server.start();
	}

	/** The address to store as the blog URL. */
	public String url() {
		return "http://127.0.0.1:" + server.port() + "/xmlrpc";
	}

	/** The posts it holds, oldest first. */
	public synchronized List<Post> posts() {
		return new ArrayList<Post>(posts.values());
	}

	public void stop() {
		server.shutdown();
	}

	@Override
	public synchronized Object execute(String method, Vector params) throws Exception {
		if (method.equals("metaWeblog.newPost")) {
			String id = String.valueOf(++lastId);
			posts.put(id, new Post(id, (Hashtable<?, ?>) params.get(3)));
			return id;
		}
		boolean delete = method.equals("blogger.deletePost");
		if (!delete && !method.equals("metaWeblog.editPost")) {
			throw new Exception("unknown method " + method);
		}
		String id = String.valueOf(params.get(delete ? 1 : 0));
		if (!posts.containsKey(id)) {
			return "Invalid entry id '" + id + "'";
		}
		if (delete) {
			posts.remove(id);
		} else {
			posts.put(id, new Post(id, (Hashtable<?, ?>) params.get(3)));
		}
		return Boolean.TRUE;
	}
}
