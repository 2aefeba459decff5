/*
 * Holds static string helpers: building org.json objects from maps and browsing-history lists,
 * parsing with Gson, reading one field from page JSON, URL decoding, and encrypting through
 * MCHybridDESUtil. It also offers regex checks on text, coercion to int, centred padding, a random
 * pick and a comparator by length. Most helpers catch their exceptions, print them and return an
 * empty, null or partial result instead of failing.
 */
package cncn.mochou.hybrid.utils;

import android.text.TextUtils;

import cncn.mochou.hybrid.db.MCHybridCookie;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理所有的关于字符串的转换
 */

public class MCHybridStringUtils {
	
	/**
	 * Alternation of resource suffixes placed inside the legalUrl pattern.
	 */
	private final static String SUFFIXES = "jpeg|gif|jpg|png|css|js|ico";
	
	public static String stringIsEmpty(String str) {
		// Returns the four-letter text "null" for a null or empty value, not a null reference.
		return TextUtils.isEmpty(str) ? "null" : str;
	}

	public static JSONObject getJsonObject(String key, String value) {
		JSONObject json = new JSONObject();
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public static JSONObject getJsonObject(Map<String, String> map) {
		JSONObject json = new JSONObject();
		// Entries with null values are left out, since org.json removes a key that is put with
		// null.
		for(Map.Entry<String, String> mapItem : map.entrySet()) {
			try {
				json.put(mapItem.getKey(), mapItem.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
	
	/*
	 * 返回包含history数组的JSONObject
	 */
	public static JSONObject getJsonArray(List<MCHybridBrowsingHistory> list, Map<String, String> map) {
		// The map's keys go in first, so a map key named "history" is replaced by the array.
		JSONObject json = getJsonObject(map);
		JSONArray array = new JSONArray();
		try {
			for (MCHybridBrowsingHistory m : list) {
				JSONObject historyJson = new JSONObject();
				historyJson.put("id", m.getId());
				historyJson.put("title", m.getTitle());
				historyJson.put("type", m.getType());
				historyJson.put("url", m.getUrl());
				array.put(historyJson);
			}
			// If a JSONException occurs partway through the list, "history" is never added and
			// only the map fields are returned.
			json.put("history", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}

	/*
	 * 将Json 数据转成 List
	 */
	public static List<MCHybridCookie> cookieJsonToList(String json) {
		// Unlike getParsingEntity, malformed JSON throws to the caller here; Gson returns null for
		// null input.
		@SuppressWarnings("serial")
		List<MCHybridCookie> result = new Gson().fromJson(json,
				new TypeToken<ArrayList<MCHybridCookie>>() {
				}.getType());
		return result;
	}

	/*
	 * 将实体解析
	 */
	public static <T> T getParsingEntity(String json, Class<T> clazz) {
		T result = null;
		try {
			result = new Gson().fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解析从H5页面上面获得的参数
	 */
	public static String getJsonField(String json, String parameter) {
		String jsonFeild = "";
		if(!TextUtils.isEmpty(json)){
			try {
				JSONObject jsonObj = new JSONObject(json);
				// getString turns non-string values into text and throws for a missing key, which
				// ends as "".
				jsonFeild = jsonObj.getString(parameter);
			} catch (JSONException e) {
				e.printStackTrace();
				jsonFeild = "";
			}
		}
		return jsonFeild;
	}
	
	/**
	 * 对URL进行解码
	 * */
	public static String getURLDecoder(String parameterName){
		try {
			// UTF-8 can encode any well-formed string, so the GBK branch runs only for text with
			// unpaired surrogates.
			if(MCHybridStringUtils.getCanEncode(parameterName)){
				parameterName = URLDecoder.decode(parameterName, "UTF-8");
			} else {
				parameterName = URLDecoder.decode(parameterName, "GBK");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return parameterName;
	}
	
	/**
	 * 判断字符串能否以UTF-8编码
	 * */
	public static boolean getCanEncode(String c){
		Charset cs = Charset.forName("utf-8");
		CharsetEncoder ce = cs.newEncoder();
		return ce.canEncode(c);
	}
	
	/**
	 * 将Map转换为JSON字符串
	 * */
	public static String stringToJson(Map<?, ?> map) {
		JSONObject json = new JSONObject(map);
		return json.toString();
	}
	
	/**
	 * 对字段进行加密
	 * */
	public static String jsonToParameter(String json){
		String parameter = "";
		try {
			// Any encryption failure yields "".
			parameter = MCHybridDESUtil.encryptDES(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parameter;
	}
	
	/**
	 * 判断字符串是否全部为汉字
	 * */
	public static boolean isPureText(String result ){  
		// Because of * with ^ and $, the empty string also returns true; "中文" is true and "中a" is
		// false.
		Pattern pat=Pattern.compile("^[\u4e00-\u9fa5]*$");  
		Matcher mc=pat.matcher(result);  
		boolean again = mc.find();
		return again;
	}  
	
	public static boolean isChinese(String s) {
		if(TextUtils.isEmpty(s)) return false;
		// The character class admits CJK ideographs, digits, a space and many ASCII and full-width
		// punctuation marks, with at least one character required across the whole string.
		String regex = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D" + 
	                    "`~!@#$%^&*()+=|{}':;',//[//].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\u00b0\uff0c\u3001\uff1f "
	                    + "0-9]+$";
		Pattern pat = Pattern.compile(regex);
		Matcher mat = pat.matcher(s);
		return mat.matches();
	}
	
	/**
	 * 提取URL中XX.jpeg等资源文件名
	 * */
	public static String legalUrl(String url) {
		// Returns the first match only. For example, ".../img/logo.png?v=1" gives "logo.png", and
		// because \w excludes '-', "my-logo.png" gives "logo.png".
		String regex = "[\\w]+[\\.](" + SUFFIXES + ")";
		Pattern pat = Pattern.compile(regex);
		Matcher mat = pat.matcher(url);
		while (mat.find()) {
			return mat.group();
		}
		return "";
	}
	
	/**
	 * 将数据转换为int
	 * */
	public static int confirmDataType(Object obj) {
		if(obj instanceof Integer) {
			return (Integer)obj;
		} else if (obj instanceof Double) {
			// Truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
			return ((Double)obj).intValue();
		} else if (obj instanceof String) {
			// Non-numeric text throws NumberFormatException to the caller.
			return Integer.parseInt((String) obj);
		}
		// Null, Long and all other types fall through to this value, which as an int is -256.
		return 0xffffff00;
	}
	
	/**
	 * 按长度差生成空白并将较短的字符串居中插入
	 * */
	public static String set(String poet, String senator) {
		// Each unit of length difference adds five spaces. For example, "ab" against "abcd" gives
		// 10 spaces with "ab" inserted at 5. A negative difference builds nothing, so index 0
		// returns poet unchanged.
		int insert = senator.length() - poet.length();
		if (insert != 0) {
			StringBuilder builder = getStringBuilder(insert);
			int index = builder.length() / 2;
			builder.insert(index, poet);
			poet = builder.toString();
		}
		return poet;
	}

	/**
	 * 生成指定数量的空白段
	 * */
	private static StringBuilder getStringBuilder(int insert) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < insert; i++) {
			builder.append("     ");
		}
		return builder;
	}
	
	/**
	 * 生成随机数
	 * */
	public static int randomNumber() {
		// Fills 1..100 and runs 100 random swaps, so the result is always between 1 and 100.
		int[] io = new int[100];
		Random ra = new Random();
		for (int a = 0; a < io.length; a++) {
			io[a] = a + 1;
		}
		for (int a = 0; a < io.length; a++) {
			int Random1 = ra.nextInt(io.length);
			int Random2 = ra.nextInt(io.length);
			// A draw of the same index still uses up one of the 100 rounds.
			if (Random1 == Random2) {
				continue;
			}
			int temp = io[Random1];
			io[Random1] = io[Random2];
			io[Random2] = temp;
		}
		return io[0];
	}
	
	public static class StringSort implements Comparator<String>{

		@Override
		public int compare(String a, String b) {
			// Orders shorter strings first, then by natural order, so "b" sorts before "aa".
			if (a.length() < b.length()) {
				return -1;
			} else if (a.length() == b.length()) {
				return a.compareTo(b);
			} else {
				return 1;
			}
		}
	
	}
	
	
}
