/*
 * Holds one HTTP header as a mutable name/value pair, with no checks on either field.
 */
package jp.co.mirifen.systems.healthcare.util;

/**
 * HTTPヘッダの名前と値の組
 */
public class KeyValue {
	public String key;
	public String value;
}
