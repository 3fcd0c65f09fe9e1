/*
 * Builds absolute file and directory paths from fixed folder and file names. Most getters check
 * the external storage state on every call: they return a path under external storage when it is
 * mounted and otherwise a path under the device data directory. The same getter can therefore
 * return different paths as storage comes and goes. The static fields are instead fixed once, at
 * class load, from external storage without that check. Nothing here creates directories or files,
 * so callers must do that before writing.
 */
package com.zenreren.instrumentpracticeteacher.utils;

import android.os.Environment;

import java.io.File;

public class FileName {

	/**
	 * Evaluated once when the class loads, with no mount check, so it points at external storage
	 * even when none is mounted. It is public and non-final, so any code can reassign it.
	 */
	public static String FILE_DIR = Environment.getExternalStorageDirectory()
			+ File.separator + "myChinabyte";

	public static String getLoadAdvPath() {
		// Returns a directory path with no trailing separator. With root R mounted the result is
		// R/<app folder>/loadadv; otherwise it is the data directory followed by data, a
		// package-style folder, the app folder and loadadv.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory() + File.separator
																								+ "myChinabyte"
																								+ File.separator
																								+ "loadadv";
		} else {
			return Environment.getDataDirectory().toString() + File.separator
																								+ "data"
																								+ File.separator
																								+ "com.chinabyte"
																								+ File.separator
																								+ "myChinabyte"
																								+ File.separator
																								+ "loadadv";
		}
	}
	
	/**
	 * FILE_DIR_IMAGE below reads this value. As a compile-time constant it is already set whenever
	 * that field is initialized.
	 */
	public static final String PIC_DIR = "picture";

	/**
	 * Starts with the separator and has no root, so it is a fragment, not an absolute path;
	 * callers must prepend a root directory before using it.
	 */
	public static String FILE_IMAGE_CACHE = File.separator + "myChinabyte" + File.separator
																										+ "picture";

	/**
	 * Unlike the other getters, it skips the mount check and always returns the hidden .download
	 * directory under external storage.
	 */
	public static String offlineDownLoad() {
		return Environment.getExternalStorageDirectory() + File.separator + "myChinabyte"
																				+ File.separator
																				+ ".download";
	}

	// 最新文章
	public static String getActilePath() {
		// The two branches use different layouts. Mounted storage gives .actile/actile.txt, while
		// the data-directory fallback gives actile/.actile.txt, so a file written in one state is
		// not found in the other.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory() + File.separator + "myChinabyte"
																								+ File.separator
																								+ ".actile"
																								+ File.separator
																								+ "actile.txt";
		} else {
			return Environment.getDataDirectory().toString() + File.separator + "data"
																								+ File.separator
																								+ "com.chinabyte"
																								+ File.separator
																								+ "myChinabyte"
																								+ File.separator
																								+ "actile"
																								+ File.separator
																								+ ".actile.txt";
		}
	}

	/*-------------------------------缓存部分------------------------------*/
	// 咬一口
	public static String getBitewatchFragmentPath() {
		// Each cache getter from here to the end returns a .txt file inside the hidden .actile
		// folder. The folder sits under external storage when it is mounted and under
		// data/<package folder>/<app folder> in the data directory otherwise. Only the file name
		// differs between these getters.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory()
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "bitewatchfragment.txt";
		} else {
			return Environment.getDataDirectory().toString()
						+ File.separator
						+ "data" + File.separator + "com.chinabyte"
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "bitewatchfragment.txt";
		}
	}

	// 大数据
	public static String getBigdataFragmentPath() {
		// With root R mounted this yields R/<app folder>/.actile/bigdatafragment.txt; the
		// unmounted form keeps the same tail after the data-directory prefix.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory()
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "bigdatafragment.txt";
		} else {
			return Environment.getDataDirectory().toString()
						+ File.separator
						+ "data" + File.separator + "com.chinabyte"
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "bigdatafragment.txt";
		}
	}

	// 专题
	public static String getZhuanTiFragmentPath() {
		// Mount state is read per call, so a path fetched earlier may point to external storage
		// that is no longer mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory()
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "zhuantifragment.txt";
		} else {
			return Environment.getDataDirectory().toString()
						+ File.separator
						+ "data" + File.separator + "com.chinabyte"
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "zhuantifragment.txt";
		}
	}

	// 运营计算
	public static String getBusinessCalculateFragmentPath() {
		// Each getter hard-codes its own file name, and the names used in this class are all
		// distinct, so no two screens share a cache file.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory()
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "businesscalculatefragment.txt";
		} else {
			return Environment.getDataDirectory().toString()
						+ File.separator
						+ "data" + File.separator + "com.chinabyte"
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "businesscalculatefragment.txt";
		}
	}

	// 用户中心
	public static String getUserCenterFragmentPath() {
		// Both branches end in .actile/usercenterfragment.txt; only the root before it changes
		// with the storage state.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory()
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "usercenterfragment.txt";
		} else {
			return Environment.getDataDirectory().toString()
						+ File.separator
						+ "data" + File.separator + "com.chinabyte"
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "usercenterfragment.txt";
		}
	}

	/**
	 * The returned file name keeps the spelling bytewathc and adds a trailing "path" before .txt.
	 * Renaming the method must not change this string, or existing cache files would no longer be
	 * found.
	 */
	public static String getLeftMenuByteWathcFragmentPath() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory()
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "leftmenubytewathcfragmentpath.txt";
		} else {
			return Environment.getDataDirectory().toString()
						+ File.separator
						+ "data" + File.separator + "com.chinabyte"
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "leftmenubytewathcfragmentpath.txt";
		}
	}

	/**
	 * This getter and the five after it use the same .actile directory as the other caches and
	 * differ only in their fixed file name.
	 */
	public static String getBJ_Dj_FragmentPath() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory()
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "lishan.txt";
		} else {
			return Environment.getDataDirectory().toString()
						+ File.separator
						+ "data" + File.separator + "com.chinabyte"
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "lishan.txt";
		}
	}

	public static String getBJ_Hh_FragmentPath() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory()
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "zhouyan.txt";
		} else {
			return Environment.getDataDirectory().toString()
						+ File.separator
						+ "data" + File.separator + "com.chinabyte"
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "zhouyan.txt";
		}
	}

	public static String getBJ_Lt_FragmentPath() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory()
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "wubing.txt";
		} else {
			return Environment.getDataDirectory().toString()
						+ File.separator
						+ "data" + File.separator + "com.chinabyte"
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "wubing.txt";
		}
	}

	public static String getBJ_Sjy_FragmentPath() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory()
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "hejm.txt";
		} else {
			return Environment.getDataDirectory().toString()
						+ File.separator
						+ "data" + File.separator + "com.chinabyte"
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "hejm.txt";
		}
	}

	public static String getBJ_Xxj_FragmentPath() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory()
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "luoqf.txt";
		} else {
			return Environment.getDataDirectory().toString()
						+ File.separator
						+ "data" + File.separator + "com.chinabyte"
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "luoqf.txt";
		}
	}

	public static String getBJ_Zc_FragmentPath() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory()
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "tangwei.txt";
		} else {
			return Environment.getDataDirectory().toString()
						+ File.separator
						+ "data" + File.separator + "com.chinabyte"
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "tangwei.txt";
		}
	}

	/*
	 * 采购路径
	 */
	public static String getLeftMenuCaigouFragmentPath() {
		// The path string is concatenated afresh on each call, so compare results with equals
		// rather than ==.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory()
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "leftmenucaigou.txt";
		} else {
			return Environment.getDataDirectory().toString()
						+ File.separator
						+ "data" + File.separator + "com.chinabyte"
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "leftmenucaigou.txt";
		}
	}

	public static String getLeftMenuJiluChinaFragmentPath() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory()
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "leftmenujiluchina.txt";
		} else {
			return Environment.getDataDirectory().toString()
						+ File.separator
						+ "data" + File.separator + "com.chinabyte"
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "leftmenujiluchina.txt";
		}
	}

	public static String getLeftMenudahuaitFragmentPath() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory()
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "leftmenudahuait.txt";
		} else {
			return Environment.getDataDirectory().toString()
						+ File.separator
						+ "data" + File.separator + "com.chinabyte"
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "leftmenudahuait.txt";
		}
	}

	/*-----------------------------------------------------------*/

	// 移动互联
	public static String getMobileInternetFragmentPath() {
		// The external and data-directory forms differ only in prefix; both end in
		// .actile/mobileinternetfragment.txt.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory()
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "mobileinternetfragment.txt";
		} else {
			return Environment.getDataDirectory().toString()
						+ File.separator
						+ "data" + File.separator + "com.chinabyte"
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "mobileinternetfragment.txt";
		}
	}

	// 通信
	public static String getCommunicationFragmentPath() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory()
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "communicationfragment.txt";
		} else {
			return Environment.getDataDirectory().toString()
						+ File.separator
						+ "data" + File.separator + "com.chinabyte"
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "communicationfragment.txt";
		}
	}

	// 云计算
	public static String getCloudComputingFragmentPath() {
		// Follows the same mounted-or-data-directory choice. The returned path is the cache file
		// itself, not its folder, so callers create its parent directory before writing.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory()
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "cloudcomputingfragment.txt";
		} else {
			return Environment.getDataDirectory().toString()
						+ File.separator
						+ "data" + File.separator + "com.chinabyte"
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "cloudcomputingfragment.txt";
		}
	}

	// 终端设备
	public static String getTerminalEquipmentFragmentPath() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory()
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "terminalequipmentfragment.txt";
		} else {
			return Environment.getDataDirectory().toString()
						+ File.separator
						+ "data" + File.separator + "com.chinabyte"
						+ File.separator
						+ "myChinabyte" + File.separator + ".actile" + File.separator
						+ "terminalequipmentfragment.txt";
		}
	}

	/*-------------------------------------------------------*/

	public static final String NEWS_DIR = "picture";

	/**
	 * Static fields initialize in textual order, so this depends on FILE_DIR being declared
	 * earlier; moved below this line, FILE_DIR would still be null and this value would start with
	 * "null". For example, FILE_DIR R/<app folder> gives R/<app folder>/picture. Later
	 * reassignments of FILE_DIR do not update this final copy.
	 */
	public static final String FILE_DIR_IMAGE = FILE_DIR + File.separator + PIC_DIR;

}
