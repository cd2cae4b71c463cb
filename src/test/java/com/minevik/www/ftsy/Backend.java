package com.minevik.www.ftsy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Test helper: reads and writes the running stubs/parse-server through its REST API with the
 * master key, makes users as VerifyPhoneActivity does, and waits for Parse's callbacks.
 */
final class Backend {

    static final String LEAGUE = "bQwN7Kcuuw";
    static final String[] TEAM = {"DG0uY9qiNw", "8Rqiq9XQMf", "9uGiOMR1WL", "fpjXGMUbpO", "M7yzNQA16f"};
    private static final String SERVER = "http://localhost:1337/parse/";

    private Backend() {
    }

    /** A valid US number, E.164, that no account has yet (one in eight million is drawn). */
    static String newNumber() {
        return "+1650" + ThreadLocalRandom.current().nextInt(2000000, 10000000);
    }

    static JSONObject request(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        connection.setRequestProperty("X-Parse-Master-Key", "ftsy-local-master-key");
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        String text = bytes.toString(StandardCharsets.UTF_8);
        if (status >= 400) {
            throw new IllegalStateException(method + " " + path + ": " + status + " " + text);
        }
        return new JSONObject(text);
    }

    static JSONObject get(String className, String objectId) throws Exception {
        String path = className.equals("_User") ? "users/" + objectId : "classes/" + className + "/" + objectId;
        return request("GET", path, null);
    }

    static void update(String className, String objectId, JSONObject fields) throws Exception {
        String path = className.equals("_User") ? "users/" + objectId : "classes/" + className + "/" + objectId;
        request("PUT", path, fields);
    }

    /** The objects of a class that match a JSON where clause. */
    static JSONArray find(String className, JSONObject where) throws Exception {
        String path = (className.equals("_User") ? "users" : "classes/" + className)
                + "?where=" + java.net.URLEncoder.encode(where.toString(), "UTF-8");
        return request("GET", path, null).getJSONArray("results");
    }

    static JSONObject pointer(String className, String objectId) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    /** The operation that adds the objects of a class to a relation. */
    static JSONObject addRelation(String className, String... objectIds) throws Exception {
        JSONArray objects = new JSONArray();
        for (String objectId : objectIds) {
            objects.put(pointer(className, objectId));
        }
        return new JSONObject().put("__op", "AddRelation").put("objects", objects);
    }

    /** The sorted object ids in an object's relation. */
    static String related(String targetClass, String ownerClass, String ownerId, String key) throws Exception {
        JSONArray found = find(targetClass, new JSONObject().put("$relatedTo",
                new JSONObject().put("object", pointer(ownerClass, ownerId)).put("key", key)));
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (int x = 0; x < found.length(); x++) {
            ids.add(found.getJSONObject(x).getString("objectId"));
        }
        java.util.Collections.sort(ids);
        return ids.toString();
    }

    /** A Group as the app makes one, with its members. */
    static String createGroup(String name, String adminId, String... memberIds) throws Exception {
        return request("POST", "classes/Group", new JSONObject().put("name", name).put("admin", adminId)
                .put("members", addRelation("_User", memberIds))).getString("objectId");
    }

    /** A 38-entry week list of one value. */
    static JSONArray weeks(Object value) {
        JSONArray list = new JSONArray();
        for (int x = 0; x < 38; x++) {
            list.put(value);
        }
        return list;
    }

    /** A user with the fields VerifyPhoneActivity gives a new one; extra fields override them. */
    static String createUser(String number, String firstName, JSONObject extra) throws Exception {
        JSONObject user = new JSONObject()
                .put("username", number).put("password", "password")
                .put("firstName", firstName).put("lastName", "Tester")
                .put("fullName", firstName + " Tester").put("country", "US")
                .put("onboardingComplete", true)
                .put("onboardingList", new JSONArray("[true,true,true,true,true]"))
                .put("termsOfUse", true).put("seenFirstMessageOfWeek", true)
                .put("active", weeks(false)).put("pick1", weeks("none"))
                .put("pick2", weeks("none")).put("pick3", weeks("none"))
                .put("points", weeks(0)).put("totalPoints", weeks(0))
                .put("totalRanking", weeks(0)).put("totalPercentile", weeks(0))
                .put("firstWeek", 2).put("confirmedLeagues", new JSONArray());
        if (extra != null) {
            for (java.util.Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                String key = keys.next();
                user.put(key, extra.get(key));
            }
        }
        return request("POST", "users", user).getString("objectId");
    }

    /** Signs out whoever is signed in, then signs in a new user made by createUser; returns its id. */
    static String signInNew(String firstName, JSONObject extra) throws Exception {
        ParseUser.logOut();
        String number = newNumber();
        String id = createUser(number, firstName, extra);
        ParseUser.logIn(number, "password");
        return id;
    }

    /**
     * Until the returned handle is closed, the app's requests whose path contains pathPart fail as
     * a dropped connection does (the Parse SDK's retries come at once), or, with hold, wait and go
     * through on close.
     */
    static AutoCloseable cutRequests(String pathPart, boolean hold) throws Exception {
        Class<?> plugins = Class.forName("com.parse.ParsePlugins");
        Method get = plugins.getDeclaredMethod("get");
        Method restClient = plugins.getDeclaredMethod("restClient");
        get.setAccessible(true);
        restClient.setAccessible(true);
        Object client = restClient.invoke(get.invoke(null));
        Field field = client.getClass().getDeclaredField("okHttpClient");
        field.setAccessible(true);
        okhttp3.OkHttpClient network = (okhttp3.OkHttpClient) field.get(client);
        CountDownLatch closed = new CountDownLatch(1);
        field.set(client, network.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().contains(pathPart)) {
                if (!hold) {
                    throw new IOException("connection dropped");
                }
                try {
                    closed.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            return chain.proceed(chain.request());
        }).build());
        Method retryDelay = Class.forName("com.parse.ParseRequest").getDeclaredMethod("setDefaultInitialRetryDelay", long.class);
        retryDelay.setAccessible(true);
        retryDelay.invoke(null, 1L);
        return () -> {
            field.set(client, network);
            retryDelay.invoke(null, 1000L);
            closed.countDown();
        };
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // advances the looper's clock too, so delayed pop-ups come up
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the backend");
            }
            Thread.sleep(50);
        }
    }
}
