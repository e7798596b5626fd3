/*
 * Exposes the Picasa Web Albums Atom namespace dictionary as one shared constant for XML parsing.
 */
package jp.co.mirifen.systems.healthcare.model;

import com.google.api.client.xml.XmlNamespaceDictionary;
import com.google.api.data.picasa.v2.atom.PicasaWebAlbumsAtom;

/**
 * Picasaのフィードで使うXML名前空間
 */
public class Util {
  public static final XmlNamespaceDictionary NAMESPACE_DICTIONARY = PicasaWebAlbumsAtom.NAMESPACE_DICTIONARY;
}
