package jp.co.mirifen.systems.healthcare.model;

import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.util.Key;
import com.google.api.data.picasa.v2.PicasaWebAlbums;

/**
 * PicasaのURL
 *
 * The system property healthcare.google.base, when set, replaces Google's address as the root.
 */
public class PicasaUrl extends GoogleUrl {

  /** 取得する種類 */
  @Key
  public String kind;

  public PicasaUrl(String encodedUrl) {
    super(encodedUrl);
  }

  /**
   * ルートからの相対パスでURLを生成します
   *
   * @param relativePath ルートからの相対パス
   * @return URL
   */
  public static PicasaUrl relativeToRoot(String relativePath) {
    String base = System.getProperty("healthcare.google.base");
    String root = base == null ? PicasaWebAlbums.ROOT_URL : base + "/data/";
    return new PicasaUrl(root + relativePath);
  }
}
