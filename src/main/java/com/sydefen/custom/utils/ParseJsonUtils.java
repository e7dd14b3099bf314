/*
 * Converts org.json objects from server responses into the app's data objects, with one static
 * method per type. Each single-object parser reads fixed keys and returns null when any key is
 * missing or has the wrong type, because the JSONException is caught and only printed. The list
 * parsers walk a JSON array and hand each element to the matching single-object parser, and
 * parseOrder hands its item list to parseService. A change to one element parser therefore changes
 * every list and order built from it.
 */
package com.sydefen.custom.utils;

import com.sydefen.custom.data.Car;
import com.sydefen.custom.data.CarBrand;
import com.sydefen.custom.data.CarModel;
import com.sydefen.custom.data.CoreObject;
import com.sydefen.custom.data.LoginResponse;
import com.sydefen.custom.data.Order;
import com.sydefen.custom.data.PushMessage;
import com.sydefen.custom.data.Service;
import com.sydefen.custom.data.UpdateVersionInfo;
import com.sydefen.custom.data.WebApiError;
import com.sydefen.custom.data.WechatOrder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJsonUtils {
    /**
     * Reads msgId and msgType at the top level, and dependent, title and text from the nested
     * msgContent object; all five must be present for a non-null result.
     */
    public static PushMessage parsePushMessage(JSONObject obj) {
        PushMessage msg = null;
        try {
            String msgId = obj.getString("msgId");
            int msgType = obj.getInt("msgType");
            JSONObject msgContent = obj.getJSONObject("msgContent");
            String dependent = msgContent.getString("dependent");
            String title = msgContent.getString("title");
            String text = msgContent.getString("text");
            msg = new PushMessage(msgId, msgType, dependent, title, text);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Only the nested data object is read, and any fields beside it in obj are ignored.
     */
    public static LoginResponse parseLoginResponse(JSONObject obj) {
    	LoginResponse loginResponse = null;

        try {
        	JSONObject dataObj = obj.getJSONObject("data");
        	
            int id = dataObj.getInt("id");
            String phone = dataObj.getString("phone");
            String token = dataObj.getString("token");
            String name = dataObj.getString("name");
            String sex = dataObj.getString("sex");
            String headImg = dataObj.getString("headImg");

            loginResponse = new LoginResponse(id, phone, token, name, sex, headImg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return loginResponse;
    }
    
    /**
     * Unlike the login parser, this reads statusCode, sysMessage and clientMessage straight from
     * obj rather than from a nested data object.
     */
    public static WebApiError parseError(JSONObject obj) {
    	WebApiError err = null;

        try {
            int ret = obj.getInt("statusCode");
            String sysMsg = obj.getString("sysMessage");
            String clientMsg = obj.getString("clientMessage");
            
            err = new WebApiError(ret, sysMsg, clientMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return err;
    }
    
    /**
     * Reads every key from obj itself; the createDate key becomes the date argument, the last one
     * passed to the constructor.
     */
    public static UpdateVersionInfo parseVersionInfo(JSONObject obj) {
    	UpdateVersionInfo info = null;

        try {
        	String url = obj.getString("url"); 
        	String os = obj.getString("os"); 
        	String vs = obj.getString("vs"); 
        	int code = obj.getInt("code"); 
        	int level = obj.getInt("level"); 
        	String content = obj.getString("content"); 
        	String date = obj.getString("createDate"); 
            
            info = new UpdateVersionInfo(
            		url,
            		os,
            		vs,
            		code,
            		level,
            		content,
            		date);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }
    
    /**
     * Returns an empty list when obj has no data array. When an element's fields fail,
     * parseCarBrand returns null and that null is added, so callers may see null entries. When
     * reading the element itself fails, the loop ends and the entries added so far are kept.
     */
    public static List<CoreObject> parseCarBrands(JSONObject obj) {
    	List<CoreObject> list = new ArrayList<CoreObject>();

        try {
            JSONArray array = obj.getJSONArray("data");
            
			for(int i=0;i<array.length();i++){
				JSONObject object = array.getJSONObject(i);

				list.add(parseCarBrand(object));
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }
    
    public static CarBrand parseCarBrand(JSONObject obj) {
    	CarBrand brand = null;

        try {
        	int id = obj.getInt("id"); 
        	String name = obj.getString("name"); 
        	boolean hot = obj.getBoolean("hot"); 
        	String tag = obj.getString("tag"); 
        	boolean isnew = obj.getBoolean("new"); 
            
            brand = new CarBrand(id, name, hot, tag, isnew);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return brand;
    }
    
    /**
     * Same shape as parseCarBrands: an empty list when data is missing, and a null entry for each
     * model that parseCarModel rejects.
     */
    public static List<CoreObject> parseCarModels(JSONObject obj) {
    	List<CoreObject> list = new ArrayList<CoreObject>();

        try {
            JSONArray array = obj.getJSONArray("data");
            
			for(int i=0;i<array.length();i++){
				JSONObject object = array.getJSONObject(i);

				list.add(parseCarModel(object));
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }
    
    /**
     * All five keys are required; the JSON key new is stored as isnew.
     */
    public static CarModel parseCarModel(JSONObject obj) {
    	CarModel model = null;

        try {
        	int id = obj.getInt("id"); 
        	int carBrandId = obj.getInt("carBrandId");
        	String name = obj.getString("name"); 
        	String tag = obj.getString("tag"); 
        	boolean isnew = obj.getBoolean("new"); 
            
            model = new CarModel(id, carBrandId, name, tag, isnew);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return model;
    }
    
    /**
     * Same loop as the other list parsers, using parseCar for each element.
     */
    public static List<CoreObject> parseCars(JSONObject obj) {
    	List<CoreObject> list = new ArrayList<CoreObject>();

        try {
            JSONArray array = obj.getJSONArray("data");
            
			for(int i=0;i<array.length();i++){
				JSONObject object = array.getJSONObject(i);

				list.add(parseCar(object));
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }
    
    /**
     * Reads nine keys, but the constructor takes each name followed by its id (carBrand,
     * carBrandId, carModel, carModelId), not the order they are read in.
     */
    public static Car parseCar(JSONObject obj) {
    	Car car = null;

        try {
        	int id = obj.getInt("id"); 
        	int userID = obj.getInt("userId");
        	String carBrand = obj.getString("carBrand"); 
        	String carModel = obj.getString("carModel"); 
        	String colour = obj.getString("colour"); 
        	String num = obj.getString("num"); 
        	boolean flag = obj.getBoolean("flag"); 
        	int carBrandId = obj.getInt("carBrandId"); 
        	int carModelId = obj.getInt("carModelId"); 
        	
            car = new Car(id, userID, carBrand, carBrandId, carModel, carModelId, colour, num, flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return car;
    }
    
    /**
     * The carBrand and carModel keys are not read and empty strings are passed in their place, so
     * the result identifies brand and model only by their ids.
     */
    public static Car parseCarNoName(JSONObject obj) {
    	Car car = null;

        try {
        	int id = obj.getInt("id"); 
        	int userID = obj.getInt("userId");
        	String colour = obj.getString("colour"); 
        	String num = obj.getString("num"); 
        	boolean flag = obj.getBoolean("flag"); 
        	int carBrandId = obj.getInt("carBrandId"); 
        	int carModelId = obj.getInt("carModelId"); 
        	
            car = new Car(id, userID, "", carBrandId, "", carModelId, colour, num, flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return car;
    }
    
    /**
     * Same loop again, using parseService for each element.
     */
    public static List<CoreObject> parseServices(JSONObject obj) {
    	List<CoreObject> list = new ArrayList<CoreObject>();

        try {
            JSONArray array = obj.getJSONArray("data");
            
			for(int i=0;i<array.length();i++){
				JSONObject object = array.getJSONObject(i);

				list.add(parseService(object));
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }
    
    /**
     * Serves both service lists and each entry of an order's itemList, so those entries must also
     * carry all seven keys, city included.
     */
    public static Service parseService(JSONObject obj) {
    	Service ser = null;

        try {
        	int id = obj.getInt("id"); 
        	String city = obj.getString("city");
        	String name = obj.getString("name"); 
        	String mark = obj.getString("mark"); 
        	int price = obj.getInt("price"); 
        	int type = obj.getInt("type"); 
        	boolean isnew = obj.getBoolean("new"); 
        	
            ser = new Service(id, city, name, mark, price, type, isnew);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ser;
    }

    /**
     * Unlike the other list parsers, the array sits at data.result; a missing data object or
     * result array gives an empty list, and rejected orders are added as null.
     */
    public static List<CoreObject> parseOrders(JSONObject obj) {
        List<CoreObject> list = new ArrayList<CoreObject>();

        try {
        	JSONObject data = obj.getJSONObject("data");
        	
            JSONArray array = data.getJSONArray("result");
            
			for(int i=0;i<array.length();i++){
				JSONObject object = array.getJSONObject(i);

				list.add(parseOrder(object));
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * The nonce comes from the lower-case key noncestr while the other keys are camel case, and
     * all five values, timeStamp included, are kept as strings.
     */
    public static WechatOrder parseWechatOrder(JSONObject obj) {
        WechatOrder order = null;

        try {
            String partnerID = obj.getString("partnerId");
            String prepayID = obj.getString("prepayId");
            String nonceStr = obj.getString("noncestr");
            String timeStamp = obj.getString("timeStamp");
            String sign = obj.getString("sign");

            order = new WechatOrder(partnerID, prepayID, nonceStr, timeStamp, sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return order;
    }

    /**
     * A missing top-level key, or an itemList entry that is not an object, makes the whole order
     * null; an itemList entry that lacks a field becomes a null entry in serviceList instead.
     */
    public static Order parseOrder(JSONObject obj) {
        Order order = null;

        try {
        	int id = obj.getInt("id"); 
        	int uid = obj.getInt("userId");
        	String orderNumber = obj.getString("orderNumber"); 
        	int price = obj.getInt("price"); 
        	String merchantID = obj.getString("vendorId"); 
        	String phone = obj.getString("vendorPhone"); 
        	JSONArray array = obj.getJSONArray("itemList"); 
        	
        	ArrayList<Service> serviceList = new ArrayList<Service>();
        	for(int i=0;i<array.length();i++){
				JSONObject object = array.getJSONObject(i);

				serviceList.add(parseService(object));
			}
        	
        	// The six date keys are all read with getString, so each must be present for the order
        	// to parse, and their values are kept as strings.
        	int status = obj.getInt("status"); 
        	String createTime = obj.getString("createDate"); 
        	String receivedTime = obj.getString("receivingDate"); 
        	String startTime = obj.getString("dongingDate"); 
        	String endtime = obj.getString("endDate"); 
        	String paytime = obj.getString("payDate"); 
        	String cancelTime = obj.getString("cancelDate"); 
        	String merchantName = obj.getString("vendorName");
        	String address = obj.getString("address");
        	String carInfo = obj.getString("carInfo");
        	String userPhone = obj.getString("userPhone");
        	
            // The constructor order differs from the read order: merchantName, read from
            // vendorName, goes right after merchantID and before phone.
            order = new Order(id, uid, orderNumber, price, merchantID, merchantName, phone, serviceList,
            		status, createTime, receivedTime, startTime, endtime, paytime, cancelTime,address,carInfo,userPhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return order;
    }
}
