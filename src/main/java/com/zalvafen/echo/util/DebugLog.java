/*
 * Collects static helpers used across the app: logging to Logger2 and to a log file, phone number
 * checks and normalization, pinyin matching against ContactBean spellings, a reversible byte
 * encoding and MD5 digests, formatting of sizes, durations and prices, cached version and SMS id
 * lookups, and Activity launch shortcuts. Shared state is all static: sdkVersion,
 * cachedVersionCode, cachedMaxSmsId and maxId, the last two feeding getMaxId together with the
 * "sp_max_id" preference. normalizePhone backs formatNumber and normalizeNumber, and decodeBytes
 * inverts encodeBytes when given the same offset and iv.
 */
package com.zalvafen.echo.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalvafen.echo.AppConstants;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.view.display.ScreenMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DebugLog {
	
	public static final boolean DEBUG = false;
	/**
	 * Parsed once in the static block below from the Build.VERSION.SDK string.
	 */
	public static final int sdkVersion;

	/**
	 * Prefixes that isValidMobile strips, tried in array order so "+86" is checked before "86".
	 */
	private static final String[] PHONE_PREFIXES = {"12593", "17951", "17911", "17909", "+86", "86"};
	/**
	 * The number of bits in a byte; encodeBytes and decodeBytes rotate within it by offset, so an
	 * offset from 0 to 8 gives a rotation.
	 */
	private static int CIPHER_SHIFT = 8;
	static {
		sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	}
	
	public static final void log(String message) {
		Logger2.d("DebugLog", message);
	}

	public static void print(Object o) { log(String.valueOf(o)); }

	public static void init(Activity act) { ScreenMetrics.load(act); }
	
	/**
	 * Always logs through Logger2 first; the file write happens only when external storage is
	 * mounted. Each entry is a "--" timestamp line, the message and a separator line, appended so
	 * earlier entries stay.
	 */
	public static void writeLog(String message) {
		Logger2.log("ContactHelper--Log", message);
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			java.util.Date curDate = new Date(System.currentTimeMillis());
			String dstr = ft.format(curDate);
			try {
				File dirFile = new File(AppConstants.DIR_ECHOPAY);
				if(!dirFile.exists()) {
					// mkdir creates only the last directory level; any IOException that follows is
					// printed, not thrown.
					dirFile.mkdir();
				}
				File file = new File(AppConstants.LOG_FILE_PATH);
				if(!file.exists()) {
					file.createNewFile();
				}
				FileWriter writer = new FileWriter(file, true);
				try {
					writer.append("--"+dstr+"\n");
					writer.append(message);
					writer.append("\n================================"+"\n\n");
					writer.flush();
				} finally {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * @param number
	 * @return 0 189/133/153/180号段;1 其他18/13/15号段;2 其他
	 */
	public static int getCarrierType(String number) {
		int len = 0;
		if (null == number || (len = number.length()) < 11) {
			return 2;
		}
		// Only the last 11 characters are examined, so a leading "+86" is dropped:
		// "+8618912345678" becomes "18912345678" and returns 0.
		if (len > 11) {
			number = number.substring(len - 11, len);
		}
		if (number.startsWith("189") || number.startsWith("133") || number.startsWith("153") || number.startsWith("180")) {
			return 0;
		}else if (number.startsWith("18") || number.startsWith("13") || number.startsWith("15") || number.startsWith("18")) {
			return 1;
		}
		return 2;
	}
	
	public static boolean isValidMobile(String mobile) {
	    
	    // Requires a non-null mobile. At most one prefix is stripped, then only the length of 11
	    // and a leading "1" are checked, not whether the rest are digits.
	    boolean valid = false;
		boolean hasCode = false;
		String temp = "";
		for (int i=0;i<PHONE_PREFIXES.length;i++) {
		    if (mobile.startsWith(PHONE_PREFIXES[i])) {
		        hasCode = true;
		        temp = mobile.substring(PHONE_PREFIXES[i].length());
		        break;
		    }
		}
		if (hasCode) {
		    mobile = temp;
		}
		if(mobile.startsWith("1") && mobile.length() == 11){
			valid = true;
		}
		return valid;
	}
	
	public static boolean matchesMobileRegex(String number) {
	    // Eleven digits starting with 1 whose second digit is 3, 5 or 8; the pattern is compiled
	    // on every call.
	    String str = "^1[358]\\d{9}";
	    Pattern p = Pattern.compile(str);
	    Matcher m = p.matcher(number);
	    return m.matches();
	}
	
	public static String formatCallDuration(String time){
		// Throws NumberFormatException for non-numeric text. Under 60 the original text is
		// appended unchanged, so "45" gives "通话0分45秒", while "75" gives "通话1分15秒".
		int second = Integer.parseInt(time);
		StringBuilder sb = new StringBuilder();
		sb.append("通话");
		if(second<60){
			sb.append(0).append("分");
			sb.append(time).append("秒");
		}else{
			sb.append(second/60).append("分");
			sb.append(second%60).append("秒");
		}
		return sb.toString();
	}
	
	/**
	 * 将Bitmap转为byte[]
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		byte[] array = out.toByteArray();
		return array;
	}

	/**
	 * 将byte[]转为Bitmap
	 */
	public static Bitmap bytesToBitmap(byte[] imgBytes) {
		Bitmap bitmap = null;

		try {
			// A null array throws inside the try and, like undecodable data, yields null.
			if (imgBytes.length != 0) {
				bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	
	public static String formatFileSize(long size){
		String unit = null;
		if (size >= 1024l * 1024l * 1024l) {
			// Two decimals are kept by truncation, not rounding: 1536 bytes gives "1.5", padded to
			// "1.5000" and cut at the dot's index plus 3 to "1.50KB".
			int index = String.valueOf(size / (1024.0f * 1024.0f * 1024.0f)).indexOf(".");
			unit =  (String.valueOf(size / (1024.0f * 1024.0f * 1024.0f))+"000").substring(0,index+3)+"GB";
		}else if (size >= 1024l * 1024l) {
			int index = String.valueOf(size / (1024.0f * 1024.0f)).indexOf(".");
			unit =  (String.valueOf(size / (1024.0f * 1024.0f))+"000").substring(0,index+3)+"MB";
		}else if (size >= 1024l) {
			int index = String.valueOf(size / 1024.0f).indexOf(".");
			unit =  (String.valueOf(size / 1024.0f)+"000").substring(0,index+3)+"KB";
		}else if (size < 1024l) {
			unit =  Long.toString(size) + "B";
		}
		return unit;
	}
	
	/**
	 * 数据加密
	 * 
	 * @param rgbs
	 * @param offset
	 * @return
	 */
	public static byte[] encodeBytes(byte[] rgbs, int offset, int iv) {
		// Each byte is rotated right by offset within 8 bits, then XORed with iv; with offset 2
		// and iv 0, 0x05 becomes 0x41. The input array is overwritten in place before reverseBytes
		// copies it into a new array in reverse order.
		for (int i = 0; i < rgbs.length; i++) {
			rgbs[i] = (byte) (((((rgbs[i] << (CIPHER_SHIFT - offset)) & 0xff) | ((rgbs[i] & 0xff) >> offset)) ^ iv));
		}
		return reverseBytes(rgbs);
	}

	/**
	 * 数组逆序
	 */
	private static byte[] reverseBytes(final byte[] array) {
		int len = array.length;
		// Returns a fresh array, so the argument is not reordered.
		byte temp[] = new byte[len];
		for (int i = 0, j = len - 1; i < len; i++, j--) {
			temp[j] = array[i];
		}
		return temp;
	}

	/**
	 * 数据解密
	 * 
	 * @param rgbs
	 * @param offset
	 * @return
	 */
	public static byte[] decodeBytes(byte[] rgbs, int offset, int iv) {
		// Undoes encodeBytes in reverse order: restore the byte order, XOR with iv, then rotate
		// left by offset, so with offset 2 and iv 0, 0x41 returns to 0x05. Only the array from
		// reverseBytes is changed, so the argument stays as it was.
		rgbs = reverseBytes(rgbs);
		for (int i = 0; i < rgbs.length; i++) {
			rgbs[i] = (byte) (rgbs[i] ^ iv);
			int four = ((int) (rgbs[i] << offset) & 0xff);
			int six = ((rgbs[i] & 0xff) >> (CIPHER_SHIFT - offset));
			rgbs[i] = (byte) (four | six);
		}
		return rgbs;
	}
	
	/**
	 * @return md5摘要的十六进制串，各字节不补零
	 */
	public static String md5String(byte[] data) {
		String result = "";
		MessageDigest md5;
		try {
			// A missing MD5 algorithm is rethrown as RuntimeException here, whereas md5Hex prints
			// it and returns null.
			md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(data);
			result = joinHex(md5.digest(), "");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	public static String md5Hex(byte[] data) {
		String md5hex = null;
		final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			// 获得MD5摘要算法的 MessageDigest 对象  
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要  
			mdInst.update(data);
			// 获得密文  
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式  
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			// An MD5 digest is 16 bytes, so this bound equals j; each byte becomes two zero-padded
			// lowercase hex digits, 32 characters in all.
			for (int i = 0; i < 16; i++) {
				byte byte0 = md[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			md5hex = new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return md5hex;
	}

	private static String joinHex(byte[] bytes, String sep) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 255 turns negative bytes into 0 to 255 before formatting, so -1 prints
			// as "ff".
			sb.append(Integer.toHexString(b & 255)).append(sep);
		}
		return sb.toString();
	}

	public static String highlightRange(String text, int start, int len) {
		StringBuilder sb = new StringBuilder(text);
		// Wraps the len characters from start in raw HTML tags; the closing tag's position adds
		// the opening tag's length. ("abcdef", 2, 2) gives "ab<font color=red>cd</font>ef", and
		// start plus len must stay within text.
		sb.insert(start, "<font color=red>");
		sb.insert(start + len + "<font color=red>".length(), "</font>");
		return sb.toString();
	}
	
	public static final boolean isDigitsOnly(String str) {
		// The * also matches the empty string, so "" returns true; a null str throws.
		Pattern p = Pattern.compile("^[0-9]*$");
		Matcher m = p.matcher(str.toString());
		return m.find();
	}
	
	/**
	 * 判断搜索的拼音是否匹配全拼
	 * @param conBean 联系人
	 * @param number 搜索的拼音
	 * @return
	 */
	public static boolean hasFullSpellMatch(ContactBean conBean, String number) {
		// Every comma-separated full spelling is tried; within one, the query is consumed from the
		// start of each "~"-separated syllable, moving on to the next syllable at the first
		// mismatch. A spelling matches only when the whole query is consumed: "zhang~san" with
		// "zs" takes 'z' from "zhang" and 's' from "san", so the result is true.
		if (conBean != null && number != null) {
			String[] fullPys = conBean.getFullSpell().split(",");
			int subLength = 0;
			for (String preSpell : fullPys) {
				subLength = 0;
				String s = number;
				for (String pys : preSpell.split("~")) {
					for (int i = 0, len = pys.length(); i < len; i++) {
						if ("".equals(s)) {
							break;
						}
						if (s.charAt(0) == pys.charAt(i)) {
							s = s.substring(1);
							subLength += 1;
						} else {
							break;
						}
					}
				}
				if (subLength == number.length()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 首字母匹配，返回名字中匹配的部分，无匹配时返回number
	 * @param conBean  联系人
	 * @param number  搜索的拼音
	 * @return
	 */
	public static String matchInitials(ContactBean conBean, String number) {
		int index = -1; //记录下标
		String name = number;//记录名字
		if (conBean != null && number != null) {
			// The query must occur inside one comma-separated initials string, and its index is
			// reused as a character index into the display name, so the name needs at least index
			// plus query length characters; initials "zs" with query "s" return the name's second
			// character.
			String[] pyIn = conBean.getFirstSpell().split(",");
			for (String p : pyIn) {
				index = p.indexOf(number);
				if (index >= 0) {
					name = number;
					name = conBean.getDisplayName().substring(index,index + name.length());
					break;
				}
			}
		}
		return name;
	}
	
	public static String matchFullSpell(ContactBean conBean, String number) {
	    // The pinyin is split on "~" and part i is paired with display-name character i, so the
	    // name needs at least as many characters as parts. A character is kept when its syllable
	    // matches at least one leading character of the query still left; with parts "zhang" and
	    // "san" and query "zs", characters 0 and 1 are kept.
	    String accurate = PinyinConverter.toPinyinFull(conBean.getDisplayName());
	    StringBuilder sb = new StringBuilder();
	    if (conBean != null && number != null) {
	        int subLength = 0;
	        String s = number;
	        String[] pyIn = accurate.split("~");
	        sb.delete(0, sb.length());
	        for(int i=0;i<pyIn.length;i++){
	            subLength = 0;
	            for (int j = 0, len = pyIn[i].length(); j < len; j++) {
                    if ("".equals(s)) {
                        break;
                    }
                    if (s.charAt(0) == pyIn[i].charAt(j)) {
                        s = s.substring(1);
                        subLength += 1;
                    } else {
                        break;
                    }
                }
                if (subLength!=0) {
                    sb.append(conBean.getDisplayName().subSequence(i, i+1));
                }
            }
        }
	    return sb.toString();
	}
	
	/**
	 * app版本号缓存
	 */
	private static String cachedVersionCode = null;
	public static final String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo("com.zalvafen.echo", 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public static final String getVersionCode(Context context) {
		// The code is cached as text after the first successful lookup; on NameNotFoundException
		// nothing is cached, null is returned and the next call tries again.
		if (cachedVersionCode != null) {
			return cachedVersionCode;
		}
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo("com.zalvafen.echo", 0);
			cachedVersionCode = pinfo.versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return cachedVersionCode;
	}
	
	public static final String normalizePhone(String phone) {
		String normalizedPhone = "";
		if (!TextUtils.isEmpty(phone)) {
			try {
				// Dashes, spaces and every "+86" anywhere are removed, then one leading "86" is
				// dropped: "+86 138-0000-0000" and "8613800000000" both give "13800000000". Empty
				// or null input gives "".
				normalizedPhone = phone.replace("-", "");
				normalizedPhone = normalizedPhone.replace(" ", "");
				normalizedPhone = normalizedPhone.replace("+86", "");
				if (normalizedPhone.startsWith("+86")) {
					normalizedPhone = normalizedPhone.replace("+86", "");
				} else if (normalizedPhone.startsWith("86")) {
					normalizedPhone = normalizedPhone.substring(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return normalizedPhone;
	}

	public static String formatNumber(String phone) { return normalizePhone(phone); }

	public static String normalizeNumber(String phone) { return normalizePhone(phone); }
	
	/**
	 * preId is a comma-separated id list in which "-1" stands for no ids; the result ends with a
	 * comma unless it is "-1". From "3,5,7", sid 5 gives "3,7," and sid 3 gives "5,7,", while
	 * removing the only id, as in "5" with sid 5, gives "-1".
	 */
	public static String removeGroupId(String preId, int sid) {
		String finalId = "";
		if (preId.equalsIgnoreCase("-1")) {
			finalId = "-1";
		} else {
			// 在preId后面加一个","号
			String preIdStr = null;
			if (!preId.endsWith(",")) {
				preIdStr = preId + ",";
			} else {
				preIdStr = preId;
			}
			
			// 包含sid,
			int prefixIdIndex = preIdStr.indexOf(sid + ",");
			
			// ,sid, or sid, 
			if (prefixIdIndex == 0) {
				finalId = preIdStr.substring((sid + ",").length());
			} else if (prefixIdIndex > 0) {
			    finalId = preIdStr. replaceAll("," + sid + ",", ",");
			} else {
				finalId = preId;
			}
			
			if (!finalId.endsWith(",")) {
				finalId = finalId + ",";
			}
			
			if (finalId.equals(",") || finalId.equals("")) {
			    finalId = "-1";
			}
		}

		return finalId;
	}
	
	public static String generateOrderSuffix() {
		// The timestamp has one-second resolution, so calls within the same second return the same
		// suffix.
		Date date = new java.util.Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String timestamp = formatter.format(date);
		
		return timestamp;
	}
	
	public static String[] splitPrice(String price) {
		// Splits at the first dot: "12.50元" gives {"12", ".50"} with 元 removed, and text without a
		// dot gets ".00", so "12" gives {"12", ".00"}.
		String[] result = new String[]{"", ""};
		int i = price.indexOf(".");
		if (i < 0) {
			result[0] = price + "";
			result[1] = ".00";
		} else {
			result[0] = price.substring(0, i);
			result[1] = price.substring(i, price.length());
			if (result[1] != null && result[1].endsWith("元")) {
				result[1] = result[1].replace("元", "");
			}
		}
		
		return result;
	}
	
	/**
	 * Sets the list height to the sum of all item heights plus the dividers between items, so the
	 * adapter and layout params must already be set. measure(0, 0) passes UNSPECIFIED specs, so
	 * each item reports its own natural height.
	 */
	public static void fixListViewHeight(ListView listView){
		ListAdapter adapter = listView.getAdapter();
		if (adapter!=null) {
			int totalHeight = 0;
			for (int i=0;i<adapter.getCount();i++) {
				View listItem = adapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

	/**
	 * 提供（相对）精确的加法运算。
	 * 
	 * @param d1
	 *            被加数
	 * @param d2
	 *            加数
	 * @return 两个参数的和
	 */
	public static double sum(double d1, double d2) {
		// Going through Double.toString keeps the short decimal form, so 0.1 plus 0.2 returns 0.3
		// rather than 0.30000000000000004.
		BigDecimal b1 = new BigDecimal(Double.toString(d1));
		BigDecimal b2 = new BigDecimal(Double.toString(d2));
		return b1.add(b2).doubleValue();
	}

	/**
	 * 收件箱中最大短信id
	 */
	private static int cachedMaxSmsId = 0;
	/**
	 * Returns 0 until queryMaxSmsId has found at least one inbox row; context is unused.
	 */
	public static int getCachedMaxSmsId(Context context) {
		return cachedMaxSmsId;
	}
	
	public static int queryMaxSmsId(Context context) {
		Context tempContext = context.getApplicationContext();
		int maxid = 0;
		ContentResolver cr = tempContext.getContentResolver();
		// Sorting by _id descending makes the first row the largest id; with no rows or a null
		// cursor the result is 0 and the cache keeps its earlier value.
		Cursor cursor = cr.query(Uri.parse("content://sms/inbox"), new String[] { "_id" },
				null, null, "_id desc"); // 没有条件 所有短信
		if (cursor != null && cursor.moveToNext()) {
			maxid  = cursor.getInt(0);
			cachedMaxSmsId = maxid;
		}
		if (cursor != null) {
			cursor.close();
		}
		System.out.println("---------------最大id:"+maxid);
		return maxid;
	}
	
	private static int maxId = -1;
	public static void setMaxId(Context ctx, int id) {
		// The id is kept both in memory and in the "sp_max_id" preference read by getMaxId.
		maxId = id;
		PreferenceStore store = new PreferenceStore(ctx);
		store.setInt("sp_max_id", id);
	}
	
	public static int getMaxId(Context context) {
		PreferenceStore store = new PreferenceStore(context);
		// -1 marks "no value" at each level: the stored preference is tried first, then the
		// in-memory maxId, and last the inbox query, whose result is persisted so later calls skip
		// it. The in-memory value is written back even when it is -1.
		int sharedMaxId = store.getInt("sp_max_id", -1);
		if (sharedMaxId == -1) {
			store.setInt("sp_max_id", maxId);
			sharedMaxId = maxId;
		}
		if (sharedMaxId == -1) {
			maxId = queryMaxSmsId(context);
			store.setInt("sp_max_id", maxId);
			sharedMaxId = maxId;
		}
		return sharedMaxId;
	}
	
	public static String[] appendString(String[] origins, String tail) {
		// Returns a new array one longer with tail last; origins is left unchanged and must be
		// non-null.
		String[] news = new String[origins.length + 1];
		for (int i = 0; i < origins.length; i++) {
			news[i] = origins[i];
		}
		news[origins.length] = tail;
		return news;
	}
	
	public static void openPage(Activity act, Class<?> cls, String text) {
		Intent intent = new Intent(act, cls);
		// The target reads this text from the "backImgText" extra, the same key the two launch
		// methods below use.
		intent.putExtra("backImgText", text);
		act.startActivity(intent);
	}
	
	public static void startActivityWithTwoTexts(Activity act, Class<?> cls,String backImgText,String feedbacklist) {
		Intent intent = new Intent(act, cls);
		intent.putExtra("backImgText", backImgText);
		intent.putExtra("feedbacklist", feedbacklist);
		act.startActivity(intent);
	}
	
	public static void startActivityForResultWithText(Activity act, Class<?> cls, String text, int requestCode) {
		Intent intent = new Intent(act, cls);
		intent.putExtra("backImgText", text);
		act.startActivityForResult(intent, requestCode);
	}
	
	public static void refreshFeedbackState(Context context) { BroadcastHelper.sendRefreshBroadcast(context); }

	public static void hideKeyboard(Activity act) {
		InputMethodManager inputMethodManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE); 
		// The keyboard is hidden through the focused view's window token, so nothing happens when
		// no view has focus.
		View focus = act.getCurrentFocus();
		if (focus != null) {
			inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		}
	}
}
