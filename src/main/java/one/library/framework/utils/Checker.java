/*
 * Static null-tolerant checks and parsers: emptiness tests for strings, arrays, files,
 * collections, maps, JSON and dates, regex validation of address and URL strings, numeric parsing
 * with a fallback value, and a mapping of the device language to a short code.
 */
package one.library.framework.utils;

import android.text.TextUtils;
import android.util.SparseArray;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Checker {
    /**
     * Suppress default constructor for noninstantiability
     */
    private Checker() {
    }

    // Long如果为null或0将返回TRUE
    public static boolean isZero(Long s) {
        return s == null || s.longValue() == 0;
    }

    public static boolean isZero(Integer s){
        return s == null || s.intValue() == 0;
    }

    public static boolean isZero(Double s){
        return s == null || s.doubleValue() == 0;
    }
    public static boolean isPositive(Integer s){
        if(s.intValue() !=0 && s.intValue()>0){
            return true;
        }
        return false;
    }
    // 检查指定的CharSequence是否为空或空字符串。
    public static boolean isEmpty(CharSequence s) {
        return !(s != null && s.length() > 0);
    }

    public static boolean isEmpty(Object[] s) {
        return s==null||s.length==0;
    }

    public static boolean isExistedFile(File s){
        return s != null && s.exists();
    }
    public static boolean isEmpty(byte[] s) {
        return s==null||s.length==0;
    }

    public static boolean isEmpty(int[] s) {
        return s==null||s.length==0;
    }

    public static boolean isEmpty(File s) {
        // A file counts as empty when null, missing, or reporting a length of zero bytes.
        return s == null || !s.exists() || s.length() <= 0;
    }

    public static boolean isEmpty(Collection<?> s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEmpty(SparseArray<?> s) {
        return s == null || s.size() <= 0;
    }

    public static boolean isEmpty(Date s) {
        // A Date at epoch millisecond 0 is treated as empty, the same as null.
        return s == null || s.getTime() == 0;
    }
    // 检查空JSON对象
    public static boolean isEmpty(JSONObject s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(JSONArray s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmptyWithTrim(String s) {
        // 如果空字符串返回true。
        if (TextUtils.isEmpty(s)) {
            return true;
        }
        // 去除前后空白符
        s = s.trim();
        // 如果为空字串
        if (s.length() == 0) {
            return true;
        }
        // 去除所有空白，包括制表符、换行符等
        s = Pattern.compile("\t|\r|\n|\\s*").matcher(s).replaceAll("");
        // True only if removing tabs, CR, LF and every \s match leaves nothing behind.
        return s .length() == 0;
    }

    private static boolean match(String pattern, String source) {
        Pattern pt = Pattern.compile(pattern);
        Matcher mc = pt.matcher(source);
        return mc.matches();
    }

    /**
     * 校验钱包地址
     */
    public static boolean isLegalAddress(String address) {
        // Exactly 42 lowercase letters or digits, rejected when all digits or all letters; e.g. 42
        // 'a' characters fails, while a mix of 'a' and '1' passes.
        String pattern = "^(?![0-9]+$)(?![a-z]+$)[a-z0-9]{42}";
        return match(pattern, address);
    }

    /**
     * 检查url是否合法：必须为https，且协议加主机部分在endPiont列表中
     */
    public static boolean isLegalUrl(String url, List<String> endPiont) {
        if (!url.startsWith("https")) {
            return false;
        }
        String[] split = url.split("/", 4);
        StringBuffer sb = new StringBuffer();

        // With fewer than three parts the builder stays empty and the list is then tested for an
        // empty string.
        if (split != null && split.length >= 3) {
            sb.append(split[0])
                    .append("//")
                    .append(split[2]);

        }
        // True only for a non-null list that contains the rebuilt scheme-and-host exactly, with
        // case and port as written.
        return !(endPiont == null || !endPiont.contains(sb.toString()));
    }

    /**
     * 解析字符串为int
     *
     * @param x Integer型字符串
     * @return 如果字符串合法，则返回对应的int值；不合法则返回value.
     */
    public static int parseInt(String x, int value) {
        int ret = value;
        try {
            // A null or malformed string throws NumberFormatException, which leaves the fallback
            // in ret.
            ret = Integer.parseInt(x);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 解析字符串为int
     *
     * @param x Integer型字符串
     * @return 如果字符串合法，则返回对应的int值；不合法则返回0.
     */
    public static int parseInt(String x) {
        return parseInt(x, 0);
    }

    public static double parseDouble(String x, double value) {
        double ret = value;

        // Null and empty return the fallback before any parsing is tried.
        if (TextUtils.isEmpty(x)) {
            return value;
        }

        try {
            ret = Double.parseDouble(x);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static double parseDouble(String x) {
        return parseDouble(x, 0D);
    }

    /**
     * 获取当前设备语言
     */
    public static String getLocalLanguage(){
        String str = "en";
        // Uses contains, not equals, on the language code: zh maps to cn, th stays th, anything
        // else gives en.
        if(Locale.getDefault().getLanguage().contains("zh")){
            str = "cn";
        }else if(Locale.getDefault().getLanguage().contains("th")){
            str = "th";
        }
        return str;
    }

}
