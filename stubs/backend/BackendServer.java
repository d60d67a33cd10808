/*
 * Answers the app's API over HTTP on the loopback address: handle decrypts each non-empty query
 * value with CipherCodec and, under the server's lock, picks a reply by path. ok wraps an answer
 * as CipherCodec-encrypted JSON in a BaseBean's msg, while fail puts plain text there, and an
 * unknown path gets 404 with an empty object. Course, teacher and tag data come from the seed,
 * while orders, userSigs and profiles live in maps that grow with calls. isBuy turns true for a
 * user only after markPaid on that user's order for the course.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.bean.BaseBean;
import com.tencent.bean.CourseInfoBuyUserBean;
import com.tencent.bean.CourseInfoBuyUsersBean;
import com.tencent.bean.CourseInfoDGBean;
import com.tencent.bean.CourseInfoDescBean;
import com.tencent.bean.CourseListBean;
import com.tencent.bean.DGListBean;
import com.tencent.bean.GetTeacherInfoBean;
import com.tencent.bean.IMLoginBean;
import com.tencent.bean.OrderDetailBean;
import com.tencent.bean.TeacherInfoBean;
import com.tencent.bean.TeacherTagsListBean;
import com.tencent.bean.WXPayBean;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import utils.CipherCodec;

/**
 * Stand-in for the app's back end: a small JDK HTTP server that answers the app's API from
 * stubs/backend/seed.json and from what earlier calls stored (orders, issued userSigs, profiles).
 */
public class BackendServer {

    private static final String SEED = "stubs/backend/seed.json";
    private static final String PAID = "已付款";

    private final Gson gson = new Gson();
    private final CipherCodec codec = new CipherCodec();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final String base;
    private final Seed seed;
    // Guarded by this: the server thread answers while tests read and pay. An order is kept as its
    // detail row by seqid, with the buyer's user id in user_name.
    private final Map<String, OrderDetailBean.ListBean> orders = new LinkedHashMap<>();
    private final Map<String, Profile> profiles = new HashMap<>();
    private final Map<String, String> sigs = new HashMap<>(); // userSig -> userId
    private int nextSeqid = 1001;

    /** The seed file's layout; picture, page and stream paths in it are made absolute on load. */
    static class Seed {
        List<TeacherInfoBean> teachers;
        Map<String, List<TeacherTagsListBean>> tags;
        Map<String, String> streams; // room -> stream URL
        List<Course> courses;
    }

    static class Course {
        String course_id, teacher_id, course_title, course_fee, course_content, course_pic, top_course_pic;
        String course_brief_info, course_brief_info_url;
        boolean isNew;
        List<DGListBean> lessons;
        List<CourseInfoBuyUserBean> buyers;
    }

    /** The sign-in answer. */
    static class Profile {
        String userId, nickname, avatar;
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        seed = gson.fromJson(absolute(JsonParser.parseString(Files.readString(Path.of(SEED)))), Seed.class);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 at the port (0: a free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** Pays the order: the only way an order becomes "已付款". False when there is no such order. */
    public synchronized boolean markPaid(String seqid) {
        OrderDetailBean.ListBean order = orders.get(seqid);
        if (order == null) {
            return false;
        }
        order.status = PAID;
        order.pay_platform = "微信支付";
        order.pay_time = now();
        return true;
    }

    /** The seqid of the newest order, or null when none was placed. */
    public synchronized String lastOrderId() {
        return orders.isEmpty() ? null : String.valueOf(nextSeqid - 1);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Back end at " + server.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        BaseBean reply;
        try {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            synchronized (this) {
                reply = answer(exchange.getRequestURI().getPath(), q);
            }
        } catch (IllegalArgumentException e) { // a value that is not cipher text, or a bad number
            reply = fail("参数错误");
        }
        byte[] body = (reply == null ? "{}" : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Decrypted query values; an empty value stays "". */
    private Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                q.put(eq < 0 ? pair : pair.substring(0, eq), value.isEmpty() ? "" : codec.decrypt(value));
            }
        }
        return q;
    }

    private BaseBean answer(String path, Map<String, String> q) {
        switch (path) {
            case "/GetCourseList": {
                CourseListBean bean = new CourseListBean();
                bean.allCount = seed.courses.size();
                bean.data = page(seed.courses, q).stream().map(this::item).collect(Collectors.toList());
                return ok(bean);
            }
            case "/GetTeacherInfo": {
                TeacherInfoBean teacher = teacher(q.getOrDefault("teacherId", ""));
                if (teacher == null) {
                    return fail("讲师不存在");
                }
                List<Course> courses = seed.courses.stream()
                        .filter(c -> c.teacher_id.equals(teacher.teacher_id)).collect(Collectors.toList());
                GetTeacherInfoBean bean = new GetTeacherInfoBean();
                bean.teacherInfo = teacher;
                bean.tags = tags(teacher.teacher_id);
                bean.allCount = courses.size();
                bean.courseList = page(courses, q).stream().map(this::item).collect(Collectors.toList());
                return ok(bean);
            }
            case "/CourseInfoDesc": {
                Course c = course(q.getOrDefault("courseId", ""));
                if (c == null) {
                    return fail("课程不存在");
                }
                CourseInfoDescBean bean = new CourseInfoDescBean();
                bean.top_course_pic = c.top_course_pic;
                bean.course_fee = c.course_fee;
                bean.isBuy = paid(q.getOrDefault("userid", ""), c);
                bean.desc = new CourseInfoDescBean.DescBean();
                bean.desc.course_brief_info = c.course_brief_info;
                bean.desc.course_brief_info_url = c.course_brief_info_url;
                bean.tags = tags(c.teacher_id);
                bean.teacherInfo = teacher(c.teacher_id);
                return ok(bean);
            }
            case "/CourseInfoDG": {
                Course c = course(q.getOrDefault("courseId", ""));
                if (c == null) {
                    return fail("课程不存在");
                }
                CourseInfoDGBean bean = new CourseInfoDGBean();
                bean.top_course_pic = c.top_course_pic;
                bean.course_fee = c.course_fee;
                bean.teacherInfo = teacher(c.teacher_id);
                bean.tags = tags(c.teacher_id);
                bean.list = c.lessons;
                for (DGListBean lesson : c.lessons) {
                    lesson.course_id = Integer.parseInt(c.course_id);
                    lesson.course_pic = c.course_pic;
                    lesson.course_fee = c.course_fee;
                    lesson.course_content = c.course_content;
                    lesson.course_person_nums = String.valueOf(buyers(c).size());
                    lesson.isNew = c.isNew;
                }
                return ok(bean);
            }
            case "/CourseInfoBuyUsers": {
                Course c = course(q.getOrDefault("courseId", ""));
                if (c == null) {
                    return fail("课程不存在");
                }
                List<CourseInfoBuyUserBean> buyers = buyers(c);
                CourseInfoBuyUsersBean bean = new CourseInfoBuyUsersBean();
                bean.top_course_pic = c.top_course_pic;
                bean.course_fee = c.course_fee;
                bean.list = page(buyers, q);
                bean.allcount = buyers.size();
                bean.isBuy = paid(q.getOrDefault("userid", ""), c);
                return ok(bean);
            }
            case "/IMUserLogin":
                return imUserLogin(q.getOrDefault("roomId", ""), q.getOrDefault("userId", ""));
            case "/AddOrder":
                return addOrder(q);
            case "/GetOrderDetail": {
                OrderDetailBean.ListBean order = orders.get(q.getOrDefault("seqid", ""));
                if (order == null || !order.user_name.equals(q.getOrDefault("userid", ""))) {
                    return fail("订单不存在");
                }
                OrderDetailBean bean = new OrderDetailBean();
                bean.TotalCount = 1;
                bean.List = List.of(order);
                return ok(bean);
            }
            case "/Login": {
                String userId = q.getOrDefault("userId", "");
                return userId.isEmpty() ? fail("用户名不能为空") : ok(profile(userId));
            }
            case "/LoginByUserSig": {
                String userId = sigs.get(q.getOrDefault("userSig", ""));
                return userId == null ? fail("登录已失效，请重新登录") : ok(profile(userId));
            }
            default:
                return null;
        }
    }

    private BaseBean imUserLogin(String roomId, String userId) {
        for (Course c : seed.courses) {
            for (DGListBean lesson : c.lessons) {
                if (!roomId.isEmpty() && roomId.equals(lesson.course_room)) {
                    if (userId.isEmpty()) {
                        return fail("用户未登录");
                    }
                    TeacherInfoBean teacher = teacher(c.teacher_id);
                    IMLoginBean bean = new IMLoginBean();
                    bean.userId = userId;
                    bean.userSig = hex(16);
                    sigs.put(bean.userSig, userId);
                    bean.roomId = roomId;
                    bean.boliuUrl = seed.streams.get(roomId);
                    bean.teacher_id = teacher.teacher_id;
                    bean.teacher_name = teacher.teacher_name;
                    bean.teacher_pic = teacher.teacher_pic;
                    bean.teacher_info = teacher.teacher_info;
                    bean.notice = lesson.course_title;
                    bean.course_title = c.course_title;
                    bean.course_start_time = lesson.course_start_time;
                    bean.isBuy = paid(userId, c);
                    return ok(bean);
                }
            }
        }
        return fail("直播间不存在");
    }

    private BaseBean addOrder(Map<String, String> q) {
        Course c = course(q.getOrDefault("course_id", ""));
        if (q.getOrDefault("qq", "").isEmpty()) {
            return fail("QQ号不能为空");
        }
        if (c == null) {
            return fail("课程不存在");
        }
        TeacherInfoBean teacher = teacher(c.teacher_id);
        OrderDetailBean.ListBean order = new OrderDetailBean.ListBean();
        order.seqid = nextSeqid++;
        order.status = "已下单";
        order.create_time = now();
        order.user_name = q.getOrDefault("userid", "");
        order.phone_number = q.getOrDefault("user_phone", "");
        order.qq_number = q.get("qq");
        order.course_id = Integer.parseInt(c.course_id);
        order.course_name = order.course_title = c.course_title;
        order.course_pic = c.course_pic;
        order.course_content = c.course_content;
        order.course_brief_info = c.course_brief_info;
        order.course_start_time = c.lessons.get(0).course_start_time;
        order.course_end_time = c.lessons.get(c.lessons.size() - 1).course_end_time;
        order.course_fee = order.pay_fee = order.pay_fee_real = Double.parseDouble(c.course_fee);
        order.teacher_id = Integer.parseInt(teacher.teacher_id);
        order.teacher_name = teacher.teacher_name;
        order.teacher_pic = teacher.teacher_pic;
        order.teacher_brief_info = teacher.teacher_info;
        order.itemtype = "course";
        order.quantity = 1;
        order.pay_order_id = "wx" + System.currentTimeMillis() + hex(4);
        order.comment_list = Collections.emptyList();
        orders.put(String.valueOf(order.seqid), order);

        WXPayBean pay = new WXPayBean();
        pay.appid = "wx5f1c2a7d3e9b0846";
        pay.partnerid = "1900000109";
        pay.prepayid = order.pay_order_id;
        pay.noncestr = hex(16);
        pay.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        pay.packageX = "Sign=WXPay";
        pay.sign = hex(16).toUpperCase();
        pay.orderid = String.valueOf(order.seqid);
        return ok(pay);
    }

    private CourseListBean.DataBean item(Course c) {
        TeacherInfoBean teacher = teacher(c.teacher_id);
        CourseListBean.DataBean item = new CourseListBean.DataBean();
        item.course_id = c.course_id;
        item.teacher_id = c.teacher_id;
        item.course_title = c.course_title;
        item.course_fee = c.course_fee;
        item.course_content = c.course_content;
        item.course_start_time = c.lessons.get(0).course_start_time;
        item.course_end_time = c.lessons.get(c.lessons.size() - 1).course_end_time;
        // The room of the lesson on air, else of the first lesson that has one.
        item.course_room = "";
        for (DGListBean lesson : c.lessons) {
            if (lesson.course_room != null && (item.course_room.isEmpty() || "直播中".equals(lesson.course_status))) {
                item.course_room = lesson.course_room;
            }
        }
        item.course_pic = c.course_pic;
        item.course_duration = c.lessons.size() + "课时";
        item.teacher_name = teacher.teacher_name;
        item.teacher_pic = teacher.teacher_pic;
        item.course_brief_info = c.course_brief_info;
        item.course_person_nums = String.valueOf(buyers(c).size());
        item.isNew = c.isNew;
        return item;
    }

    /** The seed buyers, then each other user with a paid order for the course. */
    private List<CourseInfoBuyUserBean> buyers(Course c) {
        List<CourseInfoBuyUserBean> buyers = new ArrayList<>(c.buyers);
        for (OrderDetailBean.ListBean order : orders.values()) {
            String userId = (String) order.user_name;
            if (PAID.equals(order.status) && c.course_id.equals(String.valueOf(order.course_id))
                    && buyers.stream().noneMatch(b -> userId.equals(b.userid))) {
                Profile profile = profile(userId);
                CourseInfoBuyUserBean buyer = new CourseInfoBuyUserBean();
                buyer.userid = userId;
                buyer.nick = profile.nickname;
                buyer.logo = profile.avatar;
                buyer.phone_number = order.phone_number;
                buyer.mark = "新学员";
                buyers.add(buyer);
            }
        }
        return buyers;
    }

    private boolean paid(String userId, Course c) {
        return !userId.isEmpty() && orders.values().stream().anyMatch(o -> PAID.equals(o.status)
                && userId.equals(o.user_name) && c.course_id.equals(String.valueOf(o.course_id)));
    }

    /** One page of the list, by the query's 1-based page and limit (default 1 and 10). */
    private <T> List<T> page(List<T> all, Map<String, String> q) {
        int limit = Integer.parseInt(q.getOrDefault("limit", "10"));
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        int from = Math.min(all.size(), Math.max(0, (page - 1) * limit));
        return new ArrayList<>(all.subList(from, Math.max(from, Math.min(all.size(), from + limit))));
    }

    private Course course(String id) {
        return seed.courses.stream().filter(c -> c.course_id.equals(id)).findFirst().orElse(null);
    }

    private TeacherInfoBean teacher(String id) {
        return seed.teachers.stream().filter(t -> t.teacher_id.equals(id)).findFirst().orElse(null);
    }

    private List<TeacherTagsListBean> tags(String teacherId) {
        return seed.tags.getOrDefault(teacherId, Collections.emptyList());
    }

    /** The user's profile, made up for a user seen first. */
    private Profile profile(String userId) {
        return profiles.computeIfAbsent(userId, id -> {
            Profile p = new Profile();
            p.userId = id;
            p.nickname = "游客" + id.substring(Math.max(0, id.length() - 4));
            p.avatar = base + "/static/avatar.png";
            return p;
        });
    }

    private BaseBean ok(Object answer) {
        BaseBean bean = new BaseBean();
        bean.isSuccess = true;
        bean.msg = codec.encrypt(gson.toJson(answer));
        return bean;
    }

    private static BaseBean fail(String message) {
        BaseBean bean = new BaseBean();
        bean.msg = message;
        return bean;
    }

    /** Prefixes every string in the tree that starts with "/" with this server's address. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            e.getAsJsonObject().entrySet().forEach(entry -> entry.setValue(absolute(entry.getValue())));
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, absolute(array.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
