/*
 * Maps a Picasa album-list Atom feed. Entries become AlbumEntry objects, and link elements become
 * Link objects that getNextLink searches for the next page. executeGet puts kind=album on the
 * given URL, sends a GET and parses the whole response into a UserFeed.
 */
package jp.co.mirifen.systems.healthcare.model;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.Key;

import java.io.IOException;
import java.util.List;

/**
 * ユーザのアルバム一覧のフィード
 */
public class UserFeed {

  /** リンク */
  public static class Link {
    /**
     * The @ prefix maps an XML attribute of the link element rather than a child element.
     */
    @Key("@rel")
    public String rel;
    @Key("@href")
    public String href;
  }

  @Key("link")
  public List<Link> links;

  /** アルバム一覧 */
  @Key("entry")
  public List<AlbumEntry> albums;

  /**
   * 次のページのURLを返します
   *
   * @return 次のページのURL、無い場合はnull
   */
  public String getNextLink() {
    // A feed with no link elements leaves links null, which gives null just as a feed without a
    // next link does.
    if (links != null) {
      for (Link link : links) {
        // The first link whose rel is "next" wins.
        if ("next".equals(link.rel)) {
          return link.href;
        }
      }
    }
    return null;
  }

  /**
   * アルバム一覧を取得します
   */
  public static UserFeed executeGet(HttpTransport transport, PicasaUrl url) throws IOException {
    // kind is a @Key field of the URL, so it is sent as the query parameter kind=album. The
    // caller's PicasaUrl object is changed.
    url.kind = "album";
    HttpRequest request = transport.buildGetRequest();
    request.url = url;
    try {
      return request.execute().parseAs(UserFeed.class);
    } catch (HttpResponseException e) {
      // Discards the error response's content, then rethrows the same exception so the caller
      // still sees the HTTP status.
      e.response.ignore();
      throw e;
    }
  }
}
