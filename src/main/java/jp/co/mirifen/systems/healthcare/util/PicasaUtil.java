/*
 * Uploads a local image to the first album of the Picasa account whose mail and password are kept
 * in preferences, and returns the uploaded photo's URL. writePicture checks the stored
 * credentials, gets an auth token through ClientLogin and puts it on the shared transport's
 * default headers. uploadPicture then pages through the account's album feed, posts the file as
 * JPEG to the first album, and reads the URL from the Atom reply. All requests go through the one
 * HttpTransport built in the constructor, so the login header must be set before the album and
 * upload calls. Failures are logged and surface as a null result rather than an exception.
 */
package jp.co.mirifen.systems.healthcare.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.google.api.client.apache.ApacheHttpTransport;
import com.google.api.client.googleapis.GoogleHeaders;
import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.xml.atom.AtomParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.mirifen.systems.healthcare.model.AlbumEntry;
import jp.co.mirifen.systems.healthcare.model.PicasaUrl;
import jp.co.mirifen.systems.healthcare.model.UserFeed;
import jp.co.mirifen.systems.healthcare.model.Util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Account登録されたPicasaにアクセスします
 *
 */
public class PicasaUtil {

  /**
   * Used only to read the stored credentials in gotAccount.
   */
  private Context mContext;

  /**
   * Charset given to the pull parser when reading the upload reply.
   */
  private static final String ENCODING = "UTF-8";

  // PicasaのAuthTokenのタイプ(内部コード)
  private static final String AUTH_TOKEN_TYPE = "lh2";
  /**
   * Shared by every request. Its default headers carry the application name, the GData version
   * and, after gotAccount, the login token.
   */
  private HttpTransport mTransport;

  /**
   * {@link Context}を指定してインスタンスを生成します
   * 
   * @param context {@link Context}
   */
  public PicasaUtil(Context context) {
    // This sets the low-level transport statically, so it applies to every HttpTransport in the
    // process, not only this instance.
    HttpTransport.setLowLevelHttpTransport(ApacheHttpTransport.INSTANCE);
    mTransport = GoogleTransport.create();
    GoogleHeaders googleHeaders = (GoogleHeaders)mTransport.defaultHeaders;
    googleHeaders.setApplicationName("health-care");
    googleHeaders.gdataVersion = "2";
    
    AtomParser parser = new AtomParser();
    // The Atom parser needs the namespace dictionary to map feed elements into model classes such
    // as UserFeed and AlbumEntry.
    parser.namespaceDictionary = Util.NAMESPACE_DICTIONARY;
    mTransport.addParser(parser);
    this.mContext = context;
  }

  /**
   * Picasaに画像を書き込みます。
   * 
   * @param filePath 画像ファイルのパス
   * @return Picasa上の画像URL
   */
  public String writePicture(String filePath) {
    String ret = null;
    try {
      // When no account is configured the method returns null without any network call.
      if (!gotAccount()) {
        ret = null;
      } else {
        ret = uploadPicture(filePath);
      }
    } catch (Exception e) {
      Log.d(PicasaUtil.class.getName(), e.getMessage());
    }
    return ret;
  }

  /**
   * 認証します。
   * 
   * @return アカウントが設定されていて認証を行った場合は<code>true</code>、設定がない場合は<code>false</code>
   */
  private boolean gotAccount() {
    String mail = PreferenceUtil.getPreferenceValue(mContext, "key.picasa.mail");
    String pass = PreferenceUtil.getPreferenceValue(mContext, "key.picasa.pass");
    boolean ret;
    // Both values are required; either one null or empty skips login.
    if (TextUtils.isEmpty(mail) || TextUtils.isEmpty(pass)) {
      ret = false;
    } else {
      // login returns null when it fails. The result is set on the header either way, so true only
      // means both preferences were present.
      String authToken = login(mail, pass, AUTH_TOKEN_TYPE);
      ((GoogleHeaders)mTransport.defaultHeaders).setGoogleLogin(authToken);
      ret = true;
    }
    return ret;
  }

  /**
   * Lowレベルのログイン処理。<br />
   * 
   * @param email GoogleアカウントのEmail
   * @param password Googleアカウントのパスワード
   * @param authTokenType Authenticationの種類
   * @return Authenticationした場合はAuthentication、失敗したらnull
   */
  public static String login(final String email, final String password, final String authTokenType) {
    String ret = null;
    GoogleHttpConnection conn = null;
    try {
      // The base URL can be overridden with the system property healthcare.google.base; otherwise
      // the request goes to the public Google host.
      conn = new GoogleHttpConnection(System.getProperty("healthcare.google.base", "https://www.google.com") + "/accounts/ClientLogin");
      StringBuilder sb = new StringBuilder();
      // Form-encoded body with accountType, Email, Passwd and service. Only the two user values
      // are URL-encoded, with the one-argument URLEncoder.encode that uses the platform default
      // charset.
      sb.append("accountType").append('=').append("GOOGLE").append('&');
      sb.append("Email").append('=').append(URLEncoder.encode(email)).append('&');
      sb.append("Passwd").append('=').append(URLEncoder.encode(password)).append('&');
      sb.append("service").append('=').append(authTokenType);
      conn.doPut(sb.toString());
      // Any status other than 200 leaves the result null.
      if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
        String html = conn.getHTML();
        // The reply is split into key/value pairs, and only a non-empty Auth entry becomes the
        // token.
        final HashMap<String, String> map = conn.getHashMap(html);
        String auth = null;
        if (map.containsKey("Auth")) {
          auth = map.get("Auth");
        }
        if (auth != null && auth.length() > 0) {
          ret = auth;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        // Closed in finally so the connection is released after success and exceptions alike.
        conn.close();
      }
    }
    return ret;
  }

  /**
   * 画像をアップロードします
   * 
   * 
   * @param filePath 画像ファイルのパス
   * @return Picasa上の画像URL
   */
  private String uploadPicture(String filePath) {
    String ret = null;
    //
    // アルバム一覧を取得
    //
    final List<AlbumEntry> albumList = getAlbumList();
    if (albumList != null && albumList.size() != 0) {
    	String albumId = albumList.get(0).id;
      //
      // 先頭のアルバムにPicasaアップロード
      //
      File file = new File(filePath);
      InputStream fs = null;
      HttpResponse res = null;
      try {
        fs = new FileInputStream(file);
        // setContent
        HttpRequest request = mTransport.buildPostRequest();
        request.url =  PicasaUrl.relativeToRoot("feed/api/user/default/albumid/" + albumId);
        final GoogleHeaders headers = (GoogleHeaders)request.headers;
        // Passes the file name to the server as the Atom Slug header.
        headers.setSlugFromFileName(file.getName());
        InputStreamContent imageStreamContent = new InputStreamContent();
        imageStreamContent.inputStream = fs;
        imageStreamContent.type = "image/jpeg";
        // For a FileInputStream opened just before, available() reports the remaining bytes, here
        // the whole file size, which becomes the content length.
        imageStreamContent.length = imageStreamContent.inputStream.available();
        request.content = imageStreamContent;
        res = request.execute();
        // The URL is read from the body before res.ignore() in finally discards the rest.
        ret = getContentUrl(res);
      } catch (Exception e) {
        Log.d(PicasaUtil.class.getName(), e.getMessage());
      } finally {
        if (res != null) {
          try {
            res.ignore();
          } catch (IOException e) {
            Log.d(PicasaUtil.class.getName(), e.getMessage());
          }
        }
        if (fs != null) {
          try {
            fs.close();
          } catch (IOException e) {
            Log.d(PicasaUtil.class.getName(), e.getMessage());
          }
        }
      }
    }
    return ret;
  }

  /**
   * アルバム一覧を取得します
   * 
   * @return アルバム一覧
   */
  private List<AlbumEntry> getAlbumList(){
    final List<AlbumEntry> albumList = new ArrayList<AlbumEntry>();
    PicasaUrl picasaUrl;
    try {
      picasaUrl = PicasaUrl.relativeToRoot("feed/api/user/default");
      String nextLink;
      // Follows each feed's next link until none is left, collecting albums across pages.
      do {
        final UserFeed feed = UserFeed.executeGet(mTransport, picasaUrl);
        if (feed.albums != null) {
          albumList.addAll(feed.albums);
        }
        nextLink = feed.getNextLink();
        if (nextLink != null) {
          picasaUrl = new PicasaUrl(nextLink);
        }
      } while (nextLink != null);
    } catch (Exception e) {
      // An error on any page stops paging, but the albums gathered so far are still returned, so
      // the list is never null.
      Log.d(PicasaUtil.class.getName(), e.getMessage());
    }
    return albumList;
  };

  /**
   * 戻りのHttpResponseからcontentUrl(画像のURL)を取り出します
   * 
   * @param response {@link HttpResponse}
   * @return contentUrl
   */
  private String getContentUrl(HttpResponse response) throws XmlPullParserException, IOException {
    String ret = null;
    // The reply is parsed with Android's pull parser, not the transport's AtomParser.
    XmlPullParser parser = Xml.newPullParser();
    parser.setInput(response.getContent(), ENCODING);
    boolean flg = false;
    int eventType = parser.getEventType();
    while (eventType != XmlPullParser.END_DOCUMENT) {
      if (flg) {
        break;
      }
      switch (eventType) {
        case XmlPullParser.START_TAG:
          // Tag names compare case-insensitively, and the first content element with a non-empty
          // url attribute wins; one without a url is passed over and scanning goes on.
          if (parser.getName().equalsIgnoreCase("content")) {
            String url = parser.getAttributeValue(null, "url");
            if (!TextUtils.isEmpty(url)) {
              return url;
            }
          }
      }
      eventType = parser.next();
    }
    // Null when the reply has no such element.
    return ret;
  }

}
