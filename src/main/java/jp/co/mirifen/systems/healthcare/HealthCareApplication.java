/*
 * Starts the database helper once per process and resets the stored display term to its default on
 * every start. It also builds data access objects on demand. getDao creates each supported DAO
 * around that one helper the first time it is asked for and caches it by class name, so later
 * calls return the same instance. onTerminate closes the helper.
 */
package jp.co.mirifen.systems.healthcare;

import android.app.Application;

import java.util.HashMap;

import jp.co.mirifen.systems.healthcare.dao.BaseDao;
import jp.co.mirifen.systems.healthcare.dao.BiochemicalExaminationDao;
import jp.co.mirifen.systems.healthcare.dao.BloodGlucoseDao;
import jp.co.mirifen.systems.healthcare.dao.BloodPressureDao;
import jp.co.mirifen.systems.healthcare.dao.BodyMeasurementDao;
import jp.co.mirifen.systems.healthcare.dao.DoctorDao;
import jp.co.mirifen.systems.healthcare.dao.HealthSymptomsDao;
import jp.co.mirifen.systems.healthcare.dao.HistoryDao;
import jp.co.mirifen.systems.healthcare.dao.InsulinDao;
import jp.co.mirifen.systems.healthcare.dao.MealDao;
import jp.co.mirifen.systems.healthcare.dao.SendDao;
import jp.co.mirifen.systems.healthcare.dao.TemperatureDao;
import jp.co.mirifen.systems.healthcare.db.DBCreate;
import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

/**
 * アプリケーションクラス
 *
 * 要求事項:なし
 * 特記事項:なし
 */
public class HealthCareApplication extends Application{

	/** DBHelperクラス */
	private DBCreate mDbHelper;
	/** DAOクラスリスト */
	private HashMap<String, BaseDao> mDaoList;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate() {
		// Every DAO that getDao creates receives this same helper instance, so they all go through
		// one database helper.
		mDbHelper = new DBCreate(getApplicationContext());
		// getDao reads mDaoList without a null check, so the map must exist here before any screen
		// asks for a DAO.
		if (mDaoList == null) {
			mDaoList = new HashMap<String, BaseDao>();
		}
		/* 表示する期間をデフォルト値で設定 */
		PreferenceUtil.setPreferenceValue(getApplicationContext(),
				"key.display.term", Integer.valueOf(getString(R.string.default_value)).intValue());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onTerminate() {
		// The helper is closed only when it was created. The cached DAOs stay in the map and still
		// hold a reference to it.
		if (mDbHelper != null) {
			mDbHelper.close();
		}
		super.onTerminate();
	}

	/**
	 * DAOを取得する。
	 *
	 * <pre>
	 * 条件を満たすDAOが無い場合、新しくDAOを生成し保持する。
	 * リストにDAOがすでに保持されていれば、それを返す。
	 * </pre>
	 *
	 * @param <T> BaseDaoを継承したDaoクラスのクラス
	 * @param daoClass 取得するDaoクラス
	 * @return Daoまたはnull
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T extends BaseDao> T getDao(Class<T> daoClass) {
		// Stays null when daoClass is none of the classes listed below. Callers then receive null.
		T dao = null;

		// The cache key is the fully qualified class name. A second call for the same class
		// returns the stored instance, and synchronized keeps two threads from each creating one.
		if (mDaoList.get(daoClass.getName()) != null) {
			dao = daoClass.cast(mDaoList.get(daoClass.getName()));

		} else if (daoClass == TemperatureDao.class) {
			// Each branch follows the same pattern: build the DAO on the shared helper, cast it to
			// T, then store it under the class name for later calls.
			dao = daoClass.cast(new TemperatureDao(mDbHelper));
			mDaoList.put(daoClass.getName(), dao);

		} else if (daoClass == BloodPressureDao.class) {
			dao = daoClass.cast(new BloodPressureDao(mDbHelper));
			mDaoList.put(daoClass.getName(), dao);

		} else if (daoClass == BloodGlucoseDao.class) {
			dao = daoClass.cast(new BloodGlucoseDao(mDbHelper));
			mDaoList.put(daoClass.getName(), dao);

		} else if (daoClass == BodyMeasurementDao.class) {
			dao = daoClass.cast(new BodyMeasurementDao(mDbHelper));
			mDaoList.put(daoClass.getName(), dao);

		} else if (daoClass == BiochemicalExaminationDao.class) {
			dao = daoClass.cast(new BiochemicalExaminationDao(mDbHelper));
			mDaoList.put(daoClass.getName(), dao);

		} else if (daoClass == MealDao.class) {
			dao = daoClass.cast(new MealDao(mDbHelper));
			mDaoList.put(daoClass.getName(), dao);

		} else if (daoClass == HealthSymptomsDao.class) {
			dao = daoClass.cast(new HealthSymptomsDao(mDbHelper));
			mDaoList.put(daoClass.getName(), dao);

		} else if (daoClass == DoctorDao.class) {
			dao = daoClass.cast(new DoctorDao(mDbHelper));
			mDaoList.put(daoClass.getName(), dao);

		} else if (daoClass == HistoryDao.class) {
			dao = daoClass.cast(new HistoryDao(mDbHelper));
			mDaoList.put(daoClass.getName(), dao);

		} else if (daoClass == InsulinDao.class) {
			dao = daoClass.cast(new InsulinDao(mDbHelper));
			mDaoList.put(daoClass.getName(), dao);

		} else if (daoClass == SendDao.class) {
			dao = daoClass.cast(new SendDao(mDbHelper));
			mDaoList.put(daoClass.getName(), dao);
		}

		// Returns either the cached DAO, a newly built one, or null for an unsupported class.
		return dao;
	}

}
