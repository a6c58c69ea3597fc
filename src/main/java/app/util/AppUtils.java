/*
 * Collects small static helpers that each wrap one or two calls: string and StringBuilder
 * concatenation, Bundle and list creation, logging, toasts and dialogs, Gson parsing and event
 * tracking through MonitorLogService. The helpers keep no state of their own and need no call
 * order. Several return the result of their last call, so a caller can pair a side effect with a
 * lookup, such as logging and then fetching the SIP call API or a service.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentManager;

import com.app.clapingoteacher.ui.home.MainActivity;
import com.google.gson.Gson;
import com.truecaller.android.sdk.TrueException;
import com.truecaller.android.sdk.clients.VerificationCallback;
import com.zipow.videobox.ptapp.MonitorLogService;
import com.zipow.videobox.ptapp.PTApp;
import com.zipow.videobox.sip.server.ISIPCallAPI;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.ResponseBody;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import us.zoom.androidlib.services.ZmContextServices;
import us.zoom.androidlib.util.ZMLog;
import us.zoom.androidlib.utils.ZmPhoneNumberUtils;
import us.zoom.androidlib.utils.ZmStringUtils;
import us.zoom.androidlib.widget.WaitingDialog;
import us.zoom.androidlib.widget.ZMAlertDialog;

public class AppUtils {
    /**
     * Computes (value - min) * max + current with no clamping; for value 3, min 1, max 2 and
     * current 5 the result is 2 * 2 + 5 = 9.
     */
    public static float lerpFloat(float value, float min, float max, float current) {
        return (value - min) * max + current;
    }

    /**
     * Integer division truncates before the offset is added: value 7, scale 3, divisor 2 and
     * offset 1 give 21 / 2 = 10, then 11. A zero divisor throws ArithmeticException, and value *
     * scale can overflow int without warning.
     */
    public static int scaleAndOffset(int value, int scale, int divisor, int offset) {
        return (value * scale) / divisor + offset;
    }

    /**
     * String.valueOf turns a null str into "null", so null counts as length 4 instead of throwing;
     * with offset 2 it yields 6.
     */
    public static int lengthWithOffset(String str, int offset) {
        return offset + String.valueOf(str).length();
    }

    /**
     * Adds the looked-up string to out, then returns the resources of fallback, which may belong
     * to a different context; an unknown resId throws Resources.NotFoundException before out
     * changes.
     */
    public static Resources addResourceString(Resources res, int resId, ArrayList<String> out, Context fallback) {
        out.add(res.getString(resId));
        return fallback.getResources();
    }

    /**
     * If key1 equals key2, the second put replaces the first, leaving one entry that holds val2.
     */
    public static Bundle createBundle(String key1, String val1, String key2, String val2) {
        Bundle b = new Bundle();
        b.putString(key1, val1);
        b.putString(key2, val2);
        return b;
    }

    /**
     * The log line is written before the lookup, so it appears even when the SIP call API lookup
     * fails.
     */
    public static ISIPCallAPI logInfoGetSipApi(String tag, String msg, Object[] fmt) {
        ZMLog.i(tag, msg, fmt);
        return PTApp.getInstance().getSipCallAPI();
    }

    /**
     * The map entry is stored no matter what the cursor returns, and the returned index is -1 when
     * colName is not a column.
     */
    public static Integer putColumnIndex(HashMap<String, Integer> map, String key, Integer value, Cursor c, String colName) {
        map.put(key, value);
        return c.getColumnIndex(colName);
    }

    /**
     * Logs the error and returns the exception without throwing it; throwing is left to the
     * caller.
     */
    public static NullPointerException logErrorCreateNpe(String tag, String msg, Object[] fmt, String message) {
        ZMLog.e(tag, msg, fmt);
        return new NullPointerException(message);
    }

    /**
     * body.string() reads and consumes the whole body, so it cannot be read again. The Intrinsics
     * checks throw when body is null or when Gson yields null, for example for an empty body, and
     * varName appears in that exception's message.
     */
    public static Object parseJsonResponse(ResponseBody body, Gson gson, Class<?> type, String varName) throws java.io.IOException {
        Intrinsics.checkNotNull(body);
        Object obj = gson.fromJson(body.string(), type);
        Intrinsics.checkNotNullExpressionValue(obj, varName);
        return obj;
    }

    /**
     * Creates a default, non-lenient Gson on every call; a null json returns null.
     */
    public static <T> T fromJsonString(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    /**
     * Logs the exception first, then returns the service registered for type.
     */
    public static Object logErrorGetService(String tag, Exception e, String msg, Object[] fmt, Class<?> type) {
        ZMLog.e(tag, e, msg, fmt);
        return ZmContextServices.getInstance().getService(type);
    }

    /**
     * offset counts back from the end: 1 gives the last element and 2 the one before it. An offset
     * of 0, or one larger than the size, throws IndexOutOfBoundsException.
     */
    public static Object getFromEnd(List<?> list, int offset) {
        return list.get(list.size() - offset);
    }

    /**
     * cap only sizes the initial buffer, and the builder grows past it; "x=", 3, ", y=", 4 gives
     * "x=3, y=4".
     */
    public static String buildIntStringSequence(int cap, String a, int intVal, String b, int intVal2) {
        StringBuilder sb = new StringBuilder(cap);
        sb.append(a);
        sb.append(intVal);
        sb.append(b);
        sb.append(intVal2);
        return sb.toString();
    }

    public static String buildStringPair(int cap, String a, String b) {
        StringBuilder sb = new StringBuilder(cap);
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static String buildStringTriple(int cap, String a, String b, String c) {
        StringBuilder sb = new StringBuilder(cap);
        sb.append(a);
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }

    public static String getTrimmedText(EditText et) {
        return et.getText().toString().trim();
    }

    /**
     * String concatenation prints "null" for a missing adapter or layout manager. The text goes
     * into the caller's sb, which stays changed after the call.
     */
    public static String appendExceptionLabel(RecyclerView rv, StringBuilder sb) {
        sb.append(" " + rv + ", adapter:" + rv.getAdapter() + ", layout:" + rv.getLayoutManager() + ", context:" + rv.getContext());
        return sb.toString();
    }

    /**
     * Reads through the application context, and defVal is returned when key is absent.
     */
    public static String getPreferenceString(MainActivity context, String prefsName, int mode, String key, String defVal) {
        SharedPreferences settings = context.getApplicationContext()
                .getSharedPreferences(prefsName, mode);
        settings.edit();
        return settings.getString(key, defVal);
    }

    public static String appendClassName(Class<?> cls, StringBuilder sb, String suffix) {
        sb.append(cls.getName());
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Writes the simple name on both sides of middle, so for class Foo, middle " vs " and suffix
     * "!" the result ends with "Foo vs Foo!".
     */
    public static String appendClassSimpleNames(Class<?> cls, StringBuilder sb, String middle, String suffix) {
        sb.append(cls.getSimpleName());
        sb.append(middle);
        sb.append(cls.getSimpleName());
        sb.append(suffix);
        return sb.toString();
    }

    public static String concatLong(String prefix, long value) {
        return prefix + value;
    }

    public static String concatLongWithSuffix(String prefix, long value, String suffix) {
        return prefix + value + suffix;
    }

    public static String concatUri(String prefix, Uri uri) {
        return prefix + uri;
    }

    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String concatStrings(String a, String b) {
        return a + b;
    }

    public static String concatThreeStrings(String a, String b, String c) {
        // new StringBuilder(a) throws NullPointerException for a null a, while the + in
        // concatStrings prints "null".
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }

    public static String concatType(String prefix, Type type) {
        return prefix + type;
    }

    /**
     * This helper and the append helpers after it change sb in place and return its whole content,
     * including anything written before the call.
     */
    public static String appendIntChar(StringBuilder sb, int value, char c) {
        sb.append(value);
        sb.append(c);
        return sb.toString();
    }

    public static String appendIntString(StringBuilder sb, int value, String s) {
        sb.append(value);
        sb.append(s);
        return sb.toString();
    }

    public static String appendStringChars(StringBuilder sb, String s, char c1, char c2) {
        sb.append(s);
        sb.append(c1);
        sb.append(c2);
        return sb.toString();
    }

    public static String appendTwoStrings(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder sb, String suffix) {
        sb.append(parser.getPositionDescription());
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Returns the builder instead of a string so the caller can keep appending.
     */
    public static StringBuilder newStringBuilderFour(int cap, String a, String b, String c, String d) {
        StringBuilder sb = new StringBuilder(cap);
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        return sb;
    }

    public static StringBuilder newStringBuilder(String a) {
        StringBuilder sb = new StringBuilder();
        sb.append(a);
        return sb;
    }

    public static StringBuilder newStringBuilderWithInt(String a, int value, String b) {
        StringBuilder sb = new StringBuilder();
        sb.append(a);
        sb.append(value);
        sb.append(b);
        return sb;
    }

    public static StringBuilder newStringBuilderWithInts(String a, int val1, String b, int val2, String c) {
        StringBuilder sb = new StringBuilder();
        sb.append(a);
        sb.append(val1);
        sb.append(b);
        sb.append(val2);
        sb.append(c);
        return sb;
    }

    /**
     * Wraps reason and msg in a TrueException and reports it to cb under requestCode; nothing is
     * thrown here.
     */
    public static void sendVerificationFailure(int reason, String msg, VerificationCallback cb, int requestCode) {
        cb.onRequestFailure(requestCode, new TrueException(reason, msg));
    }

    /**
     * The cancelable flag is set before show, so it is already in effect when the dialog appears.
     */
    public static void showWaitingDialog(int msgResId, boolean canCancel, FragmentManager fragmentManager, String tag) {
        WaitingDialog dialog = WaitingDialog.newInstance(msgResId);
        dialog.setCancelable(canCancel);
        dialog.show(fragmentManager, tag);
    }

    /**
     * Runs the same three-argument chain as newEventBuilder, then calls a() on the result and
     * sends it to eventTrack in one step.
     */
    public static void eventTrackThreeInts(int arg1, int arg2, int arg3) {
        MonitorLogService.eventTrack(
                new com.zipow.videobox.b.a.a_2()
                        .a(arg1, arg2, arg3)
                        .a());
    }

    /**
     * The message text comes from context, but the toast is shown with toastContext, so the two
     * contexts may differ.
     */
    public static void showToastFromContext(Context context, int msgResId, Context toastContext, int duration) {
        Toast.makeText(toastContext, context.getString(msgResId), duration).show();
    }

    public static void showToastFromResources(Resources res, int msgResId, Context toastContext, int duration) {
        Toast.makeText(toastContext, res.getString(msgResId), duration).show();
    }

    /**
     * Adds eventId and the value of b_2.q() to the caller's builder, then sends the built event.
     */
    public static void eventTrackWithId(com.zipow.videobox.b.a.a_2 builder, int eventId) {
        MonitorLogService.eventTrack(
                builder.a(eventId, com.zipow.videobox.b.b_2.q()).a());
    }

    public static void appendToBuilder(StringBuilder sb, String a, char c, String b) {
        sb.append(a);
        sb.append(c);
        sb.append(b);
    }

    /**
     * setCanceledOnTouchOutside only governs taps outside the dialog; it does not change
     * cancelling with the back button.
     */
    public static void showNegativeDialog(ZMAlertDialog.Builder builder, int negativeResId, DialogInterface.OnClickListener listener, boolean canCancel) {
        Dialog dialog = builder.setNegativeButton(negativeResId, listener).create();
        dialog.setCanceledOnTouchOutside(canCancel);
        dialog.show();
    }

    public static Bundle createSingleBundle(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    public static com.zipow.videobox.b.a.a_2 newEventBuilder(int arg1, int arg2, int arg3) {
        return new com.zipow.videobox.b.a.a_2().a(arg1, arg2, arg3);
    }

    public static String getPhoneNumber(EditText edit) {
        String raw = edit.getText().toString();
        return ZmPhoneNumberUtils.getPhoneNumber(raw);
    }

    public static String concatStringInt(String prefix, int value) {
        return prefix + value;
    }

    public static String joinStrings(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Returns a mutable ArrayList, so callers can add to it, unlike an immutable singleton list.
     */
    public static java.util.ArrayList<String> singletonList(String value) {
        java.util.ArrayList<String> list = new java.util.ArrayList<>();
        list.add(value);
        return list;
    }

    public static void logWarnBuildString(int cap, String a, String b, String c, String tag) {
        StringBuilder sb = new StringBuilder(cap);
        sb.append(a);
        sb.append(b);
        sb.append(c);
        Log.w(tag, sb.toString());
    }

    /**
     * The tag is the last parameter here, while Log.d itself takes the tag first.
     */
    public static void logDebugConcat(String prefix, int value, String tag) {
        Log.d(tag, prefix + value);
    }

    public static StringBuilder newConcatBuilder(String a, String b) {
        StringBuilder sb = new StringBuilder();
        sb.append(a);
        sb.append(b);
        return sb;
    }

    public static void logWarnConcatInt(String prefix, int value, String tag) {
        Log.w(tag, prefix + value);
    }

    public static void logWarnConcat(String prefix, String value, String tag) {
        Log.w(tag, prefix + value);
    }

    /**
     * The check runs on the untrimmed text; getTrimmedText is the helper that trims.
     */
    public static boolean isTextEmpty(EditText edit) {
        String raw = edit.getText().toString();
        return ZmStringUtils.isEmptyOrNull(raw);
    }

    /**
     * A relative path resolves against the process working directory.
     */
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }
}
