/*
 * Static helpers shared across the app: Android notifications and toasts, parsing strings and
 * key-value text into maps and arrays, lenient number and boolean conversion, enum lookup and HTML
 * select building, file reading and writing, and date-time formatting and parsing. The only state
 * is the notification id counter, which each posted notification advances. Many converters return
 * null, 0 or an empty string on empty or unparseable input instead of throwing; the methods that
 * can throw say so below. Parsing a date string always goes through getDateTimeMilliSecond(format,
 * date), which reads the text in the GMT+8 zone. Formatting uses SimpleDateFormat with the
 * device's default zone.
 */
package com.torlavik.apk_framework.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.torlavik.apk_framework.data.G;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools {

    /**
     * Looks up a color resource id, such as R.color.x, through the context's Resources and returns
     * it as a packed ARGB int.
     */
    public static int getColor(Context context, @ColorRes int colorRes){
       return context.getResources().getColor(colorRes);
    }

    /**
     * Next id passed to NotificationManager.notify. Each call to notification() takes the current
     * value and then increments it, so each notification gets its own id and does not replace an
     * earlier one.
     */
    private static int notifyId = 1;


    /**
     * 发送系统通知栏
     */
    public static void notification(Context context,int smallIcon, String title, String text, Class<?> cls){
        // A null manager makes the method post nothing and return silently.
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(null != notificationManager) {
            // The package name is the channel id, so all notifications from this app share a
            // single channel.
            String channelID = context.getPackageName();
            // Tapping the notification starts cls. With a null cls, the intent's component is
            // built from Notification.class instead.
            Intent notificationIntent = new Intent(context, null == cls ? Notification.class : cls);
            // Request code 0 and flags 0. PendingIntent matches on the intent's component, so
            // notifications that target the same class reuse one PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            //创建通知Notification
            Notification notification = null;
            // From Android O on, a notification must name a registered channel. Older versions
            // take the support-library builder, which has no channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //实例化通知渠道
                String channelName = G.getAppName();
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // The channel shows the app name from G as its user-visible name, with default
                // importance: sound, but no heads-up popup.
                NotificationChannel channel = new NotificationChannel(channelID, channelName, importance);

                //注册通道，注册后除非卸载再安装否则不改变
                notificationManager.createNotificationChannel(channel);

                // The O+ builder takes the channel id. Auto-cancel removes the notification once
                // the user taps it.
                notification = new Notification.Builder(context, channelID).setSmallIcon(smallIcon).setContentTitle(title)
                        .setContentText(text).setWhen(System.currentTimeMillis())
                        .setContentIntent(contentIntent).setAutoCancel(true).build();
            }else{
                // Pre-O path: same title, text, time, tap intent and auto-cancel, but built
                // without a channel.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(smallIcon)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setWhen(System.currentTimeMillis());
                builder.setContentIntent(contentIntent);
                builder.setAutoCancel(true);
                notification = builder.build();
            }

            //用NotificationManager的notify方法通知用户生成标题栏消息通知
            notificationManager.notify(notifyId++, notification);
        }
    }

    public static long getTimeStamp(){
        return System.currentTimeMillis();
    }

    public static void showToast(Context context, String text){
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
    public static void showToast(String text){
        showToast(G.getContext(), text);
    }

    /**
     * 字符串的第一个字母大写
     * @param str
     * @return
     */
    public static String firstUpper(String str) {
        // Returns null for any input that ValidateType.NULL accepts, before the array access
        // below.
        if (ValidateType.NULL.check(str)) return null;
        char[] ch = str.toCharArray();
        if (ch[0] >= 'a' && ch[0] <= 'z') {
            // Subtracting 32 maps ASCII lowercase to uppercase, for example 'a' (97) to 'A' (65).
            // A first character outside a-z is left unchanged.
            ch[0] = (char) (ch[0] - 32);
        }
        return new String(ch);
    }

    /**
     * 将字符转 灰为 整型数组
     * @param src 用逗号做为分隔符的字符串
     * @return
     */
    public static int[] toIntArray(String src){
        if(ValidateType.NULL.check(src)) return null;
        // Splits on commas and delegates. For example "1,x,3" gives [1, 0, 3], because each part
        // goes through parseInt(String) with default 0.
        return toIntArray(src.split(","));
    }

    /**
     * 将字符串数组转换为整型数组
     * @param src
     * @return
     */
    public static int[] toIntArray(String [] src){
        // A null or zero-length array gives null, not an empty int array.
        if(null == src || src.length < 1) return null;
        int [] retData = new int[src.length];
        for(int i = 0; i < src.length; i++){
            retData[i] = parseInt(src[i]);
        }
        return retData;
    }

    /**
     * 将Map<String, Object>转化为K=V形式的参数
     * @param mMap
     * @return
     */
    public static String mapToKv(Map<String, Object> mMap){
        if(null == mMap) return "";
        String returndata = "";
        for(Map.Entry<String, Object> entry : mMap.entrySet()){
            // Each pair is prefixed with '&'. For example {a=1, b=2} builds "&a=1&b=2", and the
            // leading '&' is removed on return. Keys and values are inserted as their toString
            // text, with no URL encoding. Pair order follows the map's iteration order.
            returndata = String.format("%s&%s=%s", returndata, entry.getKey(), entry.getValue());
        }
        // An empty map leaves returndata empty, so "" comes back instead of a substring call.
        return returndata.length() > 0 ? returndata.substring(1) : "";
    }

    /**
     * 将K=V参数形式转为Map<String, Object>
     * @param value
     * @return
     */
    public static Map<String, Object> kvToMap(String value){
        if(ValidateType.NULL.check(value)) return null;
        String[] kvGroup = value.split("&");

        if(null == kvGroup || kvGroup.length < 1) return null;

        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < kvGroup.length; i++) {
            String kv = kvGroup[i];
            if(ValidateType.NULL.check(kv)) continue;
            int pos = kv.indexOf('=');
            // pos >= 1 drops pairs with an empty key, and pos + 1 < length drops pairs with an
            // empty value. For example "a=1&=2&c=" yields only {a=1}. Text after the first '='
            // stays in the value, so "k=x=y" gives k -> "x=y".
            if(pos >= 1 && pos + 1 < kv.length()){
                String key = kv.substring(0, pos);
                String val = kv.substring(pos + 1);
                // A repeated key keeps the value from its last occurrence. All values are stored
                // as Strings.
                map.put(key, val);
            }
        }
        // If no pair survived, the result is null, not an empty map. Callers must null-check.
        if(map.size() < 1) map = null;
        return map;
    }

    /**
     * 将json字符串转换为Map集合
     * @param jsonString
     * @return
     */
    public static Map<String, Object> jsonToMap(String jsonString){
        Map<String, Object> reMap = null;

        // Input that fails either the NULL or the JSON check of ValidateType returns null without
        // parsing.
        if(ValidateType.NULL.check(jsonString) || !ValidateType.JSON.check(jsonString)) return reMap;

        JSONObject object = null;

        try {
            object = new JSONObject(jsonString);
        } catch (JSONException e) {
            // A string that passes the JSON check but that JSONObject rejects is logged and gives
            // null.
            Debug.log(e);
            return reMap;
        }

        Iterator<?> it = object.keys();
        reMap = new HashMap<String, Object>();
        while (it.hasNext()){
            // Concatenating with "" turns each key from the untyped iterator into a String. Values
            // are read back through Json.getValue.
            String key = it.next() + "";
            reMap.put(key, Json.getValue(object, key));
        }
        return reMap;
    }

    /**
     * round 格式字符串 k:v,k:v 转 Map<String, Object>
     * @param strValue
     * @return
     */
    public static Map<String, Object> roundStrToMap(String strValue){
        if(ValidateType.NULL.check(strValue)) return null;
        // Pairs use ':' between key and value and ',' between pairs, for example "a:1, b :2".
        String[] kvGroup = strValue.split(",");

        if(null == kvGroup || kvGroup.length < 1) return null;

        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < kvGroup.length; i++) {
            String kv = kvGroup[i];
            if(ValidateType.NULL.check(kv)) continue;
            int pos = kv.indexOf(':');
            if(pos >= 1 && pos + 1 < kv.length()){
                String key = kv.substring(0, pos);
                String val = kv.substring(pos + 1);
                // Only the key is trimmed; the value keeps its spaces. The example above gives
                // {a="1", b="2"}.
                if(null == key || "".equals(key)) continue;
                map.put(key.trim(), val);
            }
        }
        // As in kvToMap, no valid pair means null.
        if(map.size() < 1) map = null;
        return map;
    }

    /**
     * round 格式字符串 k:v,k:v 转 String[]
     * @param strValue
     * @return
     */
    public static String[] roundStrToArray(String strValue){
        if(ValidateType.NULL.check(strValue)) return null;
        String[] kvGroup = strValue.split(",");

        if(null == kvGroup || kvGroup.length < 1) return null;

        // Keeps one slot per comma-separated part, so positions line up with the input. For
        // example "a:1,x,b:2" gives ["a", "", "b"]. String.split drops trailing empty parts, so
        // "a:1,," gives a single slot.
        String[] retData = new String[kvGroup.length];
        for (int i = 0; i < kvGroup.length; i++) {
            String kv = kvGroup[i];
            if(ValidateType.NULL.check(kv)){
                retData[i] = "";
                continue;
            }
            int pos = kv.indexOf(':');
            if(pos >= 1 && pos + 1 < kv.length()){
                String key = kv.substring(0, pos);
                // Only the key before the first ':' is kept; the value is discarded.
                retData[i] = key;
            }else{
                // Parts with no ':', an empty key or an empty value become "", not null.
                retData[i] = "";
            }
        }

        return retData;
    }

    /**
     * 将多个对象(可以为Map, Bean)按先后顺序合并为一个Map<String, Object>
     * @param mObj
     * @return
     */
    public static Map<String, Object> mergeObjToMap(Object... mObj){
        // An empty or null argument list gives null. If every argument is null, the result is an
        // empty map.
        if(null == mObj || mObj.length < 1) return null;
        Map mMap = new HashMap<String, Object>();

        Map _tmp = null;
        for(int i = 0; i < mObj.length; i++){
            if(null == mObj[i]) continue;
            if(mObj[i] instanceof Map){
                _tmp = (Map)mObj[i];
            }else{
                // Any argument that is not a Map is turned into a map of its properties by
                // ModelX.beanToMap.
                _tmp = ModelX.beanToMap(mObj[i]);
            }
            for(Map.Entry<String, Object> entry : ((Map<String, Object>) _tmp).entrySet()){
                // Later arguments override earlier ones on equal keys. For example merging {a=1}
                // then {a=2, b=3} gives {a=2, b=3}.
                mMap.put(entry.getKey(), entry.getValue());
            }
        }
        return mMap;
    }

    /**
     * List<? extends Object>转为Object[]
     * @param params
     * @return
     */
    public static Object[] listToArray(List<? extends Object> params) {
        Object[] param = new Object[params.size()];
        for (int i = 0; i < params.size(); i++) {
            Object o = params.get(i);
            // KV wrappers are replaced by their value. Any other element, null included, is copied
            // as it is, so the array keeps the list's order and size.
            if(o instanceof KV) {
                param[i] = ((KV)o).getValue();
            }else {
                param[i] = o;
            }
        }
        return param;
    }

    /**
     * 将List类型对象转换为String[]类型对象
     * @param obj
     * @param model
     * @return
     */
    public static String[] listToArray(Object obj, String model){
        // Returns null for null input and for any type other than List or JSONArray.
        if(null == obj) return null;
        if(obj instanceof List<?>){
            List<?> lst = (List<?>)obj;
            String[] tmp = new String[lst.size()];
            Object _t = null;
            for(int i = 0; i < tmp.length; i++){
                // model names the field read from each element through ModelX.getValue. Non-null
                // results become their string form, and null results stay null in the array.
                _t = ModelX.getValue(lst.get(i), model);
                if(null == _t) {
                    tmp[i] = null;
                }else{
                    tmp[i] = _t + "";
                }
            }
            return tmp;
        }else if(obj instanceof JSONArray){
            JSONArray lst = (JSONArray)obj;
            String[] tmp = new String[lst.length()];
            Object _t = null;
            for(int i = 0; i < tmp.length; i++){
                // Each JSONArray slot is first converted to a JSONObject by Json.toJSONObject,
                // then read the same way as a List element.
                _t = ModelX.getValue(Json.toJSONObject(lst, i), model);
                if(null == _t) {
                    tmp[i] = null;
                }else{
                    tmp[i] = _t + "";
                }
            }
            return tmp;
        }
        return null;
    }



    /**
     * 根据key从json中获取制定值
     * @param key key
     * @param jsonString json字符串
     * @return
     */
    public static <T> T getJsonValue(Class<T> clazz, String jsonString, String key){
        // Both overloads delegate to Json.getItemValue, which casts the value under key to clazz.
        return Json.getItemValue(clazz, jsonString, key);
    }

    /**
     * 根据key从JSONObject中获取制定值
     * @param key key
     * @param jsonObject JSONObject对象
     * @return
     */
    public static <T> T getJsonValue(Class<T> clazz,JSONObject jsonObject, String key){
        return Json.getItemValue(clazz, jsonObject, key);
    }

    /**
     * 根据一天中的秒数转换为24小时制时间
     * @param second
     * @return
     */
    public static String daySecondToString(long second){
        // Integer division drops the seconds. For example 3725 gives hour 1 and minute 2, so
        // "01:02". The hour is not wrapped at 24, so 90000 gives "25:00".
        int hour = (int) Math.floor(second / 3600);
        int minute = (int)Math.floor((second % 3600) / 60);
        return String.format("%02d:%02d", hour, minute);
    }


    /**
     * 删除html所有html标签
     * @param htmlStr  原始字符串源
     * @param replace  将html标签替换为此内容
     * @return
     */
    public static String clearHtmlTag(String htmlStr, String replace) {
        String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
        String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
        String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式
        // 过滤script标签
        Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
        // Script and style blocks are removed together with their contents first. Otherwise the
        // generic tag pattern would strip only their tags and leave the code text behind.
        Matcher m_script = p_script.matcher(htmlStr);
        htmlStr = m_script.replaceAll("");

        // 过滤style标签
        Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
        Matcher m_style = p_style.matcher(htmlStr);
        htmlStr = m_style.replaceAll("");

        // 过滤html标签
        Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(htmlStr);
        // Every remaining tag, closing tags included, becomes replace. For example "<b>Hi</b>"
        // with replace " " gives " Hi ", which is trimmed to "Hi" on return.
        htmlStr = m_html.replaceAll(replace);
        return htmlStr.trim();
    }

    /**
     * Removes tags without putting anything in their place.
     */
    public static String clearHtmlTag(String htmlStr) {
        return clearHtmlTag(htmlStr, "");
    }


    /**
     * 从ENumx的值查找出对像
     * @param enumCls  ENumx枚举类
     * @param value    ENumx枚举类的值
     * @return
     */
    public static <T> T findENumX(Class<T> enumCls, int value){
        ENumX retData = null;
        // Non-enum classes, and enums that do not implement ENumX, give null without scanning
        // constants.
        if(null == enumCls || !enumCls.isEnum()) return (T)retData;
        if(!ENumX.class.isAssignableFrom(enumCls)) return (T)retData;

        for(Object e : enumCls.getEnumConstants()){
            if(e instanceof ENumX){
                if(enumCls.isInstance(e)){
                    retData = (ENumX)e;
                    // The int is boxed to Integer and compared through the constant's equals
                    // method. The first constant reporting equal is returned, and null if none
                    // does.
                    if(retData.equals(value)){
                        return (T)retData;
                    }
                }

            }
        }

        return null;
    }

    public static String toENumXName(Class<?> enumCls, int value){
        // Looks the constant up twice, once for the null check and once for the name. Returns ""
        // when no constant matches.
        return null == findENumX(enumCls, value) ? "" : ((ENumX)findENumX(enumCls, value)).getName();

    }

    /**
     * 将枚举类转化为select代码
     * @param enumCls  枚举类
     * @return
     */
    public static String toCtrlSelect(Class<?> enumCls, String selectName){
        // A null class gives "". A class that is not an enum makes getEnumConstants return null,
        // and the loop below throws.
        if(null == enumCls) return "";
        String selectHtml = "";
        for(Object e : enumCls.getEnumConstants()) {
            if(e instanceof ENumX) {
                ENumX _e = (ENumX)e;
                // Constants that do not implement ENumX are skipped. A null value renders as
                // value="". Names and values are inserted without HTML escaping.
                selectHtml = String.format("%s<option value=\"%s\">%s</option>", selectHtml,
                        (null == _e.getValue()) ? "" : (_e.getValue() + ""),  _e.getName());
            }
        }
        // For example two constants with values 1 and 2 named A and B, and selectName "s", give
        // <select name="s"><option value="1">A</option><option value="2">B</option></select>.
        return "<select name=\"" + selectName + "\">" + selectHtml + "</select>";
    }

    /**
     * 将枚举类转化为select代码
     * @param enumCls  枚举类
     * @param selectName   select名称
     * @param value  select默认值
     * @return
     */
    public static String toCtrlSelect(Class<?> enumCls, String selectName, Integer value){
        if(null == enumCls) return "";
        String selectHtml = "";
        for(Object e : enumCls.getEnumConstants()) {
            if(e instanceof ENumX) {
                ENumX _e = (ENumX)e;
                String v = (null == _e.getValue()) ? "" : (_e.getValue() + "");
                // A constant is marked selected when its equals method accepts the Integer.
                // Several constants can be selected if more than one reports equal.
                if(_e.equals(value)) {
                    selectHtml = String.format("%s<option value=\"%s\" selected=\"selected\">%s</option>", selectHtml,
                            v,  _e.getName());
                }else {
                    selectHtml = String.format("%s<option value=\"%s\">%s</option>", selectHtml,
                            v,  _e.getName());
                }
            }
        }
        return "<select name=\"" + selectName + "\">" + selectHtml + "</select>";
    }


    /**
     * 上传图片，获取文件扩展名
     * @param imageName  图片名称，格式:dis.jpg
     * @return
     */
    public static String fileExtraName(String imageName) {
        String retData = null;
        if(null == imageName || ValidateType.NULL.check(imageName)) return retData;
        // Uses the last dot, so "a.tar.gz" gives "gz" and ".bashrc" gives "bashrc". A name with no
        // dot, or ending with a dot, gives null.
        int pos = imageName.lastIndexOf('.');
        if(-1 != pos && (pos + 1) < imageName.length()){
            retData = imageName.substring(pos + 1).trim();
        }
        return retData;
    }

    /**
     * 检查指定的文件是否存在
     * @param path
     * @return
     */
    public static boolean fileExists(String path) {
        File f = new File(path);
        return f.exists();
    }

    /**
     * 将字符写入指文件
     * @param file 文件
     * @param value 字符串
     * @param isEffect (false:只要原本存在此文件就不继续写入)
     * @return  0:写入失败  1:写入成功
     */
    public static int writeFileContent(File file, String value, boolean isEffect){
        FileOutputStream  fos = null;
        try {
            // An existing file is left untouched when isEffect is false, and 0 is returned. fos is
            // still null at this point, so the finally block has nothing to close.
            if(file.exists() && !isEffect) return 0;
            // Append is false, so existing content is replaced, not extended.
            fos = new FileOutputStream(file, false);
            // Always UTF-8, whatever the platform default charset.
            fos.write(value.getBytes("utf-8"));
            return 1;
        } catch (IOException e) {
            // Only the message is logged, and the failure is reported to the caller as 0.
            Debug.log(e.getMessage());
            return 0;
        }finally{
            if(null != fos){
                // Runs on success and on failure, so the stream is handed to CloseableHandle
                // exactly once.
                CloseableHandle.close(fos);
            }
        }
    }

    /**
     * 将字符写入指文件
     * @param file 文件路径
     * @param value 字符串
     * @return  0:写入失败  1:写入成功
     */
    public static int writeFileContent(String file, String value, boolean isEffect){
        return writeFileContent(new File(file), value, isEffect);
    }

    /**
     * 字符串的第一个字母大写
     * @param str
     * @return
     */
    public static String strFirstUpper(String str) {
        // Same as firstUpper, except that input accepted by ValidateType.NULL is returned as it is
        // instead of null.
        if(false == ValidateType.NULL.check(str)) str = firstUpper(str);
        return str ;
    }

    /**
     * 比较是否包含指定的字符串参数
     * @param matchs
     * @param match
     * @return
     */
    public static boolean find(Object[] matchs, Object match){
        if(null != match){
            // Uses equals, so types must match: Integer 1 does not equal Long 1L. Entries accepted
            // by ValidateType.NULL are skipped. A null match returns false without reading matchs.
            for(int i = 0; i < matchs.length; i++){
                if(ValidateType.NULL.check(matchs[i])) continue;
                if(matchs[i].equals(match)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否包含设定的字符
     * @param forbids
     * @param current
     * @return
     */
    public static boolean matcher(String[] forbids, String current){
        if(null != current){
            for(int i = 0; i < forbids.length; i++){
                // Substring test: returns true if any entry of forbids appears anywhere in
                // current. For example ["<", "script"] matches "a<b". An empty entry matches every
                // non-null current.
                if(-1 != current.indexOf(forbids[i])){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 上传文件格式解析
     * format = y/m/d, y=年,m=月,d=日
     * @param format
     * @return
     */
    public static String parseUploadDirFormat(String format){
        if(ValidateType.NULL.check(format)){
            // No format means the default year/month/day directory layout.
            format = "y/m/d";
        }
        Calendar  dt = Calendar.getInstance();
        int month = dt.get(Calendar.MONTH) + 1;
        format = format.replace("y", dt.get(Calendar.YEAR) + "");
        // Calendar.MONTH counts from 0, hence the +1. Numbers are not zero-padded, so month 8
        // gives "8", not "08". Year is replaced first; its digits contain no 'm' or 'd', so the
        // later replaces cannot touch it.
        format = format.replace("m", month + "");
        format = format.replace("d", dt.get(Calendar.DATE) + "");
        return format;
    }


    /**
     * 获取今日开始的毫秒数
     * @return
     */
    public static long getTodayMillSecond(){
        // Alias of getTodayBeginMillSecond.
        return getTodayBeginMillSecond();
    }

    /**
     * 根据毫秒数，获取今日对应的毫秒数
     * @param millSecond 毫秒数
     * @return
     */
    public static long getTodayMillSecond(long millSecond){
        // Keeps only the time of day from millSecond, formatted in the default zone, and moves it
        // to today. A 0 argument makes getDateTime return null; "yyyy-MM-dd null" then fails to
        // parse, so 0 comes back.
        String timeStr = getDateTime("HH:mm:ss", millSecond);
        return getTodayMillSecond(timeStr);
    }

    /**
     * 根据指定的时间，获取今日对应的毫秒数
     * @param time 时间格式为:HH:mm:ss
     * @return
     */
    public static long getTodayMillSecond(String time){
        String days = getDateTime("yyyy-MM-dd");
        String allStr = String.format("%s %s", days, time);
        // Today's date comes from the default zone, but the combined text is parsed as GMT+8. The
        // result is that wall-clock time on today's date in GMT+8.
        return getDateTimeMilliSecond("yyyy-MM-dd HH:mm:ss", allStr);
    }

    /**
     * 获取今天开始的毫秒数
     * @return
     */
    public static long getTodayBeginMillSecond(){
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH) + 1;
        // Fields are not zero-padded here; SimpleDateFormat parsing still accepts single-digit
        // month and day for the "MM" and "dd" patterns.
        String params = String.format("%d-%d-%d 00:00:00",
                c.get(Calendar.YEAR),
                month,
                c.get(Calendar.DATE));
        // Parsed in GMT+8, so the result is midnight at the start of the current local calendar
        // date in GMT+8.
        return getDateTimeMilliSecond("yyyy-MM-dd HH:mm:ss", params);
    }

    public static long incDaysForTime(long millSecond, int days){
        // The 24L makes the product a long. In int arithmetic, 25 days would be 2,160,000,000 ms,
        // past Integer.MAX_VALUE (2,147,483,647), and would wrap negative. Negative days move back
        // in time.
        return millSecond + days*24L*60*60*1000;
    }

    public static int getYear(){
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getMonth(){
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getWeekDay(){
        // Uses Calendar's numbering: SUNDAY is 1 and SATURDAY is 7.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    public static int getDay(){
        // Day of the month, 1 to 31.
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取当前系统时间 yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static String getDateTime(){
        Date date = new Date();
        DateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dt.format(date);
    }

    public static int getIntYear(){
        return Format.parseInt(getDateTime("yyyy"));
    }

    public static int getIntMonthDay(){
        // "MMdd" gives a four-digit string that is parsed as an int. For example month 3, day 7
        // gives "0307", which is 307.
        return Format.parseInt(getDateTime("MMdd"));
    }

    /**
     * 获取当前系统时间
     * @param format yyyy-mm-dd HH:mm:ss
     * @return
     */
    public static String getDateTime(String format){
        String retData = "";
        // A null format gives "" instead of throwing from SimpleDateFormat.
        if(null == format) return retData;
        Date date = new Date();
        DateFormat dt = new SimpleDateFormat(format);
        retData = dt.format(date);
        return retData;
    }

    /**
     * 获取指定日期的时间
     * @param milliSecond
     * @return
     */
    public static String getDateTime(long milliSecond){
        Date date = new Date(milliSecond);
        DateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dt.format(date);
    }

    /**
     * 获取格式化的指定日期的时间
     * @param format 格式化字符串
     * @param milliSecond 日期的毫秒数
     * @return
     */
    public static String getDateTime(String format, long milliSecond){
        // 0 is treated as "no time" and gives null, not the epoch.
        if(0L == milliSecond) return null;
        Date date = new Date(milliSecond);
        DateFormat dt = new SimpleDateFormat(format);
        return dt.format(date);
    }

    public static long getDateTimeSecond(){
        // Integer division drops the milliseconds.
        return getDateTimeMilliSecon()/1000;
    }

    public static long getDateTimeMilliSecon(){
        Date date = new Date();
        return date.getTime();
    }

    /**
     * 将日期格式字符串转换为毫秒
     * @return date 支持的格式yyyy-MM-dd HH:mm:ss或yyyy-MM-dd
     */
    public static long getDateTimeMilliSecond(String date){
        long returnData = 0L;
        if(ValidateType.NULL.check(date)) return returnData;
        // Everything from the last '.' is dropped first, so a value shaped like yyyy-MM-dd
        // HH:mm:ss.S loses its fraction before any pattern test.
        int pos = date.lastIndexOf('.');
        if(-1 != pos ){
            date = date.substring(0, pos);
        }
        //判断是否为日期：yyyy-MM-dd
        String regex = "^\\s*[0-9]{4}\\s*-\\s*[0-1][0-9]\\s*-\\s*[0-3][0-9]\\s*$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(date);
        // A date-only string, optionally with spaces around the digits and dashes, is parsed as
        // midnight. Anything else is parsed as a full date-time.
        if(matcher.find()){
            returnData = getDateTimeMilliSecond("yyyy-MM-dd", date);
        }else{
            //判断时间是否是：yyyy-MM-dd HH:mm:ss
            boolean isMatchs = Pattern.matches("^\\d{4}-\\d{2}-\\d{2}\\s+\\d{2}:\\d{2}:\\d{2}\\.\\d+$", date);
            if(isMatchs){
                date = date.substring(0, date.lastIndexOf("."));
            }
            // Text that fits neither form gives 0, because the two-argument overload swallows the
            // ParseException.
            returnData = getDateTimeMilliSecond("yyyy-MM-dd HH:mm:ss", date);
        }
        return returnData;
    }

    /**
     * 将日期格式字符串转换为毫秒
     * @param format 字符串日期对应的格式
     * @param date 日期时间
     * @return
     */
    public static long getDateTimeMilliSecond(String format, String date){
        // A new SimpleDateFormat per call avoids sharing a formatter, which is not thread-safe,
        // between callers.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        long returndate = 0L;
        try {
            TimeZone GMT8Zone = TimeZone.getTimeZone("GMT+8:00");
            // The text is read as GMT+8 wall-clock time, whatever the device zone.
            sdf.setTimeZone(GMT8Zone);
            Calendar beijingTime = Calendar.getInstance();
            beijingTime.clear();
            // The Calendar round trip returns the same instant as the parsed Date's getTime().
            beijingTime.setTime(sdf.parse(date));
            returndate = beijingTime.getTimeInMillis();
        } catch (ParseException e) {
        }
        return returndate;
    }

    public static String parseMillisecondTime(Long dt){
        Date date = new Date(dt);
        DateFormat dts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dts.format(date);
    }

    public static String parseSecondTime(Long dt){
        // Converts seconds to milliseconds before formatting. A null argument fails when it is
        // unboxed.
        Date date = new Date(dt * 1000);
        DateFormat dts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dts.format(date);
    }


    /**
     * 构建K=V字符串的形式，将value进行UTF8的格式化转也
     * @param k
     * @param v
     * @return
     */
    public static String buildKeyValue(String k, Object v, boolean inUnicode){
        String vString = "";
        if(null != v) {
            // The value first passes through toUTF8, which treats its characters as ISO-8859-1
            // bytes and decodes them as UTF-8. A null v leaves an empty value, so the result is
            // "k=".
            vString = toUTF8(v + "");
        }
        StringBuilder sbString = new StringBuilder();
        sbString.append(k);
        sbString.append("=");
        if(inUnicode){
            try {
                // With inUnicode set, the value is percent-encoded, for example "a b&c" becomes
                // "a+b%26c". The key is never encoded.
                sbString.append( URLEncoder.encode(vString, "UTF-8") );
            } catch (UnsupportedEncodingException e) {
                sbString.append(vString);
            }
        }else{
            sbString.append(vString);
        }
        return sbString.toString();
    }

    /**
     * 获取指定区间的随机整数
     * @param startNumber
     * @param endNumber
     * @return
     */
    public static int random(int startNumber, int endNumber){
        Random random = new Random();
        // Both bounds are inclusive. For example (5, 10) calls nextInt(6), gets 0 to 5 and returns
        // 5 to 10. Random.nextInt throws IllegalArgumentException when endNumber is less than
        // startNumber.
        int i = random.nextInt(endNumber - startNumber + 1);
        return i + startNumber;
    }

    /**
     * 给定字符长度，获取随机字符
     * @param length
     * @return
     */
    public static String random(int length, boolean onlyNumeric){
        Random random = new Random();
        // The pool holds 10 digits, plus the 26 uppercase letters A-Z unless onlyNumeric is set.
        int strLibLength = onlyNumeric ? 10 : (10 + 26);
        char[] strLib = new char[strLibLength];
        int currentSize = 0;
        if(!onlyNumeric) {
            char c = 'A';
            for (int i = 0; i < 26; i++, c++) {
                strLib[currentSize] = c;
                currentSize++;
            }
        }
        // Digits go after the letters. In numeric mode currentSize is still 0, so they fill the
        // whole 10-slot pool.
        char n = '0';
        for (int i = 0; i <= 9; i++, n++) {
            strLib[currentSize] = n;
            currentSize++;
        }

        StringBuilder retData = new StringBuilder();

        for (int i = 0; i < length; i++) {
            // Each character is drawn independently and uniformly from the pool, so repeats are
            // possible. A length of 0 or less gives "".
            retData.append(strLib[random.nextInt(strLibLength)]);
        }
        return retData.toString();
    }

    /**
     * 给定字符长度，获取由大写字母和数字组成的随机字符
     * @param length
     * @return
     */
    public static String random(int length){
        return random(length, false);
    }

    /**
     * 将字符串转换为整型
     * @param value
     * @param defaultInt       转换失败日志默认值
     * @return
     */
    public static int parseInt(String value, int defaultInt){
        // The default is returned when Format.parseInt cannot convert the value.
        return Format.parseInt(value, defaultInt);
    }

    /**
     * 将字符串转换为整型
     * @param value
     * @return
     */
    public static int parseInt(String value){
        return parseInt(value, 0);
    }

    /**
     * 将字符转换为整型对象
     * @param value
     * @return
     */
    public static int parseInt(Object value){
        int returnData = 0;
        if(null != value) {
            if(value instanceof Integer){
                returnData = (Integer)value;
            }else if(value instanceof Long){
                // intValue keeps only the low 32 bits, so 4294967301L (2^32 + 5) becomes 5.
                returnData = ((Long)value).intValue();
            }else {
                // Any other type is converted through its string form. For example a Short 7
                // becomes "7" and then 7. Input rejected by ValidateType.NULL gives 0.
                if(ValidateType.NULL.check("" + value)) return returnData;
                returnData = parseInt("" + value);
            }
        }
        return returnData;
    }

    public static int parseInt(Integer value){
        return null == value ? 0 : value;
    }

    public static int parseInt(Long value){
        return  null == value ? 0 : value.intValue();
    }

    /**
     * 将字符串转换为长整型
     * @param value
     * @param defaultLong       转换失败日志默认值
     * @return
     */
    public static long parseLong(String value, long defaultLong){
        // Null, empty and non-numeric text all give defaultLong.
        try {
            return (false == ValidateType.NULL.check(value)) ? Long.parseLong(value): defaultLong;
        } catch (NumberFormatException e) {
            return defaultLong;
        }
    }

    /**
     * 将字符转换为长整型
     * @param value
     * @return
     */
    public static long parseLong(String value){
        // Unlike the two-argument form, non-numeric text is passed straight to Long.parseLong and
        // raises NumberFormatException.
        return ValidateType.NULL.check(value) ? 0 : Long.parseLong(value);
    }

    public static long parseLong(Integer value){
        return null == value ? 0 : value.longValue();
    }

    public static long parseLong(Long value){
        return  null == value ? 0 : value.longValue();
    }

    public static long parseLong(Object value){
        long returnData = 0;
        if(null == value) return returnData;
        if(value instanceof Integer){
            returnData = (Integer)value;
        }else if(value instanceof Long){
            returnData = (Long)value;
        }else{
            if(ValidateType.NULL.check("" + value)) return returnData;
            // Types other than Integer and Long are parsed from their string form with
            // Long.parseLong, so "12.5" or a Double raises NumberFormatException.
            returnData = Long.parseLong("" + value);
        }
        return returnData;
    }

    /**
     * 将Object对象转换为Boolean类型
     * @param value
     * @return
     */
    public static boolean parseBoolean(Object value){
        boolean returnData = false;
        if(null == value) return false;
        if(value instanceof Boolean){
            returnData = (Boolean)value;
        }else if(value instanceof String){
            String _tmp = ((String)value).trim();
            if(ValidateType.NULL.check(_tmp)) return returnData;
            // Only "false" and "0" after trimming count as false. Any other non-empty text, such
            // as "no" or "off", is true.
            returnData = !(_tmp.equals("false") || _tmp.equals("0"));
        }else if(value instanceof Integer){
            // A non-zero Integer is true. Types not handled here, such as Long or Double, always
            // give false.
            returnData = (parseInt(value) != 0);
        }
        return returnData;
    }

    /**
     * 将Object对象转换为Integer类型
     * @param value
     * @return
     */
    public static Integer valueOfInt(Object value){
        // Unlike parseInt, a null input stays null instead of becoming 0.
        if(null == value) return null;
        return parseInt(value);
    }

    /**
     * 将Object对象转换为Long类型
     * @param value
     * @return
     */
    public static Long valueOfLong(Object value){
        if(null == value) return null;
        return parseLong(value);
    }

    /**
     * 将Object对象转换为String类型
     * @param value
     * @return
     */
    public static String valueOfString(Object value){
        if(null == value) return null;
        return value + "";
    }

    /**
     * 将Object对象转换为Float类型
     * @param value
     * @return
     */
    public static Float valueOfFloat(Object value){
        if(null == value) return null;
        // Parses the string form, so a Double 2.5 becomes 2.5f. Non-numeric text raises
        // NumberFormatException.
        return Float.valueOf(value + "");
    }

    /**
     * 将Object对象转换为Double类型
     * @param value
     * @return
     */
    public static Double valueOfDouble(Object value){
        if(null == value) return null;
        return Double.valueOf(value + "");
    }


    /**
     * 判断当前字符是否为中文字符
     * @param Name
     * @return true:为中文，false:非中文
     */
    public static boolean isCN(String Name){
        // Encodes with the platform default charset. Any byte outside 0 to 127, that is a negative
        // Java byte, means a character encoded outside ASCII and returns true.
        byte[] bytes = Name.getBytes();
        for(int i=0;i<bytes.length;i++)//遍历每个字节
        {
            byte b = bytes[i];
            if(b>127 || b<0) //大于127.小于0的都表示中文
            {
                return true;
            }
        }
        return false;
    }

    public static String toUTF8(String value){
        if(null != value) {
            try {
                // Re-reads each char's low byte (ISO-8859-1) as UTF-8. This turns UTF-8 bytes that
                // were decoded as Latin-1 back into the intended text; text that was already
                // correct is altered instead.
                return new String(value.getBytes("iso8859-1"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return value;
            }
        }
        return value;
    }


    /**
     * 通过年月获取对应月份的天数
     * @param year     2018
     * @param month    08
     * @return
     */
    public static int getMonthDays(int year, int month){
        if(month < 1 || month > 12) return 0;
        // February is marked with 0 and resolved below from the leap-year rule.
        int[] days = {31, 0, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int nowMonthDays = days[month - 1];
        //为公历二月,则判断是否为闰年
        if(nowMonthDays == 0){
            // Gregorian rule: year 8 has 29 days in February, year 100 has 28, year 400 has 29.
            if((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)){
                nowMonthDays = 29;
            }else{
                nowMonthDays = 28;
            }
        }
        return nowMonthDays;
    }

    /**
     * 规整为指定长度的数字
     * @param num      数字表示
     * @param wtb      数字格式
     * @return
     */
    public static String W(int num, int wtb){
        String str = "%0" + wtb + "d";
        // Zero-pads num to wtb digits, for example W(7, 3) gives "007". Longer numbers are not
        // cut: W(1234, 2) gives "1234".
        return String.format(str, num);
    }

    /**
     * 读取指定文件的所有内容
     * @param file
     * @return
     * @throws IOException
     */
    public static String getFileContents(String file) throws IOException
    {
        File fl = new File(file);
        // A missing file raises IOException before any stream is opened.
        if(!fl.exists()) throw new IOException("未找到文件：" + file);
        StringBuilder reData = new StringBuilder();
        FileInputStream fis = null;
        InputStreamReader isr = null;
        try{
            char[] buffer = new char[1024];
            fis = new FileInputStream(fl);
            // Always decodes as UTF-8. Chunks of up to 1024 chars are appended until read returns
            // -1.
            isr = new InputStreamReader(fis, "UTF-8");
            int len = 0;
            while((len = isr.read(buffer)) != -1)
            {
                reData.append(buffer, 0, len);
            }
        }finally{
            // The reader is closed before the underlying stream. Both closes run even when reading
            // throws.
            if(null != isr) isr.close();
            if(null != fis) fis.close();
        }
        return reData.toString();
    }

    /**
     *
     * @param string        string 进行截取的字符串
     * @param length        给出的字符串程度（字数）
     * @return
     */
    public static String cutstr(String string, Integer length){
        // Cuts to length characters and adds a single ellipsis character. For example ("abcdef",
        // 3) gives "abc…", so a cut result is length + 1 long. A null string or null length throws
        // NullPointerException.
        return (string.length() > length) ? string.substring(0, length) + "…" : string;
    }


}
