// Stand-in for the backend's ALK device calls (ws/xlyh_service.php, action "alk"): binds a glucose
// meter or thermometer to a user (a device bound to another user is refused), answers the user's
// bound addresses, and keeps the uploaded temperatures and glucose readings with their ids.
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AlkService {

    public record Temperature(int id, String tmp, String usertype, String addtime) {
    }

    public record Glucose(int id, String gluInfo, String addtime, String usertype) {
    }

    private static final class User {
        String glucoseMac = "";
        String thermometerMac = "";
        final List<Temperature> temperatures = new ArrayList<>();
        final List<Glucose> glucose = new ArrayList<>();
    }

    private final Map<String, User> users = new HashMap<>();
    private int lastTmpId;
    private int lastGluId;

    synchronized JsonObject answer(JsonObject data) {
        String cmd = text(data, "cmd");
        String userId = text(data, "user_id");
        if (userId.isEmpty()) {
            return fail("用户未登录");
        }
        User user = user(userId);
        switch (cmd) {
            case "bundl_alk_glucose":
            case "bundl_alk_tmp": {
                String mac = text(data, "mac_address");
                String owner = owner(mac);
                if (owner != null && !owner.equals(userId)) {
                    return fail("该设备已被其他用户绑定");
                }
                bind(userId, cmd.equals("bundl_alk_glucose") ? "alk_glucose" : "alk_tmp", mac);
                JsonObject reply = ok();
                reply.addProperty("data", text(data, "dev_name"));
                return reply;
            }
            case "get_alk_macaddress": {
                JsonObject macs = new JsonObject();
                macs.addProperty("alk_glu_macaddress", user.glucoseMac);
                macs.addProperty("alk_tem_macaddress", user.thermometerMac);
                JsonObject reply = ok();
                reply.add("data", macs);
                return reply;
            }
            case "add_alk_tmp": {
                String tmp = text(data, "tmp");
                if (tmp.isEmpty()) {
                    return fail("体温数据为空");
                }
                Temperature t = new Temperature(++lastTmpId, tmp, text(data, "usertype"), now());
                user.temperatures.add(t);
                JsonObject saved = new JsonObject();
                saved.addProperty("addtime", t.addtime());
                saved.addProperty("tmp_id", t.id());
                JsonObject reply = ok();
                reply.add("data", saved);
                return reply;
            }
            case "add_alk_glu": {
                JsonElement info = data.get("info");
                if (info == null || !info.isJsonArray() || info.getAsJsonArray().isEmpty()) {
                    return fail("血糖数据为空");
                }
                JsonArray ids = new JsonArray();
                for (JsonElement e : info.getAsJsonArray()) {
                    JsonObject reading = e.getAsJsonObject();
                    Glucose g = new Glucose(++lastGluId, text(reading, "glu_info"), text(reading, "addtime"), text(data, "usertype"));
                    user.glucose.add(g);
                    ids.add(g.id());
                }
                JsonObject saved = new JsonObject();
                saved.add("glu_id", ids);
                JsonObject reply = ok();
                reply.add("data", saved);
                return reply;
            }
            default:
                return fail("未知的接口：alk/" + cmd);
        }
    }

    /** Binds a device to a user: devType alk_glucose or alk_tmp. */
    public synchronized void bind(String userId, String devType, String mac) {
        User user = user(userId);
        if (devType.equals("alk_glucose")) {
            user.glucoseMac = mac;
        } else {
            user.thermometerMac = mac;
        }
    }

    public synchronized String getBoundMac(String userId, String devType) {
        User user = user(userId);
        return devType.equals("alk_glucose") ? user.glucoseMac : user.thermometerMac;
    }

    public synchronized List<Temperature> getTemperatures(String userId) {
        return new ArrayList<>(user(userId).temperatures);
    }

    public synchronized List<Glucose> getGlucose(String userId) {
        return new ArrayList<>(user(userId).glucose);
    }

    private User user(String userId) {
        return users.computeIfAbsent(userId, k -> new User());
    }

    private String owner(String mac) {
        for (Map.Entry<String, User> e : users.entrySet()) {
            if (mac.equals(e.getValue().glucoseMac) || mac.equals(e.getValue().thermometerMac)) {
                return e.getKey();
            }
        }
        return null;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("result_code", "SUCCESS");
        return reply;
    }


}
