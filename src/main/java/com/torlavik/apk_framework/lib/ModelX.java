/*
 * Converts between beans, maps and JSON objects by reflection, keyed on the fields the concrete
 * class itself declares, so inherited fields never take part. Reading goes through public
 * get-prefixed getters and turns every value into a String or null. Writing goes through public
 * set-prefixed setters, with _invoke converting the value to one of five boxed field types, and
 * falls back to writing the field directly when no setter exists. Beans that are KVExtra carry
 * extra keys in both directions. getArrayItem, getValue and has read or write one item of an
 * array, string, list, map, JSON object or bean.
 */
package com.torlavik.apk_framework.lib;

import com.torlavik.apk_framework.exception.BeanException;
import com.torlavik.apk_framework.exception.ValidateException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"Convert2Diamond", "ConstantConditions"})
public class ModelX {

    // Loads the class named packetName + "." + className and builds it through its no-argument
    // constructor. Any failure, such as an unknown class or a missing or inaccessible constructor,
    // returns null. The cast to T is unchecked, so a wrong type only shows up as a
    // ClassCastException where the caller uses the result.
    public static <T> T strToInstance(Class<T> cls, String packetName, String className) {
        try {
            Class<?> obj = Class.forName(String.format("%s.%s", packetName, className));
            return (T) obj.newInstance();
        } catch (Exception ex) {
        }
        return null;
    }

    public static Class<?> getPropertyType(Object obj, String k) {
        try {
            // getDeclaredField sees only fields of the object's own class, so an inherited field
            // is logged and gives null here.
            Field field = obj.getClass().getDeclaredField(k);
            return field.getType();
        } catch (NoSuchFieldException e) {
            Debug.log(e);
            return null;
        }
    }

    /**
     * 获取设置属性方法
     *
     * @param obj Object
     * @param k   属性名
     * @return Method or null
     */
    public static Method getBeanWriteMethod(Object obj, String k) {
        Method method = null;
        if (!ValidateType.NULL.check(k)) {
            String methodName = "set" + Tools.firstUpper(k);
            try {
                // The setter name is "set" plus Tools.firstUpper(k). It must be public and take
                // exactly the declared field type: for an int field, a setter taking Integer is
                // not found and the method stays null.
                method = obj.getClass().getMethod(methodName, getPropertyType(obj, k));
            } catch (NoSuchMethodException e) {
                Debug.log(e);
            }
        }
        return method;
    }

    /**
     * 获取获取属性方法
     *
     * @param obj Object
     * @param k   属性名
     * @return Method or null
     */
    public static Method getBeanReadMethod(Object obj, String k) {
        Method method = null;
        if (!ValidateType.NULL.check(k)) {
            String methodName = "get" + Tools.firstUpper(k);
            try {
                // Only a public no-argument method named "get" plus Tools.firstUpper(k) is found;
                // is-prefixed boolean getters are not looked for.
                method = obj.getClass().getMethod(methodName);
            } catch (NoSuchMethodException e) {
                Debug.log(e);
            }
        }
        return method;
    }

    /**
     * 实例化对象数据集转集合数据
     *
     * @param list List
     * @return List<Map>
     */
    public static List<Map<String, Object>> beanListToMapArray(List<Object> list) {
        List<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
        // Order is kept, and a null element gives a null map at the same position, because
        // beanToMap returns null for null.
        for (Object bean : list) {
            Map<String, Object> map = ModelX.beanToMap(bean);
            retList.add(map);
        }
        return retList;
    }
    
    /**
     * 转换集合list为 XXX集合
     * @param cls 
     * @param list
     * @param <T>
     * @return
     * @throws BeanException
     */
    public static <T> List<T> mapListToBeanList(Class<T> cls, List<Map<String, Object>> list) throws BeanException {
        List<T> retList = new ArrayList<T>();
        // Order is kept and a null map yields a null bean in its slot. A BeanException from
        // mapToBean for any element ends the whole conversion.
        for (Map<String, Object> map : list) {
            T bean = ModelX.mapToBean(cls, map);
            retList.add(bean);
        }
        return retList;
    }

    /**
     * 实例化数据转集合数据
     * @param bean
     * @return
     */
    public static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> map = null;
        // A null bean gives null, not an empty map.
        if (bean == null) {
            // 为空
        } else {
            map = new HashMap<String, Object>();
            if (bean instanceof Map) {
                Map<?,?> tmpMap = (Map<?,?>)bean;
                Iterator<?> it = tmpMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<?,?> entry = (Map.Entry<?,?>) it.next();
                    // Keys are turned into strings, so a null key becomes "null", and keys with
                    // the same string form collapse into one entry, the last one iterated winning.
                    map.put("" + entry.getKey(), entry.getValue());
                }
                
            } else {
                // Only declared fields with a public getter are read; a field whose getter is
                // missing or fails is left out of the map.
                Field[] fields = bean.getClass().getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    String key = fields[i].getName();
                    Method method = ModelX.getBeanReadMethod(bean, key);
                    if (method != null) {
                        String value;
                        try {
                            Object object = method.invoke(bean);
                            if (object == null) {
                                value = null;
                            } else {
                                // Every non-null getter result is stored as its String.valueOf
                                // form, e.g. an Integer 42 becomes "42", so the map never holds
                                // the original typed values.
                                value = String.valueOf(object);
                            }
                            // A null result is still stored, so the key is present with a null
                            // value.
                            map.put(key, value);
                        } catch (IllegalAccessException e) {
                            Debug.log(e);
                        } catch (IllegalArgumentException e) {
                            Debug.log(e);
                        } catch (InvocationTargetException e) {
                            Debug.log(e);
                        }
                    }
                }
                if (bean instanceof KVExtra) {
                    KVExtra kvExtra = (KVExtra) bean;
                    // 扩展键值只补充字段中没有的键
                    Iterator<?> it = kvExtra.entrySet().iterator();
                    while(it.hasNext()) {
                        Map.Entry<?,?> entry = (Map.Entry<?,?>)it.next();
                        // Extra keys are cast to String outside any try, so every key the KVExtra
                        // yields must be a String.
                        String key = (String) entry.getKey();
                        // Because field keys are present even when their value is null, a field
                        // always shadows an extra entry of the same name.
                        if (!map.containsKey(key)) {
                            map.put(key, entry.getValue());
                        }
                    }
                }
            }
        }
        return map;
    }

    private static void _invoke(Object bean, Method method, String k, Object v) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // A null value is skipped, so a setter is never called with null and the field keeps its
        // current value.
        if (v != null) {
            Class<?> fieldClass = getPropertyType(bean, k);
            // Only String, Integer, Long, Float and Double fields are converted and set. Primitive
            // fields such as int, and any other type, fall through without a call. Exceptions from
            // the setter itself propagate to the caller.
            if (fieldClass != null) {
                if (fieldClass.equals(String.class)) {
                    method.invoke(bean, Tools.valueOfString(v));
                } else if (fieldClass.equals(Integer.class)) {
                    method.invoke(bean, Tools.valueOfInt(v));
                } else if (fieldClass.equals(Long.class)) {
                    method.invoke(bean, Tools.valueOfLong(v));
                } else if (fieldClass.equals(Float.class)) {
                    method.invoke(bean, Tools.valueOfFloat(v));
                } else if (fieldClass.equals(Double.class)) {
                    method.invoke(bean, Tools.valueOfDouble(v));
                }
            }
        }
    }

    /**
     * Map<?,?> 转换为 XXX object
     * @param beanClass
     * @param beanMap
     * @param <T>
     * @return
     * @throws BeanException
     */
    public static <T> T mapToBean(Class<T> beanClass, Map<String, ?> beanMap) throws BeanException {
        T bean = null;
        // A null map gives null without creating a bean.
        if (beanMap == null) {
            // 为空
        } else {
            try {
                Iterator<?> it;
                Map<String, Object> notFindMethod = new HashMap<String, Object>();
                // Needs an accessible no-argument constructor; a failure here lands in the outer
                // catch.
                bean = beanClass.newInstance();
                Field[] fields = bean.getClass().getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    String k = fields[i].getName();
                    Object v = beanMap.get(k);
                    // Only keys named like a declared field and holding a non-null value are
                    // applied; other keys are ignored in this loop.
                    if (v != null) {
                        Method method = ModelX.getBeanWriteMethod(bean, k);
                        if (method == null) {
                            // Fields without a setter are kept for a direct write after the loop.
                            notFindMethod.put(k, v);
                        } else {
                            try {
                                // Conversion or setter failures are swallowed, so one bad value
                                // does not stop the remaining fields.
                                _invoke(bean, method, k, v);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // For a KVExtra bean, every map entry is pushed, including those already set
                // through setters, and the collected no-setter fields are not written directly.
                // The direct write below runs only for other beans.
                if (bean instanceof KVExtra) {
                    it = beanMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Entry<?, ?> entry = (Entry<?, ?>) it.next();
                        String k = (String) entry.getKey();
                        Object v = entry.getValue();
                        Debug.log(k + "=" + v);
                        ((KVExtra) bean).push(k, v);
                    }
                } else if (!notFindMethod.isEmpty()) {
                    it = notFindMethod.entrySet().iterator();
                    while(it.hasNext()) {
                        Entry<?, ?> entry = (Entry<?, ?>) it.next();
                        String k = (String) entry.getKey();
                        Object v = entry.getValue();
                        try{
                            // The direct write skips _invoke's conversion, so the value's type
                            // must fit the field. A "5" for an int field makes field.set throw
                            // IllegalArgumentException, which is logged, and that field is
                            // skipped.
                            Field field = bean.getClass().getDeclaredField(k);
                            field.setAccessible(true);
                            field.set(bean, v);
                        }
                        catch(Throwable e){
                            Debug.log(e);
                        }
                    }
                }

            } catch (Exception e) {
                Debug.exception(e);
                // create() throws, so the caller gets a BeanException rather than null.
                BeanException.create();
                bean = null;
            }
        }
        return bean;
    }

    /**
     * JSONObject 转换为 XXX object
     * @param beanClass
     * @param jsonObject
     * @param <T>
     * @return
     * @throws BeanException
     */
    public static <T> T jsonObjectToBean(Class<T> beanClass, JSONObject jsonObject) throws BeanException {
        T bean = null;
        // A null JSON object gives null.
        if (jsonObject == null) {
            // 为空
        } else {
            try {
                Map<String, Object> notFintMethod = new HashMap<String, Object>();
                bean = beanClass.newInstance();
                Field[] fields = bean.getClass().getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    String k = fields[i].getName();
                    // opt returns null for missing keys, so absent fields are untouched. An
                    // explicit JSON null comes back as JSONObject.NULL, which is not Java null, so
                    // it passes this check and reaches the setter path.
                    Object v = jsonObject.opt(k);
                    // Keys that match no declared field are never read, whatever the bean type.
                    if (v != null) {
                        Method method = ModelX.getBeanWriteMethod(bean, k);
                        if (method == null) {
                            notFintMethod.put(k, v);
                        } else {
                            try {
                                _invoke(bean, method, k, v);
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                // Fields with no setter are always written directly here, KVExtra or not. A nested
                // JSONObject or JSONArray is stored as is, so it only fits a field of that type.
                Iterator<?> it = notFintMethod.entrySet().iterator();
                while(it.hasNext()) {
                    Entry<?, ?> entry = (Entry<?, ?>) it.next();
                    String k = (String) entry.getKey();
                    Object v = entry.getValue();
                    try{
                        Field field = bean.getClass().getDeclaredField(k);
                        field.setAccessible(true);
                        field.set(bean, v);
                    }
                    catch(Throwable e){
                        Debug.log(e);
                    }
                }
            } catch (Exception e) {
                Debug.exception(e);
                BeanException.create();
                bean = null;
            }
        }
        return bean;
    }

    /**
     * 根据索引获取对应数组数据value
     * @param array Object
     * @param index int
     * @return Object
     * @throws ValidateException
     */
    public static Object getArrayItem(Object array, int index) throws ValidateException {
        if (array == null) {
            // runError throws, so a null array ends here.
            ValidateException.runError("为空");
        }
        Object o = null;
        if (array instanceof JSONArray) {
            JSONArray tmpArray = (JSONArray) array;
            o = Json.get(tmpArray, index);
        } else if (array instanceof List) {
            List<?> tmpArray = (List<?>) array;
            // An index outside the list raises List.get's IndexOutOfBoundsException rather than a
            // ValidateException.
            o = tmpArray.get(index);
        } else if (array instanceof Object[]) {
            Object[] tmpArray = (Object[]) array;
            if (tmpArray.length <= index) {
                ValidateException.runError("Object[] 索引溢出");
            }
            o = tmpArray[index];
        } else if (array instanceof String) {
            String str = (String) array;
            if (str.length() <= index) {
                ValidateException.runError("Object[] 索引溢出");
            }
            // A string yields a one-character String, not a Character: "abc" with index 1 gives
            // "b".
            o = str.charAt(index) + "";
        } else {
            // Primitive arrays such as int[] are not Object[], so they also end here.
            ValidateException.runError("不是一个数组格式或字符串格式");
        }
        return o;
    }

    public static Object getValue(Object obj, String field) {
        Object retValue;
        // A null object gives null.
        if (obj == null) {
            retValue = null;
        } else {
            if (obj instanceof Map) {
                // Maps are read by key with no getter lookup; a missing key gives null.
                retValue = ((Map<?,?>)obj).get(field);
            } else {
                try {
                    Method method = ModelX.getBeanReadMethod(obj, field);
                    // Without a getter, the second attempt below is made.
                    if (method == null) throw new IllegalArgumentException(field);
                    retValue = method.invoke(obj);
                } catch (InvocationTargetException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
                    try{
                        // The retry builds the name with Tools.strFirstUpper instead of
                        // Tools.firstUpper. If it fails too, null is returned straight away,
                        // skipping the KV step below.
                        Method method = obj.getClass().getMethod("get" + Tools.strFirstUpper(field));
                        retValue = method.invoke(obj);
                    } catch (NoSuchMethodException ex) {
                        Debug.log(ex.getMessage());
                        return null;
                    } catch (InvocationTargetException ex) {
                        Debug.log(ex.getMessage());
                        return null;
                    } catch (SecurityException ex) {
                        Debug.log(ex.getMessage());
                        return null;
                    } catch (IllegalArgumentException ex) {
                        Debug.log(ex.getMessage());
                        return null;
                    } catch (IllegalAccessException ex) {
                        Debug.log(ex.getMessage());
                        return null;
                    }
                }
            }
            // A KV result, whether from a map or a getter, is replaced by its getKey() as a
            // string, e.g. a key of 3 gives "3".
            if (retValue instanceof KV) {
                retValue = ((KV)retValue).getKey() + "";
            }
        }
        return retValue;
    }
    
    // Writes value under field in a JSON object, map or bean; it does nothing for a null object.
    public static void has(Object obj, String field, Object value) throws BeanException {
        if (obj != null) {
            try{
                if (obj instanceof JSONObject) {
                    JSONObject tmp = (JSONObject) obj;
                    // An existing key is overwritten with put; a new one is added with accumulate.
                    if (tmp.has(field)) {
                        tmp.put(field, value);
                    }
                    else {
                        tmp.accumulate(field, value);
                    }
                    return ;
                }
                else if (obj instanceof Map) {
                    ((Map<Object, Object>) obj).put(field, value);
                    return ;
                }
                else {
                    // A bean without a setter takes no value other than null.
                    Method method = ModelX.getBeanWriteMethod(obj, field);
                    if (method == null && value != null) BeanException.create();
                    // With a null value, _invoke returns at once, so a null never clears a bean
                    // field, and with no setter the null method is never invoked.
                    _invoke(obj, method, field, value);
                    return ;
                }
            }
            catch(JSONException e){ }
            catch (IllegalAccessException e) { }
            catch(IllegalArgumentException e){ }
            catch(InvocationTargetException e){ }

            // This is reached only when one of the caught exceptions occurred.
            BeanException.create();
        }
    }
}
