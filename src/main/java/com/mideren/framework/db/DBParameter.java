/*
 * Holds named parameters in a map whose keys are lower-cased on both write and read, so
 * setObject("UserId", 5) followed by getObject("USERID") returns 5. The two conversion methods
 * copy a String-valued or Object-valued map into a new instance.
 */
package com.mideren.framework.db;

import java.util.HashMap;
import java.util.Map;

/**
 * 参数类
 */
public class DBParameter {

    private Map<String, Object> paraMap = new HashMap<String, Object>();

    public Object getObject(String key) {
        return paraMap.get(key.toLowerCase());
    }

    public void setObject(String key, Object value) {
        paraMap.put(key.toLowerCase(), value);
    }

    public Map<String, Object> getParaMap() {
        return paraMap;
    }

    /**
     * 将map转换为dbparameter
     *
     * @param map
     * @return
     */
    public DBParameter mapToDBParameter(Map<String, String> map) {
        DBParameter param = new DBParameter();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Keys that differ only in case collapse into one entry, and the last one iterated
            // wins.
            param.setObject(entry.getKey(), entry.getValue());
        }
        return param;
    }

    /**
     * 将map转换为dbparameter
     *
     * @param map
     * @return
     */
    public DBParameter mapToDBParameter2(Map<String, Object> map) {
        DBParameter param = new DBParameter();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            param.setObject(entry.getKey(), entry.getValue());
        }
        return param;
    }
}
