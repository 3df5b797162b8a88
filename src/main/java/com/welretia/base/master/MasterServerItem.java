/*
 * Holds one master row as six string values plus a flag that marks a delete-only server update.
 */
package com.welretia.base.master;

public class MasterServerItem
{
    // ///////////////////////////////////////////////////////////////////
    // Field
    public String Value1;
    public String Value2;
    public String Value3;
    public String Value4;
    public String Value5;
    public String Value6;

    /**
     * ServerUpdate時Delete only
     */
    public boolean ServerUpdateOnlyDelete;

    // ///////////////////////////////////////////////////////////////////
    // Contructor
    public MasterServerItem()
    {
    	Value1="";
    	Value2="";
    	Value3="";
    	Value4="";
    	Value5="";
    	Value6="";
    	// Read by MasterTableBase.UpdateToDBByServerData: when true, the item's row is deleted and
    	// not re-inserted.
    	ServerUpdateOnlyDelete=false;
    }

    /**
     * The shorter constructors leave the unset values null. EscapeSql turns null into the text
     * null, so inserting such an item stores 'null' in those columns rather than an empty string.
     */
    public MasterServerItem(String p_sValue1, String p_sValue2, String p_sValue3, String p_sValue4)
    {
        Value1 = p_sValue1;
        Value2 = p_sValue2;
        Value3 = p_sValue3;
        Value4 = p_sValue4;
        ServerUpdateOnlyDelete=false;
    }
    public MasterServerItem(String p_sValue1, String p_sValue2, String p_sValue3)
    {
        Value1 = p_sValue1;
        Value2 = p_sValue2;
        Value3 = p_sValue3;
        ServerUpdateOnlyDelete=false;
    }
    public MasterServerItem(String p_sValue1, String p_sValue2)
    {
        Value1 = p_sValue1;
        Value2 = p_sValue2;
        ServerUpdateOnlyDelete=false;
    }
}
