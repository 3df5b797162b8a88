/*
 * Plain holder for one server master: its name, its version string and its item rows, all public
 * and set non-null at construction.
 */
package com.welretia.base.master;

import java.util.ArrayList;

public class MasterServer
{
    
    // ///////////////////////////////////////////////////////
    // Properties

    /**
     * マスタの名前
     */
    public String MasterName = "";
    
    
    /**
     * マスタのバージョン番号
     */
    public String VersionNo = "";
    
    /**
     * テーブルの項目
     */
    public ArrayList<MasterServerItem> Items = new ArrayList<MasterServerItem>();

}
