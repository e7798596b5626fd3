package jp.co.mirifen.systems.healthcare;

/**
 * 設定画面の基底アクティビティ
 */
public class SettingActivity extends BaseActivity{
}
