/*
 * Turns the text replies of the older endpoints into entity objects. Every public parser first
 * runs checkResult, which parses the JSON and throws ServerException unless state is "1". Lists
 * are read from a named array and converted by one shared Gson. Before conversion, rename copies
 * keys from the newer field names to the names the older entities use, keeping both, so Gson fills
 * the older fields. Malformed JSON raises JSONException.
 */
package com.pelvedor.gzq.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvedor.gzq.entity.Activity;
import com.pelvedor.gzq.entity.Car;
import com.pelvedor.gzq.entity.City;
import com.pelvedor.gzq.entity.ModifiedCase;
import com.pelvedor.gzq.entity.ModifiedShop;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.exception.ServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 解析旧版接口的返回：state 为 "1" 才成功，否则抛出带 message 的 ServerException。
 * 列表在 "list" 中；与新版接口共用的地址，其字段名在这里换成旧实体的字段名。
 */
public class ResponseParser {

    private static Gson gson = new Gson();

    public static JSONObject checkResult(String response) throws JSONException, ServerException {
        JSONObject json = new JSONObject(response);
        // optString gives an empty string for a missing state, so a reply without state also
        // fails. A state sent as the number 1 becomes the text "1" and passes.
        if (!"1".equals(json.optString("state"))) {
            // A missing message gives an empty string, not null.
            throw new ServerException(json.optString("message"));
        }
        return json;
    }

    /**
     * 品牌按首字母分组：{"list":{"A":[{id,name,logo}],...}}
     */
    public static ArrayList<Car> parseCarList(String response) throws JSONException, ServerException {
        // optJSONObject returns null when list is missing or is not an object, which leads to an
        // empty result below.
        JSONObject list = checkResult(response).optJSONObject("list");
        ArrayList<Car> cars = new ArrayList<Car>();
        if (list == null) {
            return cars;
        }
        // Only the keys A to Z are read, in that order, so the result is ordered by letter. Any
        // other key, such as a lowercase letter or a symbol, is skipped.
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            JSONArray array = list.optJSONArray("" + letter);
            if (array == null) {
                continue;
            }
            for (int i = 0; i < array.length(); i++) {
                Car car = gson.fromJson(array.getJSONObject(i).toString(), Car.class);
                // Each car records the letter key it was listed under.
                car.setFirstLetter("" + letter);
                // Marks the last car of each letter group. For example, with three cars under B,
                // only index 2 gets true.
                car.setIsStern(i == array.length() - 1);
                cars.add(car);
            }
        }
        return cars;
    }

    /**
     * 关注的品牌在 "brandList" 中
     */
    public static ArrayList<Car> parseBrandList(String response) throws JSONException, ServerException {
        // Followed brands come from the brandList array rather than list; a missing array gives
        // null.
        return parseList(checkResult(response), "brandList", new TypeToken<ArrayList<Car>>() {}.getType());
    }

    public static ArrayList<ModifiedCase> parseModifiedCases(String response) throws JSONException, ServerException {
        return parseList(checkResult(response), "list", new TypeToken<ArrayList<ModifiedCase>>() {}.getType());
    }

    public static ArrayList<Activity> parseActivities(String response) throws JSONException, ServerException {
        return parseList(checkResult(response), "list", new TypeToken<ArrayList<Activity>>() {}.getType());
    }

    public static ArrayList<ModifiedShop> parseShopList(String response) throws JSONException, ServerException {
        return parseList(checkResult(response), "list", new TypeToken<ArrayList<ModifiedShop>>() {}.getType());
    }

    public static ArrayList<City> parseCities(String response) throws JSONException, ServerException {
        return parseList(checkResult(response), "list", new TypeToken<ArrayList<City>>() {}.getType());
    }

    /**
     * 附近车模（find/nearbyModel）
     */
    public static ArrayList<User> parseCarModels(String response) throws JSONException, ServerException {
        // On each element, this copies uname to name, ulogo to avatar, utype to type,
        // prestigevalue to prestige and sharecount to share before Gson maps the element onto
        // User.
        return parseList(checkResult(response), "list", new TypeToken<ArrayList<User>>() {}.getType(),
                "uname", "name", "ulogo", "avatar", "utype", "type", "prestigevalue", "prestige", "sharecount", "share");
    }

    /**
     * 活动详情（share/activityDetails）
     */
    public static Activity parseActivity(String response) throws JSONException, ServerException {
        JSONObject json = checkResult(response);
        // Top-level keys are renamed first, so the nested arrays below are found under their new
        // names: pictureList, activityUserList and loveUserList.
        rename(json, "uid", "userId", "uname", "userName", "ulogo", "userLogo", "tel", "phone",
                "activitycount", "activityNumber", "love_number", "loveNumber",
                "comment_number", "commentNumber", "picture", "pictureList", "topic", "topicList",
                "activity", "activityUserList", "love", "loveUserList");
        renameAll(json.optJSONArray("pictureList"), "bigpath", "bigPath");
        // In each participant and each liker, id is copied to uid, username to name and logo to
        // avatar.
        renameAll(json.optJSONArray("activityUserList"), "id", "uid", "username", "name", "logo", "avatar");
        renameAll(json.optJSONArray("loveUserList"), "id", "uid", "username", "name", "logo", "avatar");
        // The whole object goes to Gson, old keys included; Gson ignores any key that has no
        // matching field.
        return gson.fromJson(json.toString(), Activity.class);
    }

    private static <T> ArrayList<T> parseList(JSONObject json, String key, Type type, String... names)
            throws JSONException {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            // A missing array gives null, unlike parseCarList, which gives an empty list, so
            // callers must check for null.
            return null;
        }
        // When no names are passed, renaming changes nothing.
        renameAll(array, names);
        return gson.fromJson(array.toString(), type);
    }

    private static void renameAll(JSONArray array, String... names) throws JSONException {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws JSONException if an element is not an object.
            rename(array.getJSONObject(i), names);
        }
    }

    // names 成对：新版字段名，旧实体字段名
    private static void rename(JSONObject json, String... names) throws JSONException {
        // The condition i + 1 < length stops before a trailing unpaired name, so with an odd count
        // the last name is ignored.
        for (int i = 0; i + 1 < names.length; i += 2) {
            // Copies only when the new-name key exists and the old-name key does not, so a value
            // the server already sent under the old name is kept. The source key also stays in
            // place.
            if (json.has(names[i]) && !json.has(names[i + 1])) {
                json.put(names[i + 1], json.get(names[i]));
            }
        }
    }
}
