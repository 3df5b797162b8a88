/*
 * Keeps one named master table in the local database in step with data bundled in the app or sent
 * by the server. Each update builds a list of SQL strings, all filtered or tagged by MasterName,
 * and passes the whole list to DataBase.Write in one call. Subclasses supply rows through
 * GetMaster and may override the protected Override* builders to change the SQL. Both update paths
 * append the version statements after the data statements.
 */
package com.welretia.base.master;

import android.content.Context;

import com.welretia.data.DataRow;
import com.welretia.data.DataTable;
import com.welretia.db.ColumnNameMasterData;
import com.welretia.db.ColumnNameMasterVersion;
import com.welretia.db.DataBase;
import com.welretia.db.TableNames;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * マスター条件のベースのクラス
 */
public class MasterTableBase
{
    // ///////////////////////////////////////////////////////////////////
    // Field

    /**
     * マスター条件のＩＤ
     */
    public String MasterName = "";

    /**
     * マスター条件の最新のバージョン番号
     */
    public String MasterVersion = "";

    public boolean NoPinDao = false;

    // ///////////////////////////////////////////////////////////////////
    // Contructor
    public MasterTableBase()
    {
        MasterName = "";
        MasterVersion = "";
        NoPinDao = false;
    }
    
    
	/**
	 * Static, and reads every MasterData row whatever its MasterName, unlike GetMasterData.
	 */
	public static DataTable ReadTable(Context p_Context,String p_sConstDataBaseFile)
	{
		String sSQL ="select * from " + TableNames.MasterData;
		
		return DataBase.Read(p_Context, p_sConstDataBaseFile,sSQL ); 
	}
	
	
    /**
     * 特定マスター条件のデーターを読み込み（ベースでは空のリスト）
     */
    public static ArrayList<DataRow> GetDataCommon(String p_sMasterName)
    {
    	// Returns a new empty list and ignores p_sMasterName.
    	ArrayList<DataRow> result =new ArrayList<DataRow>();
        return result;
    }
    
    
    /**
     * マスターしようとする項目をArrayListにGET
     */
    public ArrayList<MasterServerItem> GetMaster()
    {
    	ArrayList<MasterServerItem> sMasters=new ArrayList<MasterServerItem>();
        return sMasters;
    }
    
	
	/**
	 * ＤＢに更新
	 */
	public void UpdateToDBByAppData(Context p_Context,String p_sConstDataBaseFile)
	{
		ArrayList<MasterServerItem> sMasters=GetMaster();
		// The list gets one delete of all rows for MasterName, one insert per item, then the
		// version delete and insert. Clearing first stops dropped rows from surviving and
		// re-inserted rows from being duplicated. On the base class GetMaster is empty, so only
		// the clear and the version rewrite happen.
		ArrayList<String> sqls =new ArrayList<String>();
		        
        //MasterData
        this.OverrideDeleteTableItems(sqls);
        for(MasterServerItem s:sMasters) {
            OverrideInsertItem(s,sqls);
        }
        
        //MasterVersion;
        UpdateDataBaseVersion(sqls,MasterVersion); 
		
        DataBase.Write(p_Context,p_sConstDataBaseFile, sqls);

	}

    /**
     * SQL文字列リテラル用にシングルクォートをエスケープ（nullは "null"）
     */
    protected static String EscapeSql(String p_sValue)
    {
        // Doubles each single quote so the value stays inside its quoted literal, e.g. it's
        // becomes it''s. String.valueOf takes the Object overload here, which is why null gives
        // the text null.
        return String.valueOf(p_sValue).replace("'", "''");
    }
    
    /**
     * MasterSQL 削除
     * OverrideメソッドにＳＱＬ文の実装を変更
     * @param p_Data
     * @param p_sSQL
     */
    protected void OverrideDeleteItem(MasterServerItem p_Data, ArrayList<String> p_sSQL)
    {
        // Matches on Value1 and MasterName only, so Value1 acts as the row key within one master.
        String sSQL = "delete from " + TableNames.MasterData;
        sSQL += " where " + ColumnNameMasterData.Value1;
        sSQL += "='" + EscapeSql(p_Data.Value1) + "'";
        sSQL += " and " + ColumnNameMasterData.MasterName;
        sSQL += "='" + EscapeSql(MasterName) + "'";
        
        p_sSQL.add(sSQL);
    }
    
    /**
     * MasterSQL 当前条件全部删除
     * OverrideメソッドにＳＱＬ文の実装を変更
     * @param p_sSQL
     */
    protected void OverrideDeleteTableItems(ArrayList<String> p_sSQL)
    {
    	String sSQL="delete from " + TableNames.MasterData;
    	sSQL+=" where " + ColumnNameMasterData.MasterName;
    	sSQL+="='"+ EscapeSql(MasterName)+"'";
    	p_sSQL.add(sSQL);
    }
    
    /**
     * MasterSQL 追加
     * OverrideメソッドにＳＱＬ文の実装を変更
     * @param p_Data
     * @param p_sSQL
     */
    protected void OverrideInsertItem(MasterServerItem p_Data, ArrayList<String> p_sSQL)
    {
        // The column list and the value list must stay in the same order; MasterName comes from
        // this instance, not from the item.
        String sSQL = "insert into " + TableNames.MasterData;
        sSQL += "(" + ColumnNameMasterData.Value1;
        sSQL += "," + ColumnNameMasterData.Value2;
        sSQL += "," + ColumnNameMasterData.Value3;
        sSQL += "," + ColumnNameMasterData.Value4;
        sSQL += ","	+ ColumnNameMasterData.Value5;
        sSQL += ","	+ ColumnNameMasterData.Value6;
        sSQL += "," + ColumnNameMasterData.MasterName;
        sSQL += ") values(";
        sSQL += "'" + EscapeSql(p_Data.Value1) + "'";
        sSQL += ",'" + EscapeSql(p_Data.Value2) + "'";
        sSQL += ",'" + EscapeSql(p_Data.Value3) + "'";
        sSQL += ",'" + EscapeSql(p_Data.Value4) + "'";
        sSQL += ",'" + EscapeSql(p_Data.Value5) + "'";
        sSQL += ",'" + EscapeSql(p_Data.Value6) + "'";
        sSQL += ",'" + EscapeSql(MasterName) + "'";
        sSQL += ")";
        
        p_sSQL.add(sSQL);
    }
    
	
    /**
     * サーバーからデーターをＤＢに更新
     * 
     * @param p_Data　　　　　　　マスター条件データー
     * @param p_sMasterVersion　マスター条件からの最新のバージョン番号
     */
    public void UpdateToDBByServerData(Context p_Context,String p_sConstDataBaseFile,ArrayList<MasterServerItem> p_Data, String p_sMasterVersion)
    {
        ArrayList<String> sqls =new ArrayList<String>();
        for(MasterServerItem item:p_Data){
            // Each item becomes a delete by Value1 followed by an insert unless
            // ServerUpdateOnlyDelete is set. If one batch holds two items with Value1 "A", the
            // second delete removes the first insert, so the last one wins.
            OverrideDeleteItem(item,sqls);
            if (!item.ServerUpdateOnlyDelete){
                OverrideInsertItem(item,sqls);
            }
        }
        // Uses p_sMasterVersion, not the MasterVersion field that UpdateToDBByAppData writes.
        UpdateDataBaseVersion(sqls,p_sMasterVersion);
    
        DataBase.Write(p_Context,p_sConstDataBaseFile,sqls);
            
    }
    
    /**
     * Masterのバージョン番号 更新
     * @param p_sSQL
     * @param p_sVersionNo
     */
    protected void UpdateDataBaseVersion(ArrayList<String> p_sSQL, String p_sVersionNo)
    {
        // Deleting before inserting leaves these statements with a single version row for this
        // MasterName.
        String sSQL = "delete from " + TableNames.MasterVersion;
        sSQL += " where " + ColumnNameMasterVersion.MasterName;
        sSQL += "='" + EscapeSql(MasterName) + "'";
        p_sSQL.add(sSQL);
        
        sSQL = "insert into " + TableNames.MasterVersion;
        sSQL += "(" + ColumnNameMasterVersion.MasterName;
        sSQL += "," + ColumnNameMasterVersion.MasterVersion;
        sSQL += ") values(";
        sSQL += "'" + EscapeSql(MasterName) + "'";
        sSQL += ",'" + EscapeSql(p_sVersionNo) + "'";
        sSQL += ")";
        p_sSQL.add(sSQL);
    }
    
	
	public boolean IsNeedUpdateByAppData(HashMap<String,String> p_MasterNames)
	{
		// True when the map has no entry for MasterName.
		boolean result=true;
        if (p_MasterNames.containsKey(MasterName))
        {
            String sVersion = p_MasterNames.get(MasterName);
            // Versions compare as strings, character by character. A stored "2" against
            // MasterVersion "3" gives a negative result, so the method returns true.
            if (sVersion.compareTo(MasterVersion)>=0)
            {
            	result=false; //既存のバージョンが最新以上;
            }
        }
        return result;
	}
	
	
    public DataTable GetMasterData(Context p_Context,String p_sConstDataBaseFile)
    {
    	// Unlike ReadTable, returns only this master's rows.
    	String sSQL="select * from " + TableNames.MasterData;
    	sSQL += " where " + ColumnNameMasterData.MasterName;
        sSQL += "='" + EscapeSql(MasterName) + "'";

        DataTable table = DataBase.Read(p_Context,p_sConstDataBaseFile,sSQL);
        return table;

    }
	
}
