/*
 * Indexes a list of objects by the String value of one property, which is read through a
 * reflectively found no-argument getter.
 */
package com.alratia.occutil.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 对象关系函数
 *
 */
public class ClassUtil {

    static Logger logger = Logger.getLogger(ClassUtil.class.getName());

    /**
     *
     * @param objectList：对象的数组
     * @param par: 对象的参数
     * @return
     */
    public static HashMap<String, Object> getObjectIDMap(List objectList, String par) {
        HashMap<String, Object> map;
        if (objectList.isEmpty()) {
            map = new HashMap<String, Object>();
        } else {
            Object ob1 = objectList.get(0);
            Method methodToGet = null;
            try {
                // The getter name is "get" plus par with its first letter upper-cased ("id" gives
                // getId), and it is looked up on the first element's class only; if it is missing,
                // the error is logged and an empty map is returned.
                methodToGet = ob1.getClass().getMethod("get" + par.substring(0, 1).toUpperCase() + par.substring(1));
            } catch (NoSuchMethodException ex) {
                logger.error(ex);
            } catch (SecurityException ex) {
                logger.error(ex);
            }
            map = new HashMap<String, Object>();
            if (methodToGet == null) {
                return map;
            }
            for (Object ob : objectList) {
                try {
                    // The getter must return a String. An element of another class is logged and
                    // skipped, and equal keys keep the later element.
                    map.put((String) methodToGet.invoke(ob), ob);
                } catch (IllegalAccessException ex) {
                    logger.error(ex);
                } catch (IllegalArgumentException ex) {
                    logger.error(ex);
                } catch (InvocationTargetException ex) {
                    logger.error(ex);
                }
            }
        }
        return map;
    }
}
