/*
 * Defines the kinds of input validation the framework can run, and runs them. Each constant
 * carries an int key, a display name, an optional example value and a flag read through
 * getCanMaxValueCheck. check() passes String and StringBuffer input on as a String, and anything
 * else as it is, to _check. _check switches on the key to pick one private predicate. Most
 * predicates turn the input into text with "" + o and match it against a regex. from() maps a
 * column type name such as "Integer" to the constant used to check it.
 */
package com.torlavik.apk_framework.lib;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each constant's value selects its check in _check, so values must stay unique.
 */
public enum ValidateType implements ENumX {
    NULL(0, "空", null),
    NUMBER(1, "数字", null, true),

    MOBILE(3, "手机号", "13899999999"),
    PHONE(4, "固话", "010-00000000"),
    EMAIL(5, "email", "example@example.com", true),
    URL(6, "网址", null, true),
    MONEY(7, "金额", "100.00", true),
    STRING(8, "字符串", null, true),
    CHARS_NUMS_UNDERLINE(9, "字符/数字/下划线", "_w_mo13", true),
    CHARS_NUMS_M_UNDERLINE(191, "字符/数字/下中划线", "_w_mo13", true),

    /**
     * 大于或等于0
     */
    NUMBER_GT_EQ_0(10, "大于或等于0的数字", null, true),

    /**
     * 字母、数字、下划线，首字母必须是字母或下划线
     */
    VAR_NAME(192, "字母、数字、下划线，首字母必须是字母或下划线", null),

    /**
     * 函数调用
     */
    FUNCTION_CALL(193, "", "func()"),


    /**
     * 字母、数字、下划线，首字母必须是字母或下划线
     */
    OBJ_ATTR_NAME(194, "字母、数字、下划线，首字母必须是字母或下划线", null),

    /**
     * JSON格式
     */
    JSON(195, "JSON格式", null),

    /**
     * 数组项
     */
    ARRAY_ITEM(196, "数组项", null),

    /**
     * 数组项
     */
    ARRAY_ADD_NAME(197, "数组项", null),

    /**
     * 字段加或减
     */
    DB_FIELD_ADD_SUB(198, "字段加或减", null),

    /**
     * 时分秒
     */
    TIME_HMS(11, "时分秒", "08:20:32"),

    /**
     * 日期时间
     */
    DATE_TIME(12, "日期时间", "2018-03-12 08:20:32"),

    /**
     * 日期
     */
    DATE(13, "日期", "2018-03-12"),

    INTEGER(14, "整型", null, true),

    LONG(15, "长整型", null, true),

    DOUBLE(16, "浮点数", null, true),

    BOOL(17, "bool", "true"),

    TIME(18, "时间", null),
    IP(19, "IP地址", null),

    BATCHES_IMAGES(30, "批量图片", null, true),

    BATCHES_FILES(31, "批量文件", null, true),

    IMG(40, "图片", null, true),

    ID_CARD(300, "身份证", null);


    /**
     * Also what getValue reports, so equals(ENumX) matches any ENumX whose getValue equals this
     * number, even one from another enum.
     */
    private int value;

    private String name;

    private String example;

    private boolean canMaxValueCheck;

    /**
     * The three-argument form leaves canMaxValueCheck false, so only constants that pass true,
     * such as NUMBER or MONEY, report true.
     */
    ValidateType(int value, String name, String example) {
        this(value, name, example, false);
    }

    ValidateType(int value, String name, String example, boolean canMaxValueCheck) {
        this.value = value;
        this.name = name;
        this.example = example;

        this.canMaxValueCheck = canMaxValueCheck;
    }

    /**
     * Matches the exact, case-sensitive type name. "Float" and "Double" both give DOUBLE, and
     * "int", "Date" or any other text falls back to STRING. A null db_type throws
     * NullPointerException at the first equals call.
     */
    public static ValidateType from(String db_type) {
        return db_type.equals("Integer")
                ? INTEGER
                : db_type.equals("Long")
                ? LONG
                : db_type.equals("String")
                ? STRING
                : db_type.equals("Float")
                ? DOUBLE
                : db_type.equals("Double")
                ? DOUBLE
                : STRING;
    }


    public boolean getCanMaxValueCheck() {
        return this.canMaxValueCheck;
    }

    public String getExample() {
        return this.example;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Integer getValue() {
        return this.value;
    }

    /**
     * Compares keys only, and a null Integer gives false rather than throwing;
     * NUMBER.equals(Integer.valueOf(1)) is true.
     */
    @Override
    public boolean equals(Integer _value) {
        return _value != null && this.value == _value.intValue();
    }

    @Override
    public boolean equals(ENumX eNumX) {
        return eNumX == null ? false : this.equals(eNumX.getValue());
    }

    /**
     * True for null, the empty string and whitespace-only text. Any other object is judged by its
     * string form, so 0 does not count as null.
     */
    private boolean _isNull(Object o) {
        if (o == null) {
            return true;
        } else {
            String patternStr = "^\\s*$";
            return Pattern.matches(patternStr, "" + o);
        }
    }

    /**
     * Digits only, judged on the string form: "0" and "007" pass, while "-1", "1.5" and "" fail.
     */
    private boolean _isNumber_gt_eq_0(Object o) {
        if (o == null) {
            return false;
        } else {
            String patternStr = "^\\d+$";
            return Pattern.matches(patternStr, "" + o);
        }
    }

    /**
     * Number instances pass without a regex check. Other values are tested as text: a null arrives
     * here as the string "null", which is not blank and then fails both patterns.
     */
    private boolean _isNumber(Object o) {
        if (_isNull("" + o)) {
            return false;
        } else {
            if (o instanceof Number) {
                return true;
            } else {
                // Decimals: "-0.5", "12.34" and "0" pass, while a leading zero before other digits
                // ("01.5") or a trailing point ("1.") fails. Decimals have no length limit.
                String patternStr = "^\\-?0\\.\\d+$|^0$|^\\-?[1-9]{1}\\d*\\.\\d+$";
                boolean ok = Pattern.matches(patternStr, "" + o);
                if (ok) {
                    return true;
                } else {
                    patternStr = "^\\-?[1-9]{1}\\d*$";
                    ok = Pattern.matches(patternStr, "" + o);
                    // Whole numbers without a leading zero, at most 19 characters with the minus
                    // sign counted: "-123456789012345678" (19 characters) passes, a 20-digit
                    // string fails.
                    if (ok && (Long.MAX_VALUE + "").length() >= ("" + o).length()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
    }

    /**
     * Takes whole numbers with no leading zero, where "0" is the only value allowed to start with
     * 0.
     */
    private boolean _isInteger(Object o) {
        if (_isNull(o)) {
            return false;
        } else {
            String patternStr = "^\\-?[1-9]{1}\\d*$|^0$";
            boolean ok = Pattern.matches(patternStr, "" + o);
            if (!ok) {
                return false;
            } else {
                // The length test runs before parsing so Tools.parseLong only sees at most 10
                // digits; the minus sign is not counted.
                if (((Integer.MAX_VALUE + "").length()) < ("" + o).replace("-", "").length()) {
                    return false;
                } else {
                    long l = Tools.parseLong(o);
                    // Bounds are inclusive, so both Integer.MAX_VALUE and Integer.MIN_VALUE pass
                    // this comparison.
                    if (l > Integer.MAX_VALUE || l < Integer.MIN_VALUE) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Same syntax as _isInteger but up to 19 digits, with the final decision left to
     * Format.valueOfLong returning non-null.
     */
    private boolean _isLong(Object o) {
        if (_isNull(o)) {
            return false;
        } else {
            String patternStr = "^\\-?[1-9]{1}\\d*$|^0$";
            boolean ok = Pattern.matches(patternStr, "" + o);
            if (!ok) {
                return false;
            } else {
                // Up to 19 digits, without the minus sign; "9999999999999999999" has 19 digits
                // but does not parse as a long, so it fails.
                if (((Long.MAX_VALUE + "").length()) < ("" + o).replace("-", "").length()) {
                    return false;
                } else {
                    return Format.valueOfLong("" + o) != null;
                }
            }
        }
    }

    /**
     * DOUBLE shares NUMBER's rules, so "5" and "-0.25" both count as doubles.
     */
    private boolean _isDouble(Object o) {
        return _isNumber(o);
    }

    /**
     * Exactly eleven digits starting with 1, as in "13899999999", with no separators.
     */
    private boolean _isMobile(Object o) {
        if (o == null) {
            return false;
        } else {
            String patternStr = "^1\\d{10}$";
            return Pattern.matches(patternStr, "" + o);
        }
    }

    /**
     * Pattern.matches needs the whole string to fit. So the text is either 0 plus two or three
     * digits, an optional hyphen and seven or eight digits ("010-12345678"), or an eleven-digit
     * number starting with 1.
     */
    private boolean _isPhone(Object o) {
        if (o == null) {
            return false;
        } else {
            String patternStr = "^(0\\d{2,3}-?\\d{7,8})|(1\\d{10})$";
            return Pattern.matches(patternStr, "" + o);
        }
    }

    /**
     * Any non-blank value passes; the text is not checked for a URL shape.
     */
    private boolean _isUrl(Object o) {
        return !_isNull(o);
    }

    /**
     * At most two decimal places: "100.00", "12" and "-0.5" pass, while "1.234" fails.
     */
    private boolean _isMoney(Object o) {
        if (o == null) {
            return false;
        } else {
            String patternStr = "^(\\-?[1-9]{1}\\d*\\.?\\d{0,2})|(0\\.00)|(\\-?0\\.\\d{0,2})$";
            return Pattern.matches(patternStr, "" + o);
        }
    }

    private boolean _isEmail(Object o) {
        if (o == null) {
            return false;
        } else {
            // Each separator follows a run of word characters, so the pattern never backtracks
            // over nested repeats.
            String patternStr = "^[a-z0-9A-Z_]+([-|\\.][a-z0-9A-Z_]+)*[-|\\.]?[a-z0-9A-Z_\\-]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            return Pattern.matches(patternStr, "" + o);
        }
    }

    private boolean _isIp(Object o) {
        if (o == null) {
            return false;
        } else {
            // Four dotted parts from 0 to 255 without leading zeros, as in "192.168.1.1".
            String patternStr = "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$";
            return Pattern.matches(patternStr, "" + o);
        }
    }

    private boolean _isString(Object o) {
        return true;
    }

    /**
     * Always true, null included, as are _isString and _isBatchesFile; IMG also uses this
     * predicate in _check.
     */
    private boolean _isBatchesImages(Object o) {
        return true;
    }

    private boolean _isBatchesFile(Object o) {
        return true;
    }

    /**
     * Anchored at both ends, so find() must cover the whole text, and at least one character is
     * needed, so "" fails.
     */
    private boolean _isCharsNumsUnderline(Object o) {
        if (o == null) {
            return false;
        } else {
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9_]+$");
            Matcher matcher = pattern.matcher("" + o);
            return matcher.find();
        }
    }

    /**
     * Case-insensitive: "_a1" and "Total" pass, while "1a" and "a-b" fail.
     */
    private boolean _isVarName(Object o) {
        if (o == null) {
            return false;
        } else {
            Pattern pattern = Pattern.compile("^[a-z_]{1}[a-z0-9_]*$", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher("" + o);
            return matcher.find();
        }
    }

    /**
     * 对象的属性名
     */
    private boolean _isObjAttrName(Object o) {
        // One name, or two names joined by a single dot: "user.name" passes, while "a.b.c" and
        // ".name" fail.
        if (o == null) {
            return false;
        } else {
            Pattern pattern = Pattern.compile("^[a-z_]{1}[a-z0-9_]*\\.[a-z_]{1}[a-z0-9_]*$|^[a-z_]{1}[a-z0-9_]*$",
                    Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher("" + o);
            return matcher.find();
        }
    }

    /**
     * Only String input. Accepts a bracketed field name, then plus or minus, then a run of digits
     * and dots, with spaces allowed around each part: "[price] + 1.5" and "[stock]-2" pass.
     */
    private boolean _is_db_field_add_sub(Object o){
        if(o == null || !(o instanceof String)){
            return false;
        }else{
            Pattern pattern = Pattern.compile(
                "^\\s*\\[[a-z_][a-z0-9_]*\\]\\s*\\+\\s*[0-9\\.]+\\s*$|^\\s*\\[[a-z_][a-z0-9_]*\\]\\s*-\\s*[0-9\\.]+\\s*$",
                    Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher("" + o);
            return matcher.find();
        }
    }

    /**
     * A name or obj.name, optional spaces, then parentheses holding any content up to a final ")":
     * "func()" and "obj.run( x )" pass.
     */
    private boolean _isFunctionCall(Object o) {
        if (o == null) {
            return false;
        } else {
            Pattern pattern = Pattern.compile(
                    "^[a-z_]{1}[a-z0-9_]*\\s*\\([\\s\\S]*?\\)$|^[a-z_]{1}[a-z0-9_]*\\.[a-z_]{1}[a-z0-9_]*\\s*\\([\\s\\S]*?\\)$",
                    Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher("" + o);
            return matcher.find();
        }
    }

    /**
     * Needs a non-empty index of letters, digits or underscores: "list[0]" and "obj.items[key]"
     * pass, while "list[]" fails.
     */
    private boolean _isArrayItem(Object o) {
        if (o == null) {
            return false;
        } else {
            Pattern pattern = Pattern.compile(
                    "^[a-z_]{1}[a-z0-9_]*\\.[a-z_]{1}[a-z0-9_]*\\[[\\da-zA-Z0-9_]+?\\]$|^[a-z_]{1}[a-z0-9_]*\\[[\\da-zA-Z0-9_]+?\\]$",
                    Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher("" + o);
            return matcher.matches();
        }
    }

    /**
     * Empty brackets only: "list[]" and "obj.items[]" pass, while "list[0]" fails.
     */
    private boolean _isArrayAddItem(Object o) {
        if (o == null) {
            return false;
        } else {
            Pattern pattern = Pattern.compile(
                    "^[a-z_]{1}[a-z0-9_]*\\.[a-z_]{1}[a-z0-9_]*\\[\\]$|^[a-z_]{1}[a-z0-9_]*\\[\\]$",
                    Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher("" + o);
            return matcher.matches();
        }
    }

    /**
     * A shape check, not a JSON parse, and the input must be exactly a String. Keys must be bare
     * names, so "{a:1,b:2}" and "{ }" pass while {"a":1} fails.
     */
    private boolean _isJson(Object o) {
        if (o == null || !o.getClass().equals(String.class)) {
            return false;
        }

        return Pattern.matches("^\\{([a-zA-Z_]{1}[a-zA-Z0-9_]*:[\\s\\S]*?)*\\}$|^\\{\\s*\\}$", (String) o);
    }

    /**
     * Like _isCharsNumsUnderline but also takes hyphens, so "a-b_1" passes.
     */
    private boolean _isCharsNumsMUnderline(Object o) {
        if (o == null) {
            return false;
        } else {
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9_\\-]+$");
            Matcher matcher = pattern.matcher("" + o);
            return matcher.find();
        }
    }

    /**
     * Year 1000 to 2999, with month and day allowed an optional leading zero, so "2018-3-5"
     * passes. The day is not checked against the month, so "2018-02-31" passes too.
     */
    private boolean _isDate(Object o) {
        if (o == null) {
            return false;
        } else {
            Pattern pattern = Pattern.compile(
                    "^[1-2][0-9]{3}-(0?[1-9]|1[0-2])-(0?[1-9]|[1-2][0-9]|3[0-1])$"
            );
            Matcher matcher = pattern.matcher("" + o);
            return matcher.find();
        }
    }

    /**
     * Only String input; the result comes from IDCard.validate on that text.
     */
    private boolean _isIdCard(Object o){
        if(o == null || !(o instanceof String)){
            return false;
        }else {
            IDCard idCard = new IDCard("" + o);
            return idCard.validate();
        }
    }

    /**
     * 24-hour time with two-digit hours 00 to 23: "08:20:32" passes, while "8:20:32" and
     * "24:00:00" fail.
     */
    private boolean _isTime(Object o) {
        if (o == null) {
            return false;
        } else {
            Pattern pattern = Pattern.compile(
                    "^(20|21|22|23|[0-1]\\d):[0-5]\\d:[0-5]\\d$"
            );
            Matcher matcher = pattern.matcher("" + o);
            return matcher.find();
        }
    }

    /**
     * Used by TIME: a full date-time or a bare time passes, tried in that order.
     */
    private boolean _isDateTime_Or_Time(Object o) {
        if (o == null) {
            return false;
        } else {
            if (_isDateTime(o)) {
                return true;
            } else if (_isTime(o)) {
                return true;
            }
            return false;
        }
    }

    /**
     * The date rules of _isDate, one whitespace character, then the time rules of _isTime.
     */
    private boolean _isDateTime(Object o) {
        if (o == null) {
            return false;
        } else {
            Pattern pattern = Pattern.compile(
                    "^[1-2][0-9]{3}-(0?[1-9]|1[0-2])-(0?[1-9]|[1-2][0-9]|3[0-1])\\s(20|21|22|23|[0-1]\\d):[0-5]\\d:[0-5]\\d$"
            );
            Matcher matcher = pattern.matcher("" + o);
            return matcher.find();
        }
    }

    /**
     * Case-insensitive on the string form, so "TRUE" and Boolean.FALSE pass, while "1" and "yes"
     * fail.
     */
    private boolean _isBool(Object o) {
        if (o == null) {
            return false;
        } else {
            String str = ("" + o).toLowerCase();
            return str.equals("true")||str.equals("false");
        }
    }


    /**
     * Non-string input keeps its type, which matters where a predicate checks it. A Long passes
     * NUMBER without a regex, while JSON, DB_FIELD_ADD_SUB and ID_CARD reject anything that is not
     * a String, a StringBuilder included.
     */
    public boolean check(Object o) {
        if (o instanceof String) {
            return _check((String) o);
        } else if (o instanceof StringBuffer) {
            return _check(o.toString());
        } else {
            return _check(o);
        }
    }

    private boolean _check(Object o) {
        boolean result = false;
        // Dispatches on the key, not on the constant itself; a key with no case leaves result
        // false.
        switch (this.value) {
            case 0: {
                result = this._isNull(o);
                break;
            }
            case 1: {
                result = this._isNumber(o);
                break;
            }
            case 3: {//MOBILE(3, "手机号", "13899999999")
                result = this._isMobile(o);
                break;
            }
            case 4: {//PHONE(4, "固话", "010-00000000"),
                result = this._isPhone(o);
                break;
            }
            case 5: {// EMAIL(5, "email", "example@example.com")
                result = this._isEmail(o);
                break;
            }
            case 6: {// URL(6, "网址"),
                result = this._isUrl(o);
                break;
            }
            case 7: {// MONEY(7, "金额", "100.00")
                result = this._isMoney(o);
                break;
            }
            case 8: {// STRING(8, "字符串")
                result = this._isString(o);
                break;
            }
            case 9: {//    CHARS_NUMS_UNDERLINE(9, "字符/数字/下划线", "_w_mo13")
                result = this._isCharsNumsUnderline(o);
                break;
            }
            case 10: {//    NUMBER_GT_EQ_0(10,"大于或等于0的数字"),
                result = this._isNumber_gt_eq_0(o);
                break;
            }
            case 11: {//    TIME_HMS(11,"时分秒","08:20:32"),
                result = this._isTime(o);
                break;
            }
            case 12: {// DATE_TIME(12, "日期时间", "2018-03-12 08:20:32"),
                result = this._isDateTime(o);
                break;
            }
            case 13: {//   DATE(13, "日期", "2018-03-12")
                result = this._isDate(o);
                break;
            }
            case 14: {//   INTEGER(14, "整型")
                result = this._isInteger(o);
                break;
            }
            case 15: {//   LONG(15, "长整型")
                result = this._isLong(o);
                break;
            }
            case 16: {//   DOUBLE(16, "浮点数")
                result = this._isDouble(o);
                break;
            }
            case 17: {//   BOOL(17, "bool")
                result = this._isBool(o);
                break;
            }
            case 18: {//   TIME(18, "时间")
                result = this._isDateTime_Or_Time(o);
                break;
            }
            case 19: {//   IP(19, "IP地址")
                result = this._isIp(o);
                break;
            }

            case 192: {//   VAR_NAME
                result = this._isVarName(o);
                break;
            }
            case 193: {
                result = this._isFunctionCall(o);
                break;
            }

            case 194: {//   OBJ_ATTR_NAME
                result = this._isObjAttrName(o);
                break;
            }

            case 195: {// JSON
                result = this._isJson(o);
                break;
            }
            case 196: {// ARRAY_ITEM
                result = this._isArrayItem(o);
                break;
            }
            case 197: {// ARRAY_ADD_NAME
                result = this._isArrayAddItem(o);
                break;
            }
            case 198: {// _is_db_field_add_sub
                result = this._is_db_field_add_sub(o);
                break;
            }

            case 191: {
                result = this._isCharsNumsMUnderline(o);
                break;
            }

            case 30:
            case 40: {// IMG(40, "图片") takes what a batch of images takes
                result = this._isBatchesImages(o);
                break;
            }

            case 31: {
                result = this._isBatchesFile(o);
                break;
            }

            case 300: {
                result = this._isIdCard(o);
                break;
            }
        }
        return result;
    }
}
