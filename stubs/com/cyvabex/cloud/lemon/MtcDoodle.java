/*
 * Stand-in for the call SDK (com.cyvabex.cloud.lemon), which can't be had here: the whiteboard
 * objects. Sessions, actions (strokes) and images live in memory behind long handles. An action
 * holds its attribute JSON and its points; printing it gives the JSON text that travels to the
 * peer, and parsing that text gives the action back.
 */
package com.cyvabex.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MtcDoodle {
    private static final class Action {
        String attr = "{}";
        final List<float[]> positions = new ArrayList<float[]>();
        final List<Integer> intervals = new ArrayList<Integer>();
        long lastAddTime;

        Action copy() {
            Action a = new Action();
            a.attr = attr;
            a.positions.addAll(positions);
            a.intervals.addAll(intervals);
            return a;
        }
    }

    private static final class Image {
        String attr = "{}";
    }

    private static final class Session {
        final List<Long> actions = new ArrayList<Long>();
        final List<Long> images = new ArrayList<Long>();
    }

    private static final Map<Long, Object> sObjects = new HashMap<Long, Object>();
    private static long sLastHandle;

    private MtcDoodle() {
    }

    private static synchronized long put(Object o) {
        sObjects.put(++sLastHandle, o);
        return sLastHandle;
    }

    private static synchronized <T> T get(long handle, Class<T> type) {
        Object o = sObjects.get(handle);
        return type.isInstance(o) ? type.cast(o) : null;
    }

    private static synchronized void remove(long handle) {
        sObjects.remove(handle);
    }

    public static long Mtc_DoodleCreateSession() {
        return put(new Session());
    }

    public static synchronized void Mtc_DoodleDeleteSession(long session) {
        Session s = get(session, Session.class);
        if (s == null) {
            return;
        }
        for (Long h : s.actions) {
            remove(h);
        }
        for (Long h : s.images) {
            remove(h);
        }
        remove(session);
    }

    public static long Mtc_DoodleCreateAction() {
        return put(new Action());
    }

    public static void Mtc_DoodleDeleteAction(long action) {
        if (get(action, Action.class) != null) {
            remove(action);
        }
    }

    public static int Mtc_DoodleSetActionAttr(long action, String attr) {
        Action a = get(action, Action.class);
        if (a == null || attr == null) {
            return MtcConstants.ZFAILED;
        }
        a.attr = attr;
        return MtcConstants.ZOK;
    }

    public static String Mtc_DoodleGetActionAttr(long action) {
        Action a = get(action, Action.class);
        return a == null ? null : a.attr;
    }

    /** x and y run from -1 to 1; the time since the previous point is kept as its interval. */
    public static int Mtc_DoodleAddActionPosition(long action, float x, float y) {
        Action a = get(action, Action.class);
        if (a == null) {
            return MtcConstants.ZFAILED;
        }
        long now = System.currentTimeMillis();
        a.intervals.add(a.positions.isEmpty() ? 0 : (int) (now - a.lastAddTime));
        a.positions.add(new float[]{x, y});
        a.lastAddTime = now;
        return MtcConstants.ZOK;
    }

    public static int Mtc_DoodleGetActionPositionCount(long action) {
        Action a = get(action, Action.class);
        return a == null ? 0 : a.positions.size();
    }

    public static float Mtc_DoodleGetActionPositionX(long action, int index) {
        Action a = get(action, Action.class);
        return a == null || index < 0 || index >= a.positions.size() ? 0 : a.positions.get(index)[0];
    }

    public static float Mtc_DoodleGetActionPositionY(long action, int index) {
        Action a = get(action, Action.class);
        return a == null || index < 0 || index >= a.positions.size() ? 0 : a.positions.get(index)[1];
    }

    public static int Mtc_DoodleGetActionIntval(long action, int index) {
        Action a = get(action, Action.class);
        return a == null || index < 0 || index >= a.intervals.size() ? 0 : a.intervals.get(index);
    }

    public static String Mtc_DoodlePrintAction(long action) {
        Action a = get(action, Action.class);
        if (a == null) {
            return null;
        }
        try {
            JSONArray points = new JSONArray();
            for (int i = 0; i < a.positions.size(); i++) {
                points.put(new JSONArray().put(a.positions.get(i)[0]).put(a.positions.get(i)[1]).put(a.intervals.get(i)));
            }
            return new JSONObject().put("attr", a.attr).put("points", points).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** The action printed by Mtc_DoodlePrintAction, as a new handle; -1 when the text is not one. */
    public static long Mtc_DoodleParseAction(String data) {
        try {
            JSONObject json = new JSONObject(data);
            Action a = new Action();
            a.attr = json.getString("attr");
            JSONArray points = json.getJSONArray("points");
            for (int i = 0; i < points.length(); i++) {
                JSONArray p = points.getJSONArray(i);
                a.positions.add(new float[]{(float) p.getDouble(0), (float) p.getDouble(1)});
                a.intervals.add(p.getInt(2));
            }
            return put(a);
        } catch (Exception e) {
            return -1;
        }
    }

    /** Stores a copy, so the caller may delete its handle afterwards. */
    public static int Mtc_DoodleSessionAddAction(long session, boolean local, long action) {
        Session s = get(session, Session.class);
        Action a = get(action, Action.class);
        if (s == null || a == null) {
            return MtcConstants.ZFAILED;
        }
        s.actions.add(put(a.copy()));
        return MtcConstants.ZOK;
    }

    public static int Mtc_DoodleSessionGetActionCount(long session) {
        Session s = get(session, Session.class);
        return s == null ? 0 : s.actions.size();
    }

    /** A handle owned by the session; it stays valid until the session is deleted. */
    public static long Mtc_DoodleSessionEnumAction(long session, int index) {
        Session s = get(session, Session.class);
        return s == null || index < 0 || index >= s.actions.size() ? -1 : s.actions.get(index);
    }

    public static long Mtc_DoodleCreateImage() {
        return put(new Image());
    }

    public static void Mtc_DoodleDeleteImage(long image) {
        if (get(image, Image.class) != null) {
            remove(image);
        }
    }

    public static int Mtc_DoodleSetImageAttr(long image, String attr) {
        Image i = get(image, Image.class);
        if (i == null || attr == null) {
            return MtcConstants.ZFAILED;
        }
        i.attr = attr;
        return MtcConstants.ZOK;
    }

    public static String Mtc_DoodleGetImageAttr(long image) {
        Image i = get(image, Image.class);
        return i == null ? null : i.attr;
    }

    /** Stores a copy, so the caller may delete its handle afterwards. */
    public static int Mtc_DoodleSessionAddImage(long session, long image) {
        Session s = get(session, Session.class);
        Image i = get(image, Image.class);
        if (s == null || i == null) {
            return MtcConstants.ZFAILED;
        }
        Image copy = new Image();
        copy.attr = i.attr;
        s.images.add(put(copy));
        return MtcConstants.ZOK;
    }

    public static int Mtc_DoodleSessionGetImageCount(long session) {
        Session s = get(session, Session.class);
        return s == null ? 0 : s.images.size();
    }

    public static long Mtc_DoodleSessionEnumImage(long session, int index) {
        Session s = get(session, Session.class);
        return s == null || index < 0 || index >= s.images.size() ? -1 : s.images.get(index);
    }
}
