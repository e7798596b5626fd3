package jp.co.mirifen.systems.healthcare.model;

import com.google.api.client.util.Key;

/**
 * アルバムのエントリ
 */
public class AlbumEntry {
  /** アルバムID */
  @Key("gphoto:id")
  public String id;
}
