/*
 * Holds one record as a map from column name to string value, filled by DataBase.Read or from an
 * element's attributes through dom4j. The typed getters parse the stored text on each call and
 * turn an absent or empty value into 0, false or the empty string. Clone copies the map, and
 * CreateXMLString and CreateFromXML move it to and from XML attributes.
 */
package com.welretia.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class DataRow implements Serializable {


    public HashMap<String, String> Item = new HashMap<String, String>();

    /**
     * Copies each entry into a fresh map, so a later SetData on either row leaves the other
     * unchanged; every value must be non-null because toString is called on it.
     */
    public static DataRow Clone(DataRow p_Row) {
        DataRow row = new DataRow();
        Iterator<Map.Entry<String, String>> iter = p_Row.Item.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String sData = entry.getValue().toString();
            String sColumnName = entry.getKey().toString();

            row.SetData(sColumnName, sData);
        }
        return row;
    }

    public String GetDataCanNull(String p_sColumnName) {
        return Item.get(p_sColumnName);
    }

    /**
     * An absent value, an empty value and the literal text "null" all come back as "".
     */
    public String GetDataNoNull(String p_sColumnName) {
        String s = Item.get(p_sColumnName);
        if (s == null || s.equals("") || s.equals("null")) s = "";
        return s;
    }

    /**
     * An absent or empty value gives 0; text such as "1.5" or "abc" makes Integer.valueOf throw
     * NumberFormatException.
     */
    public int GetDataInt(String p_sColumnName) {
        String s = Item.get(p_sColumnName);
        if (s != null && s.length() > 0)
            return Integer.valueOf(s);
        else
            return 0;
    }

    /**
     * Only the exact text "1" is true; "true" or "01" gives false.
     */
    public boolean GetDataBool(String p_sColumnName) {
        String s = Item.get(p_sColumnName);
        return s != null && s.equals("1");
    }

    public double GetDataDouble(String p_sColumnName) {
        String s = Item.get(p_sColumnName);
        if (s != null && s.length() > 0)
            return Double.valueOf(s);
        else
            return 0;
    }

    public void SetData(String p_sColumnName, String p_sData) {
        Item.put(p_sColumnName, p_sData);
    }

    /**
     * Empty values are skipped, so after a round trip through CreateFromXML they are absent, which
     * GetDataNoNull and the numeric getters treat the same as empty.
     */
    public void CreateXMLString(Element p_ParentElement) {
        Iterator<Map.Entry<String, String>> iter = Item.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String sData = entry.getValue().toString();
            String sColumnName = entry.getKey().toString();
            if (sData.length() > 0) {
                p_ParentElement.addAttribute(sColumnName, sData);
            }
        }
    }

    /**
     * Attributes overwrite existing keys of the same name, and keys not present on the element are
     * kept.
     */
    public void CreateFromXML(Element p_ParentElement) {
        List<Attribute> nodes = p_ParentElement.attributes();
        for (Attribute at : nodes) {
            String sName = at.getName();
            String sValue = at.getValue();
            Item.put(sName, sValue);
        }
    }
}
