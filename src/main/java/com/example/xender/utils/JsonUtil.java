/*
 * Converts the app's transfer data to and from JSON text: device identity (User), ordered
 * file-message lists (Messages), per-type summaries (TypeInfo), plain type-name lists and contacts
 * (ContactInfoBean). Each get*Json builds a JSONObject and returns its string, and the matching
 * parse* method reads the same keys back, so a key renamed on one side must be renamed on the
 * other. Most errors are caught and printed, not thrown, so callers get partial or default results
 * instead of exceptions. Several writers share the "namelist" key, so a reader must know which
 * writer produced the text.
 */
package com.example.xender.utils;

import com.example.xender.activity.base.MyApplication;
import com.example.xender.bean.Messages;
import com.example.xender.bean.User;
import com.example.xender.exchange.bean.ContactInfoBean;
import com.example.xender.exchange.bean.TypeInfo;
import com.example.xender.exchange.utils.ExShareFileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Returns null when ip is null. A null name is replaced in the caller's own User with the
	 * localized "buding_phone" string, so that change outlives the call; ip, name and iconid are
	 * the keys parseJson reads.
	 */
	public static String getJson(User user) {
		if (user.ip == null)
			return null;
		if (user.name == null)
			user.name = MyApplication.context.getString(MyApplication.resourceExchange
					.getstring("buding_phone"));
		JSONObject object = new JSONObject();
		try {
			object.put("ip", user.ip);
			object.put("name", user.name);
			object.put("iconid", user.iconIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * Never returns null: the User gets defaults (name "phone", ip "", iconIndex 1) before
	 * parsing, so an absent key keeps its default and unparseable text yields an all-default User.
	 * A failure partway, e.g. a non-integer iconid, keeps the name and ip already set.
	 */
	public static User parseJson(String str) {
		User user = null;
		try {
			user = new User();
			user.name = "phone";
			user.ip = "";
			user.iconIndex = 1;

			JSONObject obj = new JSONObject(str);
			if (obj.has("name")) {
				user.name = obj.getString("name");
			}
			if (obj.has("ip")) {
				user.ip = obj.getString("ip");
			}
			if (obj.has("iconid")) {
				user.iconIndex = obj.getInt("iconid");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}


	/**
	 * 约定一种传输包类型：根据有序的发送 Vector类转为json数组保存。 例如
	 * {"name":"b.java", "size":100, "date":1201948379810, "joinDate":0 }
	 */
	public static String getMessagesJson(Vector<Messages> msgs) {
		// A null vector gives null and an empty one gives {"list":[]}. Objects shaped like the
		// example above are written in vector order and wrapped in an array under "list", which
		// parseMessagesJson reads in the same order.
		if (msgs != null) {
			JSONObject obj = new JSONObject();
			JSONArray array = new JSONArray();
			for (int i = 0; i < msgs.size(); i++) {
				JSONObject object = new JSONObject();
				try {
					object.put("name", msgs.get(i).getName());
					object.put("size", msgs.get(i).getSize());
					object.put("date", msgs.get(i).getDate());
					object.put("joinDate", msgs.get(i).getJoinDate());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(object);
			}
			try {
				obj.put("list", array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj.toString();
		}
		return null;
	}

	/**
	 * 解析Message信息。
	 * 
	 * @param str
	 * @return
	 */
	public static ArrayList<Messages> parseMessagesJson(String str) {
		// Never returns null. name, size and date are required: if an entry lacks one, the outer
		// catch ends the loop and only the entries before it are returned. A missing or
		// unparseable "list" gives an empty list.
		ArrayList<Messages> list = new ArrayList<Messages>();
		try {
			JSONObject obj = new JSONObject(str);
			JSONArray array = obj.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Messages msg = new Messages();
				msg.setName(object.getString("name"));
				// The type is not sent; the receiving side derives it from the file name.
				msg.setType(ExShareFileUtil.getFileTypePath(object
						.getString("name")));
				msg.setSize(object.getLong("size"));
				msg.setDate(object.getLong("date"));// 获取传输时Message的startDate
				try {
					// joinDate is optional: if it is absent or unreadable, it becomes 0 and the
					// entry is still kept.
					msg.setJoinDate(object.getLong("joinDate"));
				} catch (Exception e) {
					msg.setJoinDate(0L);
				}// 获取传输一个文件时，下一个头文件的请求时间
				list.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Writes name, size and type under "namelist". userList must be non-null, because only
	 * JSONException is caught.
	 */
	public static String getNameListJson(List<Messages> userList) {
		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < userList.size(); i++) {
				Messages msg = userList.get(i);
				JSONObject object = new JSONObject();
				object.put("name", msg.getName());
				object.put("size", msg.getSize());
				object.put("type", msg.getType());
				array.put(object);
			}
			obj.put("namelist", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj.toString();
	}

	/**
	 * Builds the single pair {name: date}, with the key chosen by the caller, so
	 * parseDataFinishJson must be given the same name. A null date gives null.
	 */
	public static String getDataFinishJson(String name, String date) {
		if (date == null)
			return null;
		JSONObject obj = new JSONObject();
		try {
			obj.put(name, date);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Returns null when str is not valid JSON or lacks the key; the exception is dropped without
	 * printing.
	 */
	public static String parseDataFinishJson(String name, String str) {
		String date = null;
		try {
			JSONObject obj = new JSONObject(str);
			if (obj.has(name)) {
				date = obj.getString(name);
			}
		} catch (Exception e) {

		}
		return date;
	}
	
	public static String getAllTypeJson(List<TypeInfo> types) {
		JSONObject json = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < types.size(); i++) {
				JSONObject obj = new JSONObject();
				obj.put("name", types.get(i).name);
				obj.put("num", types.get(i).num);
				obj.put("size", types.get(i).size);
				array.put(obj);
			}
			json.put("namelist", array);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Valid JSON without a "namelist" array gives null, but unparseable text gives an empty list,
	 * because the exception skips the return null. Fields missing from an entry keep TypeInfo's
	 * own defaults, and an error partway returns the entries read so far.
	 */
	public static List<TypeInfo> parseTypesJson(String strTypes) {
		JSONObject jObject = null;
		JSONArray jArray = null;
		List<TypeInfo> list = new ArrayList<TypeInfo>();
		try {
			jObject = new JSONObject(strTypes);
			if (null != jObject && jObject.has("namelist")) {
				jArray = jObject.getJSONArray("namelist");
			}
			if (null == jArray) {
				return null;
			} else {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsonObject = jArray.getJSONObject(i);
					TypeInfo type = new TypeInfo();
					if (jsonObject.has("name"))
						type.name = jsonObject.getString("name");
					if (jsonObject.has("num"))
						type.num = jsonObject.getInt("num");
					if (jsonObject.has("size"))
						type.size = jsonObject.getLong("size");
					list.add(type);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Null or empty input gives null, not an empty array. Otherwise each string s becomes {"name":
	 * s} under "namelist".
	 */
	public static String getTypesJson(List<String> typelist) {
		if (typelist != null && typelist.size() > 0) {
			JSONObject json = new JSONObject();
			try {
				JSONArray array = new JSONArray();
				for (int i = 0; i < typelist.size(); i++) {
					JSONObject obj = new JSONObject();
					obj.put("name", typelist.get(i));
					array.put(obj);
				}
				json.put("namelist", array);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json.toString();
		} else {
			return null;
		}
	}
	
	/**
	 * Uses the same null/empty split as parseTypesJson. Entries without "name" are skipped, so the
	 * result can be shorter than the array; getTypesJson's output for ["a","b"] reads back as
	 * ["a","b"].
	 */
	public static List<String> parseSendTypesJson(String strTypes) {
		JSONObject jObject = null;
		JSONArray jArray = null;
		List<String> mlist = new ArrayList<String>();
		try {
			jObject = new JSONObject(strTypes);
			if (null != jObject && jObject.has("namelist")) {
				jArray = jObject.getJSONArray("namelist");
			}
			if (null == jArray) {
				return null;
			} else {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsonObject = jArray.getJSONObject(i);
					if (jsonObject.has("name")) {
						mlist.add(jsonObject.getString("name"));
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mlist;
	}

	/**
	 * Null gives null. Each contact becomes Nick plus the arrays JennPhone (number, type),
	 * JennEmail (address, type) and JennAddress (country, city, street, postcode, type);
	 * phoneList, emailList and structuredList are iterated directly, so they must be non-null.
	 */
	public static String getContactJson(ArrayList<ContactInfoBean> list) {
		JSONObject jsonObj = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		if (list == null) {
			return null;
		}
		try {
			for (ContactInfoBean info : list) {
				JSONObject jsonObjArr = new JSONObject();
				jsonObjArr.put("Nick", info.getNick());
				JSONArray jsonPhone = new JSONArray();
				for (ContactInfoBean.JennPhone jp : info.phoneList) {
					JSONObject jsonObjJP = new JSONObject();
					jsonObjJP.put("number", jp.getNumber());
					jsonObjJP.put("type", jp.getType());
					jsonPhone.put(jsonObjJP);
				}
				jsonObjArr.put("JennPhone", jsonPhone);
				JSONArray jsonEmail = new JSONArray();
				for (ContactInfoBean.JennEmail je : info.emailList) {
					JSONObject jsonObjJE = new JSONObject();
					jsonObjJE.put("address", je.getAdress());
					jsonObjJE.put("type", je.getType());
					jsonEmail.put(jsonObjJE);
				}
				jsonObjArr.put("JennEmail", jsonEmail);
				JSONArray jsonAddress = new JSONArray();
				for (ContactInfoBean.JennAdrress ja : info.structuredList) {
					JSONObject jsonObjJA = new JSONObject();
					jsonObjJA.put("country", ja.getCountry());
					jsonObjJA.put("city", ja.getCity());
					jsonObjJA.put("street", ja.getStreet());
					jsonObjJA.put("postcode", ja.getPostcod());
					jsonObjJA.put("type", ja.getType());
					jsonAddress.put(jsonObjJA);
				}
				jsonObjArr.put("JennAddress", jsonAddress);
				jsonArr.put(jsonObjArr);
			}
			jsonObj.put("ContactInfo", jsonArr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	/**
	 * Reverses getContactJson. Missing strings default to "" and missing type values to 2, so
	 * incomplete contacts still load. A missing "ContactInfo" key gives an empty list; on a
	 * JSONException the contacts already added are returned and the rest are dropped.
	 */
	public static ArrayList<ContactInfoBean> parseContactJson(String strJson) {
		JSONObject jObject = null;
		JSONArray jArray = null;
		ContactInfoBean info;
		ArrayList<ContactInfoBean> mlist = new ArrayList<ContactInfoBean>();
		try {
			jObject = new JSONObject(strJson);
			if (null == jObject || !jObject.has("ContactInfo")) {
				return mlist;
			}
			jArray = jObject.getJSONArray("ContactInfo");

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject result = jArray.getJSONObject(i);
				info = new ContactInfoBean();
				if (result.has("Nick")) {
					info.setNick(result.getString("Nick"));
				} else {
					info.setNick("");
				}
				if (result.has("JennPhone")) {
					JSONArray jArrayPhone = result.getJSONArray("JennPhone");
					for (int j = 0; j < jArrayPhone.length(); j++) {
						ContactInfoBean.JennPhone jp = new ContactInfoBean.JennPhone();
						JSONObject resultPhone = jArrayPhone.getJSONObject(j);
						if (resultPhone.has("number")) {
							jp.setNumber(resultPhone.getString("number"));
						} else {
							jp.setNumber("");
						}
						if (resultPhone.has("type")) {
							jp.setType(resultPhone.getInt("type"));
						} else {
							jp.setType(2);
						}
						info.phoneList.add(jp);
					}
				}
				if (result.has("JennEmail")) {
					JSONArray jArrayEmail = result.getJSONArray("JennEmail");
					for (int j = 0; j < jArrayEmail.length(); j++) {
						ContactInfoBean.JennEmail je = new ContactInfoBean.JennEmail();
						JSONObject resultEmail = jArrayEmail.getJSONObject(j);
						if (resultEmail.has("address")) {
							je.setAdress(resultEmail.getString("address"));
						} else {
							je.setAdress("");
						}
						if (resultEmail.has("type")) {
							je.setType(resultEmail.getInt("type"));
						} else {
							je.setType(2);
						}
						info.emailList.add(je);
					}
				}
				if (result.has("JennAddress")) {
					JSONArray jArrayAddress = result.getJSONArray("JennAddress");
					for (int j = 0; j < jArrayAddress.length(); j++) {
						ContactInfoBean.JennAdrress ja = new ContactInfoBean.JennAdrress();
						JSONObject resultAddress = jArrayAddress
								.getJSONObject(j);
						if (resultAddress.has("country")) {
							ja.setCountry(resultAddress.getString("country"));
						} else {
							ja.setCountry("");
						}
						if (resultAddress.has("city")) {
							ja.setCity(resultAddress.getString("city"));
						} else {
							ja.setCity("");
						}
						if (resultAddress.has("street")) {
							ja.setStreet(resultAddress.getString("street"));
						} else {
							ja.setStreet("");
						}
						if (resultAddress.has("postcode")) {
							ja.setPostcod(resultAddress.getString("postcode"));
						} else {
							ja.setPostcod("");
						}
						if (resultAddress.has("type")) {
							ja.setType(resultAddress.getInt("type"));
						} else {
							ja.setType(2);
						}
						info.structuredList.add(ja);
					}
				}
				mlist.add(info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mlist;
	}

}
