/*
 * Sends form posts and GETs over one HttpURLConnection at a time and reads the reply as text, with
 * an account-login helper that returns an auth token. A request runs as doPut or doGet, which open
 * the connection on demand, then getResponseCode, getHTML or getData, then close. close drops the
 * connection so the next request opens a fresh one with the current url. The auth token, and the
 * cookies from the last reply when useCookie is on, are added as headers each time a connection
 * opens. Methods that read conn need a request to have been started first.
 */
package jp.co.mirifen.systems.healthcare.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class GoogleHttpConnection {
    /**
     * Read only when a connection opens, so a change affects the next request, not the current
     * one.
     */
    public String url = null;
    public String cookie = null;
    public String authToken = null;
    private static final String ENCODING = "UTF-8";
    /**
     * The current connection; null before the first request and after close.
     */
    private HttpURLConnection conn = null;

    /**
     * When on, the Set-Cookie values from each reply replace cookie and are sent on the next
     * request.
     */
    public boolean useCookie = false;
    public boolean useAuthToken = true;
    public Map<String,String> cookiesMap = null;

    public GoogleHttpConnection(String url) {
        this.url = url;
    }

    public GoogleHttpConnection(String url, String authToken) {
        this.url = url;
        this.authToken = authToken;
    }

    /**
     * Posts the credentials as a form to the ClientLogin address and returns the Auth value from a
     * 200 reply. Any other status, a missing or empty Auth line, or an exception gives null.
     */
    public static String login(String account, String password, String service) {
        GoogleHttpConnection conn = null;
        String authToken = null;

        try {
            String address = "https://www.google.com/accounts/ClientLogin";
            conn = new GoogleHttpConnection(address);
            String content = "accountType=GOOGLE&Email=" + URLEncoder.encode(account) + "&Passwd=" + URLEncoder.encode(password) + "&service=" + service;
            conn.doPut(content);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String html = conn.getHTML();
                // The reply is lines of key=value, such as SID=..., LSID=... and Auth=....
                HashMap<String,String> hash = conn.getHashMap(html);
                String tmpStr = null;
                if (hash.containsKey("Auth")) {
                    tmpStr = hash.get("Auth");
                }
                if (tmpStr != null && tmpStr.length() > 0) {
                    authToken = tmpStr;
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            conn.close();
        }

        return authToken;
    }

    public HashMap<String,String> getHashMap(String urlEncodedData) {
        // Line ends of any style become LF. Each line is split at its first '=', so "Auth=a=b"
        // maps Auth to "a=b". A line with no '=' maps to null, and a repeated key keeps the last
        // value.
        String[] data = urlEncodedData.replace("\r\n", "\n").replace('\r', '\n').split("\n");
        HashMap<String,String> _params = new HashMap<String,String>();
        String tmp[];
        for (String aData : data) {
            tmp = aData.split("=", 2);
            String key = tmp[0];
            String val = null;
            if (tmp.length >= 2) {
                val = tmp[1];
            }
            _params.put(key, val);
        }
        return _params;
    }
    public HttpURLConnection openConnection(String url) throws IOException {
        this.url = url;
        return openConnection();
    }

    public HttpURLConnection openConnection() throws IOException {
        URL u = new URL(url);
        conn = (HttpURLConnection) u.openConnection();
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Redirects are not followed, so a 3xx reply reaches the caller as is.
        conn.setInstanceFollowRedirects(false);
        conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
        // Headers must be set before the request is sent, which is why they are added here at
        // opening.
        if (useAuthToken && authToken != null) {
            conn.setRequestProperty("Authorization", "GoogleLogin auth=" + authToken);
        }
        if (useCookie && cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        return conn;
    }

    /**
     * Cookies are rebuilt from this reply only; ones from earlier replies are not carried over.
     */
    public void setCookie() {
        cookiesMap = new HashMap<String,String>();
        putCookiesToMap(cookiesMap);
        cookie = cookiesMapToString(cookiesMap);
    }

    private String cookiesMapToString(Map<String,String> cookiesMap) {
        // Builds a Cookie header such as "SID=abc; flag; ", with a trailing separator, in HashMap
        // iteration order.
        StringBuffer cookie = new StringBuffer();

        for (String key : cookiesMap.keySet()) {
            String val = cookiesMap.get(key);
            if (val != null) {
                cookie.append(key + "=" + val + "; ");
            }
            else {
                cookie.append(key + "; ");
            }
        }
        return cookie.toString();
    }

    public void setRequestProperty(String key, String val) {
        conn.setRequestProperty(key, val);
    }

    public void doPut(String data) throws IOException {
        doPut(data, null);
    }

    /**
     * Sends a POST despite the name. Headers given here are set last, so they override the
     * defaults set above.
     */
    public void doPut(String data, KeyValue[] headers) throws IOException {
        if (conn == null) openConnection();

        conn.setRequestMethod("POST");
        conn.setDoOutput(true);

        // Overrides the Content-Type set at opening to add the charset.
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        // The length counts the UTF-8 bytes that are written, not the chars.
        conn.setRequestProperty("Content-Length", ""+data.getBytes(ENCODING).length);

        if (headers != null) {
            for (KeyValue keyValue : headers) {
                conn.setRequestProperty(keyValue.key, keyValue.value);
            }
        }

        // Writing the body sends the request; the getters read the reply later.
        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(), ENCODING);
        out.write(data);
        out.flush();
        out.close();

        // Reading the Set-Cookie header here waits for the reply.
        if (useCookie) {
            setCookie();
        }
    }

    public void doGet() throws IOException {
        if (conn == null) openConnection();
        conn.setRequestMethod("GET");
        // Nothing is sent here. The GET goes out when the response code, a header or the body is
        // first read.
        conn.setDoOutput(false);
        if (useCookie) {
            setCookie();
        }
    }

    public int getResponseCode() throws IOException {
        return conn.getResponseCode();
    }

    public void close() {
        try {
            // Each step has its own try, so one failure does not skip the others. For a GET,
            // asking for the output stream throws, and that is ignored.
            OutputStream out = conn.getOutputStream();
            out.close();
        }
        catch (Exception e) {
        }

        try {
            InputStream in = conn.getInputStream();
            in.close();
        }
        catch (Exception e) {
        }

        try {
            conn.disconnect();
        }
        catch (Exception e) {
        }
        // The next doPut or doGet opens a new connection.
        conn = null;
    }

    public String getHeaderField(String name) {
        return conn.getHeaderField(name);
    }

    public String getHTML() throws IOException {
        int charCode;

        boolean usingGZIP = false;
        // Any Content-Encoding value exactly equal to gzip turns on decompression.
        List<String> contentEncodings = conn.getHeaderFields().get("Content-Encoding");
        if (contentEncodings != null) {
            for (int i = 0; i < contentEncodings.size(); i++) {
                if (contentEncodings.get(i).equals("gzip")) {
                    usingGZIP = true;
                    break;
                }
            }
        }

        StringBuffer buf = new StringBuffer();

        BufferedReader in = null;

        try {
            // The body is decoded as UTF-8 whatever charset the reply declares.
            if (usingGZIP) {
                in = new BufferedReader(new InputStreamReader(new GZIPInputStream(conn.getInputStream()), ENCODING), 512*1024);
            }
            else {
                in = new BufferedReader(new InputStreamReader(conn.getInputStream(), ENCODING), 512*1024);
            }

            // Reads one char at a time into the buffer until the end of the stream.
            while ((charCode = in.read()) != -1) {
                buf.append((char)charCode);
            }
        }
        finally {
            if (in != null) {
                in.close();
            }
        }
        return buf.toString();
    }

    /**
     * Works like getHTML, except that gzip is detected from the single Content-Encoding value the
     * connection reports rather than by scanning all values.
     */
    public String getData() throws IOException {
        int b;

        // A gzip reply, which the Accept-Encoding of every connection invites, is decompressed.
        boolean usingGZIP = "gzip".equals(conn.getContentEncoding());

        StringBuffer buf = new StringBuffer();

        BufferedReader in = null;

        try {
            if (usingGZIP) {
                in = new BufferedReader(new InputStreamReader(new GZIPInputStream(conn.getInputStream()), ENCODING), 512*1024);
            }
            else {
                in = new BufferedReader(new InputStreamReader(conn.getInputStream(), ENCODING), 512*1024);
            }

            while ((b = in.read()) != -1) {
                buf.append((char)b);
            }
        }
        finally {
            if (in != null) {in.close();}
        }

        return buf.toString();
    }

    /**
     * Fills the map from the reply's Set-Cookie header, found by case-insensitive name. The null
     * key, which holds the status line, is skipped.
     */
    private void putCookiesToMap(Map<String,String> cookiesMap) {
        List<String> cookies = null;
        Map<String,List<String>> header = conn.getHeaderFields();

        // cookie を取得
        if (header != null) {
            for (String key : header.keySet()) {
                if (key != null && key.compareToIgnoreCase("set-cookie")==0 ) {
                    cookies = header.get(key);
                    break;
                }
            }

            if (cookies != null) {
                for (int i=0; i < cookies.size(); i++) {
                    // Each cookie line is split on ';' plus any following spaces, and each part is
                    // split at its first '='.
                    String [] keyValues = cookies.get(i).split("; *");
                    for (int j=0; j < keyValues.length; j++) {
                        String tmp[] = keyValues[j].split("=", 2);
                        String key = tmp[0];
                        String val = null;
                        if (tmp.length >= 2) {
                            val = tmp[1];
                        }
                        // The attribute names listed here are dropped by exact spelling, as is any
                        // pair whose value is EXPIRED, so "SID=abc; Path=/; HttpOnly" keeps only
                        // SID=abc. A name seen again replaces the earlier value.
                        if (!"Domain".equals(key) && !"HttpOnly".equals(key)
                                && !"Expires".equals(key)
                                && !"Secure".equals(key) && !"Path".equals(key)
                                && !"EXPIRED".equals(val)) {
                            cookiesMap.put(key, val);
                        }
                    }
                }
            }
        }
    }

}
