/*
 * Static helpers for the health-care app. They pick one of three body-mass formulas from the
 * stored age and compute that index with floor rounding. They move a captured meal photo from a
 * fixed temporary file to a time-stamped path on external storage. They also translate between
 * display strings and numeric codes for meal kinds, insulin types, biochemical test columns and
 * sugar/protein results. The meal, insulin and sugar/protein maps each come as a name-to-code and
 * code-to-name pair holding the same pairs, so both halves must be changed together.
 */
package jp.co.mirifen.systems.healthcare.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

/**
 * 標準ライブラリ。
 * ヘルスケアアプリ用
 */
public class HealthUtil {

  /**
   * リソースからFloatを取得する
   * @param context
   * @param key
   * @return
   */
  public static Float getFloat(Context context,int key) {
    // Resources.getString throws Resources.NotFoundException for an unknown id. Float.parseFloat
    // throws NumberFormatException for a non-numeric string, so the resource must hold a plain
    // number such as "1.5".
    String str = context.getResources().getString(key);
    Float f = Float.parseFloat(str);
    return f;
  }

  /**
   * BMI（肥満度）かどうかを判別する（20歳未満はBMIではない）
   * @param context
   * @return
   */
  public static boolean isBMI(Context context) {
    // Together with isRohrer and isKaup this splits ages into three ranges with no gap or overlap:
    // under 6 is Kaup, 6 to 19 is Rohrer, 20 and over is BMI. Exactly one of the three is true for
    // any stored age, and with no age stored the default of 20 selects BMI.
    return getAge(context) >= 20 ? true : false;
  }

  /**
   * Rohrer（肥満度）かどうかを判別する
   * @param context
   * @return
   */
  public static boolean isRohrer(Context context) {
    int age = getAge(context);
    // Age 6 and age 19 both count as Rohrer; 20 moves to BMI.
    return (age < 20 && age >= 6)? true : false;
  }

  /**
   * Kaup（肥満度）かどうかを判別する
   * @param context
   * @return
   */
  public static boolean isKaup(Context context) {
    // Negative stored ages also fall into this range.
    return getAge(context) < 6 ? true : false;
  }

  /**
   * ユーザーの年齢を取得する
   * @param context
   * @return
   */
  public static int getAge(Context context) {
    // Every age check routes through here, so changing the key or the default of 20 shifts which
    // index all three checks choose.
    return PreferenceUtil.getIntPreferenceValue(context, "key.age.pref", 20);
  }

  /**
   * BMIの計算を行う(weight / height ^ 2)
   * @param height 身長
   * @param weight 体重
   * @return
   */
  public static Double getBMI(double height,double weight) {
  	double d = height * height;
		// The result is floored, not rounded: height 1.7 and weight 65 give 65 / 2.89 ≈ 22.49,
		// returned as 22.
		Double ret = Math.floor(weight / d);
    // A zero height divides by zero: a positive weight gives Infinity, which floor leaves
    // unchanged, and a zero weight gives NaN; both are reported as 0.
    if (ret.isInfinite() || ret.isNaN()) {
      ret = 0d;
    }
    return ret;
  }

  /**
   * 6歳以上Rohrerの計算を行う(weight / height ^ 3)
   * @param height 身長
   * @param weight 体重
   * @return
   */
  public static Double getRohrer(double height,double weight) {
  	double d = height * height * height;
		// The cubic ratio is scaled by 10000000 before flooring: height 150 and weight 45 give 45
		// / 3375000 × 10000000 ≈ 133.3, returned as 133.
		Double ret = Math.floor(weight / d * 10000000);
    // Same zero-height fallback to 0 as getBMI.
    if (ret.isInfinite() || ret.isNaN()) {
      ret = 0d;
    }
    return ret;
  }

  /**
   * 6歳未満のカウプの計算を行う
   * weight / height ^ 2
   * @param height 身長
   * @param weight 体重
   * @return
   */
  public static Double getKaup(double height,double weight) {
  	double d = height * height;
		// Same ratio as getBMI but multiplied by 10 before flooring: height 100 and weight 16000
		// give 16000 / 10000 × 10 = 16.
		Double ret = Math.floor(weight / d * 10);
    if (ret.isInfinite() || ret.isNaN()) {
      ret = 0d;
    }
    return ret;
  }

  /**
   * 画像は一時保存フォルダから移動する（失敗したらnull）
   * @param targetDT
   * @param timeKubun
   * @return
   */
	public static String savePicture(long targetDT, Integer timeKubun) {
		FileInputStream in = null;
		FileOutputStream out = null;
		// The destination comes from the time and meal slot, so a second photo in the same minute
		// and slot resolves to the same path and FileOutputStream overwrites the earlier file.
		String picName = makePicPath(targetDT, timeKubun);
		File tempFile = new File(getTempPicPath());
		File destFile = new File(picName);
		byte[] b = new byte[64];
		try {
			if (!destFile.exists()) {
				// Creates the year-month folder; skipped when the file already exists, since its
				// parent must then exist too.
				destFile.getParentFile().mkdirs();
			}
			in = new FileInputStream(tempFile);
			out = new FileOutputStream(destFile);
			int len;
			// Copies in 64-byte chunks until read signals end of stream with -1.
			while ((len = in.read(b, 0, b.length)) > 0) {
				out.write(b, 0, len);
			}
			// The temporary file is removed only after the whole copy finished without an
			// exception.
			tempFile.delete();
			return picName;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing temporary file, reaches the caller as null.
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failure while closing also returns null, and because this return is in finally
				// it replaces the path returned above.
				return null;
			}
		}
	}

	/**
	 * SDCARDのパスを取得する
	 * /healthcare/camera/meal/YYYYMM/ddHHmm1.jpg
	 * @param date 日付
	 * @param timeKubun 時間帯区分（1;朝，2;昼,3:夜）
	 * @return
	 */
	public static String makePicPath(long date, int timeKubun) {
		String pathStr;
		SimpleDateFormat df = new SimpleDateFormat("yyyyMM");
		// format(Object) takes the boxed long as epoch milliseconds in the device's default time
		// zone, so the folder follows local time.
		pathStr = Environment.getExternalStorageDirectory().getPath() + "/healthcare/camera/meal/" + df.format(date) + "/";
		df.applyPattern("ddHHmm");
		// The slot digit follows the minute: day 5 at 07:30 with slot 1 gives the file name
		// 0507301.jpg.
		String fileName = df.format(date) + timeKubun + ".jpg";
		pathStr = pathStr + fileName;
		return pathStr;
	}


  /**
   * 食事情報の食事種別を数値に変換する
   * @param selectedString
   * @return
   */
  public static Integer getMealKindCode(String selectedString){
    // Matching is exact and case-sensitive; any other string yields null, and a null argument
    // throws NullPointerException from equals.
    return selectedString.equals("朝食")?Integer.valueOf(1):
      selectedString.equals("昼食")?Integer.valueOf(2):
        selectedString.equals("夕食")?Integer.valueOf(3):
          selectedString.equals("その他")?Integer.valueOf(4):null;
  }

  /**
   * 食事情報の数値を食事種別に変換する
   * @param code
   * @return
   */
  public static String getMealKindName(int code){
    // Inverse of getMealKindCode; codes outside 1 to 4 give null.
    return code == 1?"朝食":
      code == 2?"昼食":
        code == 3?"夕食":
          code == 4?"その他":null;
  }

  /**
   * インスリン名称をコードに変換する
   * @param name
   * @return
   */
  public static int getInsulinCode(String name) {
  	// Each test is an exact match, so the order of checks does not matter. Unknown names give 0,
  	// which getInsulinName turns into null, and a null name throws NullPointerException.
  	return name.equals("10R") ? 83 :
			name.equals("20R") ? 84 :
				name.equals("30R、3/7") ? 85 :
					name.equals("40R") ? 86 :
						name.equals("50R") ? 87 :
							name.equals("ヒューマログ") ? 80 :
								name.equals("ランタス") ? 90 :
									name.equals("レベミル") ? 91 :
										name.equals("N") ? 89 :
											name.equals("ノボラピッド") ? 81 :
												name.equals("ノボラピッド30ミックス") ? 88 :
													name.equals("R") ? 82 : 0;
  }

  /**
   * コードをインスリン名称に変換する
   * @param code
   * @return
   */
  public static String getInsulinName(int code) {
  	// Holds the same twelve pairs as getInsulinCode.
  	return code == 83 ? "10R" :
			code == 84 ? "20R" :
				code == 85 ? "30R、3/7" :
					code == 86 ? "40R" :
						code == 87 ? "50R" :
							code == 80 ? "ヒューマログ" :
								code == 90 ? "ランタス" :
									code == 91 ? "レベミル" :
										code == 89 ? "N" :
											code == 81 ? "ノボラピッド" :
												code == 88 ? "ノボラピッド30ミックス" :
													code == 82 ? "R" : null;
  }

	/**
	 * 一時保存用画像パス
	 * @return
	 */
  public static String getTempPicPath() {
		// savePicture reads from this path and deletes the file after copying; it shares the
		// external-storage root with makePicPath.
		return Environment.getExternalStorageDirectory().getPath() + "/healthcare/camera/meal/temp/temppic.jpg";
	}

  /**
   * 種別からDBのクエリ名を取得する
   * @param kindCode
   * @return
   */
  public static String getBiochemicalColumn(int kindCode){
    // Codes 51 to 67 each map to one column name; any other code gives null.
    return kindCode == 51 ? "ALBUMINURIA_QT" :
      kindCode == 52 ? "SUGAR_QT" :
        kindCode == 53 ? "RED_BLD_CELL" :
					kindCode == 54 ? "HB" :
						kindCode == 55 ? "HEMATOCRIT" :
        kindCode == 56 ? "WHITE_BLD_CELL" :
          kindCode == 57 ? "FASTING_GLUCOSE" :
            kindCode == 58 ? "HBA" :
              kindCode == 59 ? "CREACHIN" :
                kindCode == 60 ? "URIC_ACID" :
                  kindCode == 61 ? "CHOLESTEROL" :
                    kindCode == 62 ? "NEUTRAL_FAT" :
                      kindCode == 63 ? "HDL" :
                        kindCode == 64 ? "LDL" :
                          kindCode == 65 ? "GOT" :
                            kindCode == 66 ? "GPT" :
                              kindCode == 67 ? "RGT": null;
  }

	/**
	 * 糖たんぱくコードから名前を取得する
	 * @param code
	 * @return
	 */
	public static String getSugarOrProteinName(int code) {
		// Code 100 pairs with an empty name; any code outside 100 to 105 gives null.
		return code == 101 ? "陰性(－)" :
			code == 102 ? "擬陽性(±)" :
				code == 103 ? "弱陽性(＋)" :
					code == 104 ? "陽性(2＋)" :
						code == 105 ? "強陽性(3＋)" :
							code == 100 ? "" : null;
	}

	/**
	 * 糖たんぱく名前からコードを取得する
	 * @param name
	 * @return
	 */
	public static int getSugarOrProteinCode(String name) {
		// Inverse of getSugarOrProteinName, but an unknown name gives -1 instead of null because
		// the return type is a primitive int.
		return name.equals("陰性(－)") ? 101 :
			name.equals("擬陽性(±)") ? 102 :
				name.equals("弱陽性(＋)") ? 103 :
					name.equals("陽性(2＋)") ? 104 :
						name.equals("強陽性(3＋)") ? 105 :
							name.equals("") ? 100 : -1;
	}
}
