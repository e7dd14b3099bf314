/*
 * Stand-in for the app's backend server, which can't be had here: a small in-memory HTTP/JSON
 * server (JDK com.sun.net.httpserver and org.json) on 127.0.0.1 that answers the calls the app
 * makes under /yoja/. The catalog (car brands and models, services per city, the merchant, the
 * latest app version) is read from stubs/backend/catalog.json; users, SMS codes, cars, orders and
 * feedback live in memory only. SMS codes are printed to stdout instead of being sent, and the
 * merchant's side and the payment provider's notice are static methods for tests and runs.
 */
package com.sydefen.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class Backend {

    public static final int OK = 1;
    public static final int BAD_PARAMS = 40001;    // malformed body, missing or invalid parameter
    public static final int BAD_CODE = 40002;      // wrong, used or never sent SMS code
    public static final int PHONE_TAKEN = 40003;   // the phone is already registered
    public static final int BAD_LOGIN = 40004;     // wrong phone or password, or phone not registered
    public static final int NOT_FOUND = 40005;     // unknown path, or no such car / order / service
    public static final int NOT_ALLOWED = 40006;   // another user's id, or the order's status forbids it
    public static final int TOKEN_EXPIRED = 40008; // reserved by the app
    public static final int SERVER_ERROR = 40009;  // unexpected error in this server

    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer server;
    private static String base;

    // The catalog, read once by start().
    private static final List<JSONObject> brands = new ArrayList<>();
    private static final List<JSONObject> models = new ArrayList<>();
    private static final Map<String, List<JSONObject>> servicesByCity = new LinkedHashMap<>();
    private static final Map<Integer, JSONObject> servicesById = new HashMap<>();
    private static JSONObject merchant;
    private static JSONObject version;
    private static String wechatPartnerId;

    // The state, forgotten by reset().
    private static final Map<Integer, User> users = new LinkedHashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<Integer, Car> cars = new LinkedHashMap<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static final List<String> feedbacks = new ArrayList<>();
    private static int nextUserId = 1;
    private static int nextCarId = 1;
    private static int nextOrderId = 1;
    private static int orderSequence = 0;

    // ---------------------------------------------------------------- public API

    /** Starts the server once and returns its base address, e.g. http://127.0.0.1:PORT/yoja/. */
    public static synchronized String start() {
        if (server != null) {
            return base;
        }
        File file = new File(System.getProperty("user.dir"), "stubs/backend/catalog.json");
        try {
            loadCatalog(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.createContext("/", Backend::serve);
            s.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "backend");
                thread.setDaemon(true);
                return thread;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(s::start, "backend-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("backend: interrupted while starting", e);
        } catch (IOException e) {
            throw new UncheckedIOException("backend: cannot start with " + file, e);
        } catch (JSONException e) {
            throw new IllegalStateException("backend: bad catalog " + file, e);
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/yoja/";
        System.setProperty("yj.server", base);
        return base;
    }

    /** The last SMS code sent to the phone with the type (1 sign-up, 2 password, 3 phone), or null. */
    public static synchronized String smsCode(String phone, int type) {
        return codes.get(phone + "/" + type);
    }

    /** The merchant accepts the order: status 0 to 1. */
    public static synchronized void accept(String orderNumber) {
        Order order = step(orderNumber, 0, 1);
        order.vendorId = merchant.optString("id");
        order.vendorName = merchant.optString("name");
        order.vendorPhone = merchant.optString("phone");
        order.receivingDate = now();
    }

    /** The merchant starts the service: status 1 to 2. */
    public static synchronized void startService(String orderNumber) {
        step(orderNumber, 1, 2).dongingDate = now();
    }

    /** The merchant finishes the service, the order waits for payment: status 2 to 3. */
    public static synchronized void finish(String orderNumber) {
        step(orderNumber, 2, 3).endDate = now();
    }

    /** The order is cancelled: any status below 3 to 5. */
    public static synchronized void cancel(String orderNumber) {
        Order order = find(orderNumber);
        if (order.status >= 3) {
            throw new IllegalStateException("order " + orderNumber + " has status " + order.status
                    + ", cannot cancel");
        }
        order.status = 5;
        order.cancelDate = now();
    }

    /** The payment provider's notice that the order is paid: status 3 to 4. */
    public static synchronized void paid(String orderNumber) {
        step(orderNumber, 3, 4).payDate = now();
    }

    /** The feedback texts kept so far. */
    public static synchronized List<String> feedback() {
        return new ArrayList<>(feedbacks);
    }

    /** Forgets users, codes, cars, orders and feedback; the catalog stays. */
    public static synchronized void reset() {
        users.clear();
        codes.clear();
        cars.clear();
        orders.clear();
        feedbacks.clear();
        nextUserId = 1;
        nextCarId = 1;
        nextOrderId = 1;
    }

    // ---------------------------------------------------------------- HTTP

    private static void serve(HttpExchange exchange) throws IOException {
        String answer;
        try {
            Request request = new Request();
            request.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = exchange.getRequestURI().getPath();
            request.path = path.startsWith("/yoja/") ? path.substring("/yoja/".length()) : path;
            request.rawQuery = exchange.getRequestURI().getRawQuery();
            request.rawBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            request.token = exchange.getRequestHeaders().getFirst("token");
            request.userId = exchange.getRequestHeaders().getFirst("userid");
            answer = answer(request);
        } catch (Exception e) {
            e.printStackTrace();
            answer = failure(SERVER_ERROR, "server error: " + e, "服务器错误").toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static synchronized String answer(Request request) throws JSONException {
        JSONObject answer;
        try {
            answer = route(request);
        } catch (Failure f) {
            answer = failure(f.code, f.getMessage(), f.clientMessage);
        } catch (JSONException e) {
            answer = failure(BAD_PARAMS, "bad request: " + e.getMessage(), "参数错误");
        } catch (IllegalArgumentException e) {
            answer = failure(BAD_PARAMS, "bad parameter: " + e.getMessage(), "参数错误");
        }
        return answer.toString();
    }

    private static JSONObject route(Request r) throws JSONException {
        switch (r.method + " " + r.path) {
            case "POST sms/send": return sendSms(r.body());
            case "POST user/signup": return signUp(r.body());
            case "POST user/login": return login(r.body());
            case "POST user/password/find": return findPassword(r.body());
            case "POST user/password/modify": return modifyPassword(auth(r), r.body());
            case "GET user/profile": return modifyProfile(auth(r), r);
            case "GET user/phone": return changePhone(auth(r), r);
            case "POST feedback": return addFeedback(auth(r), r.body());
            case "GET version": return version(r);
            case "GET car/brands": return ok(new JSONArray(brands));
            case "GET car/models": return carModels(r);
            case "GET services": return services(r);
            case "POST mycar/save": return saveCar(auth(r), r.body());
            case "GET mycar/list": return listCars(auth(r));
            case "GET mycar/delete": return deleteCar(auth(r), r);
            case "GET mycar/default": return defaultCar(auth(r), r);
            case "POST order/create": return createOrder(auth(r), r.body());
            case "GET order/list": return listOrders(auth(r), r);
            case "GET order/detail": return orderDetail(auth(r), r);
            case "POST pay/wechat": return prepayWechat(auth(r), r.body());
            case "POST pay/alipay": return prepayAlipay(auth(r), r.body());
            default: throw new Failure(NOT_FOUND, "unknown path: " + r.method + " " + r.path, "请求的地址不存在");
        }
    }

    /** The user named by the userid and token headers; a userId parameter must name the same user. */
    private static User auth(Request r) throws JSONException {
        User user = null;
        try {
            user = users.get(Integer.parseInt(r.userId == null ? "" : r.userId.trim()));
        } catch (NumberFormatException e) {
            // no such user
        }
        if (user == null || user.token == null || !user.token.equals(r.token)) {
            throw new Failure(TOKEN_EXPIRED, "token expired", "登录过期，请重新登录");
        }
        String named = r.method.equals("POST") ? r.body().optString("userId", null) : r.query().get("userId");
        if (named != null && !named.isEmpty() && Integer.parseInt(named.trim()) != user.id) {
            throw new Failure(NOT_ALLOWED, "userId is not the signed-in user", "无权操作");
        }
        return user;
    }

    // ---------------------------------------------------------------- users

    private static JSONObject sendSms(JSONObject body) throws JSONException {
        String phone = phone(body.getString("phone"));
        int type = body.getInt("type");
        if (type < 1 || type > 3) {
            throw new Failure(BAD_PARAMS, "unknown sms type " + type, "参数错误");
        }
        boolean registered = userByPhone(phone) != null;
        if (type == 2 && !registered) {
            throw new Failure(BAD_LOGIN, "phone not registered", "该手机号尚未注册");
        }
        if (type != 2 && registered) {
            throw new Failure(PHONE_TAKEN, "phone already registered", "该手机号已注册");
        }
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        codes.put(phone + "/" + type, code);
        System.out.println("[backend] SMS code for " + phone + " (type " + type + "): " + code);
        return ok();
    }

    private static JSONObject signUp(JSONObject body) throws JSONException {
        String phone = phone(body.getString("phone"));
        String num = body.getString("num");
        String password = body.getString("password");
        if (userByPhone(phone) != null) {
            throw new Failure(PHONE_TAKEN, "phone already registered", "该手机号已注册");
        }
        useCode(phone, 1, num);
        if (password.isEmpty()) {
            throw new Failure(BAD_PARAMS, "empty password", "请输入密码");
        }
        User user = new User();
        user.id = nextUserId++;
        user.phone = phone;
        user.password = password;
        users.put(user.id, user);
        return loginAnswer(user);
    }

    private static JSONObject login(JSONObject body) throws JSONException {
        User user = userByPhone(body.getString("phone"));
        if (user == null || !user.password.equals(body.getString("password"))) {
            throw new Failure(BAD_LOGIN, "wrong phone or password", "手机号或密码错误");
        }
        return loginAnswer(user);
    }

    private static JSONObject loginAnswer(User user) throws JSONException {
        user.token = randomHex(16);
        return ok(json("id", user.id, "phone", user.phone, "token", user.token, "name", user.name,
                "sex", user.sex, "headImg", user.headImg));
    }

    private static JSONObject findPassword(JSONObject body) throws JSONException {
        String phone = body.getString("phone");
        String num = body.getString("num");
        String password = body.getString("newpassword");
        User user = userByPhone(phone);
        if (user == null) {
            throw new Failure(BAD_LOGIN, "phone not registered", "该手机号尚未注册");
        }
        if (password.isEmpty()) {
            throw new Failure(BAD_PARAMS, "empty password", "请输入新密码");
        }
        useCode(phone, 2, num);
        user.password = password;
        return ok();
    }

    private static JSONObject modifyPassword(User user, JSONObject body) throws JSONException {
        String oldPassword = body.getString("oldpassword");
        String newPassword = body.getString("newpassword");
        if (!user.password.equals(oldPassword)) {
            throw new Failure(BAD_LOGIN, "wrong old password", "原密码错误");
        }
        if (newPassword.isEmpty()) {
            throw new Failure(BAD_PARAMS, "empty password", "请输入新密码");
        }
        user.password = newPassword;
        return ok();
    }

    private static JSONObject modifyProfile(User user, Request r) {
        int type = r.intParam("type");
        String value = r.param("value");
        if (type == 1 && !value.trim().isEmpty()) {
            user.name = value.trim();
        } else if (type == 2 && (value.equals("男") || value.equals("女"))) {
            user.sex = value;
        } else {
            throw new Failure(BAD_PARAMS, "bad profile type or value", "参数错误");
        }
        return ok();
    }

    private static JSONObject changePhone(User user, Request r) {
        String phone = phone(r.param("phone"));
        String num = r.param("num");
        if (userByPhone(phone) != null) {
            throw new Failure(PHONE_TAKEN, "phone already registered", "该手机号已注册");
        }
        useCode(phone, 3, num);
        user.phone = phone;
        return ok();
    }

    private static JSONObject addFeedback(User user, JSONObject body) throws JSONException {
        String content = body.getString("content").trim();
        if (content.isEmpty()) {
            throw new Failure(BAD_PARAMS, "empty content", "请输入反馈内容");
        }
        feedbacks.add(content);
        return ok();
    }

    private static JSONObject version(Request r) throws JSONException {
        r.intParam("code");
        JSONObject answer = new JSONObject(version.toString());
        answer.put("statusCode", OK);
        return answer;
    }

    // ---------------------------------------------------------------- catalog

    private static JSONObject carModels(Request r) {
        int brandId = r.intParam("carBrandId");
        JSONArray list = new JSONArray();
        for (JSONObject model : models) {
            if (model.optInt("carBrandId") == brandId) {
                list.put(model);
            }
        }
        return ok(list);
    }

    private static JSONObject services(Request r) {
        List<JSONObject> list = servicesByCity.get(r.param("city"));
        return ok(list == null ? new JSONArray() : new JSONArray(list));
    }

    // ---------------------------------------------------------------- cars

    private static JSONObject saveCar(User user, JSONObject body) throws JSONException {
        int id = body.optInt("id", 0);
        int brandId = body.getInt("carBrandId");
        int modelId = body.getInt("carModelId");
        String colour = body.getString("colour").trim();
        String num = body.getString("num").trim();
        boolean flag = body.optBoolean("flag", false);
        JSONObject model = byId(models, modelId);
        if (byId(brands, brandId) == null || model == null || model.optInt("carBrandId") != brandId) {
            throw new Failure(BAD_PARAMS, "unknown brand or model", "请选择车辆品牌和车型");
        }
        if (colour.isEmpty() || num.isEmpty()) {
            throw new Failure(BAD_PARAMS, "empty colour or num", "请填写车辆颜色和车牌号");
        }
        Car car;
        if (id == 0) {
            car = new Car();
            car.id = nextCarId++;
            car.userId = user.id;
            cars.put(car.id, car);
        } else {
            car = car(user, id);
        }
        car.brandId = brandId;
        car.modelId = modelId;
        car.colour = colour;
        car.num = num;
        car.flag = false;
        if (flag) {
            flagOnly(car);
        }
        return ok(json("id", car.id, "userId", car.userId, "colour", car.colour, "num", car.num,
                "flag", car.flag, "carBrandId", car.brandId, "carModelId", car.modelId));
    }

    private static JSONObject listCars(User user) throws JSONException {
        JSONArray list = new JSONArray();
        for (Car car : cars.values()) {
            if (car.userId != user.id) {
                continue;
            }
            list.put(json("id", car.id, "userId", car.userId,
                    "carBrand", byId(brands, car.brandId).optString("name"),
                    "carModel", byId(models, car.modelId).optString("name"),
                    "colour", car.colour, "num", car.num, "flag", car.flag,
                    "carBrandId", car.brandId, "carModelId", car.modelId));
        }
        return ok(list);
    }

    private static JSONObject deleteCar(User user, Request r) {
        cars.remove(car(user, r.intParam("id")).id);
        return ok();
    }

    private static JSONObject defaultCar(User user, Request r) {
        flagOnly(car(user, r.intParam("id")));
        return ok();
    }

    private static void flagOnly(Car flagged) {
        for (Car car : cars.values()) {
            if (car.userId == flagged.userId) {
                car.flag = car == flagged;
            }
        }
    }

    private static Car car(User user, int id) {
        Car car = cars.get(id);
        if (car == null || car.userId != user.id) {
            throw new Failure(NOT_FOUND, "no car " + id + " of this user", "车辆不存在");
        }
        return car;
    }

    // ---------------------------------------------------------------- orders

    private static JSONObject createOrder(User user, JSONObject body) throws JSONException {
        int carId = body.getInt("myCarId");
        String items = body.getString("items");
        body.getDouble("longitude");
        body.getDouble("latitude");
        String address = body.getString("address").trim();
        String userPhone = body.getString("userPhone");
        if (address.isEmpty()) {
            throw new Failure(BAD_PARAMS, "empty address", "请填写服务地址");
        }
        List<JSONObject> itemList = new ArrayList<>();
        int price = 0;
        for (String item : items.split(",")) {
            if (item.trim().isEmpty()) {
                continue;
            }
            JSONObject service = servicesById.get(Integer.parseInt(item.trim()));
            if (service == null) {
                throw new Failure(NOT_FOUND, "no service " + item.trim(), "服务项目不存在");
            }
            itemList.add(service);
            price += service.getInt("price");
        }
        if (itemList.isEmpty()) {
            throw new Failure(BAD_PARAMS, "no items", "请选择服务项目");
        }
        Car car = car(user, carId);

        Order order = new Order();
        order.id = nextOrderId++;
        order.userId = user.id;
        orderSequence++;
        order.orderNumber = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                + String.format(Locale.US, "%04d", orderSequence % 10000);
        order.price = price;
        order.items = itemList;
        order.createDate = now();
        order.address = address;
        order.carInfo = byId(brands, car.brandId).optString("name") + " "
                + byId(models, car.modelId).optString("name") + " " + car.colour + " " + car.num;
        order.userPhone = userPhone;
        orders.put(order.orderNumber, order);

        return ok(json("orderNumber", order.orderNumber));
    }

    private static JSONObject listOrders(User user, Request r) throws JSONException {
        int state = r.query().containsKey("state") ? r.intParam("state") : 0;
        List<Order> mine = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.userId == user.id && (state == 0 || order.status == state)) {
                mine.add(0, order);
            }
        }
        JSONArray result = new JSONArray();
        for (Order order : mine) {
            result.put(order.toJson());
        }
        return ok(json("result", result));
    }

    private static JSONObject orderDetail(User user, Request r) throws JSONException {
        Order order = orders.get(r.param("orderNumber"));
        if (order == null || order.userId != user.id) {
            throw new Failure(NOT_FOUND, "no such order of this user", "订单不存在");
        }
        return ok(order.toJson());
    }

    /** The user's order that waits for payment. */
    private static Order payable(User user, JSONObject body) throws JSONException {
        String orderNumber = body.getString("orderNumber");
        double totalFee = body.getDouble("totalFee");
        body.getString("nonceStr");
        Order order = orders.get(orderNumber);
        if (order == null) {
            throw new Failure(NOT_FOUND, "no order " + orderNumber, "订单不存在");
        }
        if (order.userId != user.id || order.status != 3) {
            throw new Failure(NOT_ALLOWED, "order is not this user's order waiting for payment",
                    "该订单当前不能支付");
        }
        if (totalFee != order.price) {
            throw new Failure(BAD_PARAMS, "totalFee is not the order's price", "支付金额与订单不符");
        }
        return order;
    }

    private static JSONObject prepayWechat(User user, JSONObject body) throws JSONException {
        payable(user, body);
        String nonceStr = body.getString("nonceStr");
        String prepayId = "wx" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                + randomHex(10);
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = md5("noncestr=" + nonceStr + "&package=Sign=WXPay&partnerid=" + wechatPartnerId
                + "&prepayid=" + prepayId + "&timestamp=" + timeStamp);
        return ok(json("partnerId", wechatPartnerId, "prepayId", prepayId, "noncestr", nonceStr,
                "timeStamp", timeStamp, "sign", sign));
    }

    private static JSONObject prepayAlipay(User user, JSONObject body) throws JSONException {
        Order order = payable(user, body);
        return ok(json("alipayUrl", "out_trade_no=\"" + order.orderNumber + "\"&subject=\"上门服务\""
                + "&total_fee=\"" + body.getString("totalFee") + "\""));
    }

    private static Order find(String orderNumber) {
        Order order = orders.get(orderNumber);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderNumber);
        }
        return order;
    }

    private static Order step(String orderNumber, int from, int to) {
        Order order = find(orderNumber);
        if (order.status != from) {
            throw new IllegalStateException("order " + orderNumber + " has status " + order.status
                    + ", expected " + from);
        }
        order.status = to;
        return order;
    }

    // ---------------------------------------------------------------- helpers

    private static void loadCatalog(String text) throws JSONException {
        JSONObject catalog = new JSONObject(text);
        brands.clear();
        JSONArray array = catalog.getJSONArray("brands");
        for (int i = 0; i < array.length(); i++) {
            JSONObject b = array.getJSONObject(i);
            brands.add(json("id", b.getInt("id"), "name", b.getString("name"), "hot", b.getBoolean("hot"),
                    "tag", b.getString("tag"), "new", b.getBoolean("new")));
        }
        Collator pinyin = Collator.getInstance(Locale.CHINA);
        brands.sort((a, b) -> {
            int byTag = a.optString("tag").compareTo(b.optString("tag"));
            return byTag != 0 ? byTag : pinyin.compare(a.optString("name"), b.optString("name"));
        });
        models.clear();
        array = catalog.getJSONArray("models");
        for (int i = 0; i < array.length(); i++) {
            models.add(array.getJSONObject(i));
        }
        servicesByCity.clear();
        servicesById.clear();
        JSONObject cities = catalog.getJSONObject("services");
        JSONArray names = cities.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            String city = names.getString(i);
            List<JSONObject> list = new ArrayList<>();
            array = cities.getJSONArray(city);
            for (int j = 0; j < array.length(); j++) {
                JSONObject s = array.getJSONObject(j);
                JSONObject service = json("id", s.getInt("id"), "city", city, "name", s.getString("name"),
                        "mark", s.getString("mark"), "price", s.getInt("price"), "type", s.getInt("type"),
                        "new", s.getBoolean("new"));
                list.add(service);
                servicesById.put(service.getInt("id"), service);
            }
            servicesByCity.put(city, list);
        }
        merchant = catalog.getJSONObject("merchant");
        version = catalog.getJSONObject("version");
        wechatPartnerId = catalog.getString("wechatPartnerId");
    }

    private static JSONObject byId(List<JSONObject> list, int id) {
        for (JSONObject item : list) {
            if (item.optInt("id") == id) {
                return item;
            }
        }
        return null;
    }

    private static User userByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    private static String phone(String phone) {
        phone = phone.trim();
        if (phone.length() != 11) {
            throw new Failure(BAD_PARAMS, "phone must have 11 characters", "请输入正确的手机号");
        }
        return phone;
    }

    /** Checks and uses up the code sent to this phone with this type. */
    private static void useCode(String phone, int type, String num) {
        String key = phone + "/" + type;
        String code = codes.get(key);
        if (code == null || !code.equals(num.trim())) {
            throw new Failure(BAD_CODE, "wrong or expired sms code", "验证码错误或已过期");
        }
        codes.remove(key);
    }

    /** A JSON object of the given names and values, in that order. */
    private static JSONObject json(Object... namesAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                json.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static JSONObject ok() {
        return json("statusCode", OK);
    }

    private static JSONObject ok(Object data) {
        return json("statusCode", OK, "data", data);
    }

    private static JSONObject failure(int code, String sysMessage, String clientMessage) {
        return json("statusCode", code, "sysMessage", sysMessage == null ? "" : sysMessage,
                "clientMessage", clientMessage);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String randomHex(int bytes) {
        byte[] buffer = new byte[bytes];
        RANDOM.nextBytes(buffer);
        return hex(buffer);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return hex(digest.digest(text.getBytes(StandardCharsets.UTF_8))).toUpperCase(Locale.US);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- records

    /** An error answer: statusCode, sysMessage (the exception message) and clientMessage. */
    private static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final String clientMessage;

        Failure(int code, String sysMessage, String clientMessage) {
            super(sysMessage);
            this.code = code;
            this.clientMessage = clientMessage;
        }
    }

    private static final class Request {
        String method;
        String path;
        String rawQuery;
        String rawBody;
        String token;
        String userId;
        private Map<String, String> query;
        private JSONObject body;

        JSONObject body() throws JSONException {
            if (body == null) {
                body = new JSONObject(rawBody);
            }
            return body;
        }

        Map<String, String> query() {
            if (query == null) {
                query = new HashMap<>();
                if (rawQuery != null) {
                    for (String pair : rawQuery.split("&")) {
                        int at = pair.indexOf('=');
                        String name = at < 0 ? pair : pair.substring(0, at);
                        String value = at < 0 ? "" : pair.substring(at + 1);
                        query.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                                URLDecoder.decode(value, StandardCharsets.UTF_8));
                    }
                }
            }
            return query;
        }

        String param(String name) {
            String value = query().get(name);
            if (value == null) {
                throw new Failure(BAD_PARAMS, "missing parameter " + name, "参数错误");
            }
            return value;
        }

        int intParam(String name) {
            return Integer.parseInt(param(name).trim());
        }
    }

    private static final class User {
        int id;
        String phone;
        String password;
        String token;
        String name = "";
        String sex = "";
        String headImg = "";
    }

    private static final class Car {
        int id;
        int userId;
        int brandId;
        int modelId;
        String colour;
        String num;
        boolean flag;
    }

    private static final class Order {
        int id;
        int userId;
        String orderNumber;
        int price;
        String vendorId = "";
        String vendorName = "";
        String vendorPhone = "";
        List<JSONObject> items;
        int status;
        String createDate;
        String receivingDate = "";
        String dongingDate = "";
        String endDate = "";
        String payDate = "";
        String cancelDate = "";
        String address;
        String carInfo;
        String userPhone;

        JSONObject toJson() {
            return json("id", id, "userId", userId, "orderNumber", orderNumber, "price", price,
                    "vendorId", vendorId, "vendorPhone", vendorPhone, "vendorName", vendorName,
                    "itemList", new JSONArray(items), "status", status, "createDate", createDate,
                    "receivingDate", receivingDate, "dongingDate", dongingDate, "endDate", endDate,
                    "payDate", payDate, "cancelDate", cancelDate, "address", address, "carInfo", carInfo,
                    "userPhone", userPhone);
        }
    }
}
