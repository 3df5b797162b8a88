/*
 * Creates and versions the app's local SQLite database, then prepares a picture folder and loads
 * client settings. InitialDataBase reads the stored database version from the client-info table.
 * An empty version, whether from a new file or a failed read, is treated as first use, and every
 * table is built in one transaction. Otherwise the stored software version is compared with the
 * given one and updated if older. CreateTableSQL supplies the shared audit-column fragment that
 * most tables append.
 */
package com.welretia.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welretia.data.DataRow;
import com.welretia.db.ColumnNameMasterData;
import com.welretia.db.ColumnNameMasterVersion;
import com.welretia.db.ColumnNameTempBill;
import com.welretia.db.ColumnNameTempSettingData;
import com.welretia.db.DataBase;
import com.welretia.db.TableNames;

import java.io.File;

public class DataBaseFunction {
	
	/**
	 * Resolves the name through the app's database directory and only checks that the file is
	 * present; it does not open or validate it.
	 */
	public static boolean IsDBExist(Context p_Context,String p_sConstDataBaseFile){  

   	  String sFullPath = p_Context.getDatabasePath(p_sConstDataBaseFile).getAbsolutePath();
   	  File dbp = new File(sFullPath);
   	  return dbp.exists();
	}
	
	/**
	 * The context is passed on to DataPool.Read, which casts it to Activity, so callers must pass
	 * an Activity. The database must be closed before that call reopens it.
	 */
	public static void InitialDataBase(Context p_Context,String p_sConstDataBaseFile,String p_sConstDataBaseVersion,String p_sModule){

		
		//初始本地数据库
		
	   	 String sFullPath = p_Context.getDatabasePath(p_sConstDataBaseFile).getAbsolutePath();
	   	 SQLiteDatabase db = null;
	   	 String sSQL = "";
	   	 String dbVersion ="";
	   	 
	   	 File dbp = new File(sFullPath);
	   	 
	   	 if(!dbp.exists()){
	   		db = p_Context.openOrCreateDatabase(p_sConstDataBaseFile, Context.MODE_PRIVATE, null);
	   	 }else{
	   		db = p_Context.openOrCreateDatabase(p_sConstDataBaseFile, Context.MODE_PRIVATE, null);
	   		// Any exception here, such as a missing client-info table, is swallowed and leaves
	   		// dbVersion empty, so the first-use branch below rebuilds the tables.
	   		try{
		    	//得到数据库的版本
		        sSQL = "select * from " + TableNames.TableNameClientInfo;
		        DataRow row = DataBase.ReadFirstRow(db, sSQL);
		        if(row != null){
		        	dbVersion = row.GetDataNoNull("C0");
		        }			
				
	   		}catch(Exception ex){}
	   	 }
   	 
 	   // Set to true only in the first-use branch below.
 	   boolean bHaveDBUpdate = false;//判断客户端数据库是否需要更新
	   boolean bSoftUpdated = false;//判断客户端软件版本是否需要更新，如果软件更新了也需要更新数据库
	   
	   // Every CREATE and the version UPDATE share this transaction. If any execSQL throws,
	   // setTransactionSuccessful is skipped, endTransaction rolls everything back, and the
	   // exception escapes after close, so the folder and DataPool steps are never reached.
	   db.beginTransaction();
	   try{
       // Taken once and written to C1 as the database update time.
       String sNow = DataBase.GetTimeStamp();

     	//=====================================检查数据库更新改版本=======================
     	if(dbVersion.length()==0){
     		//初次使用
     		bHaveDBUpdate = true;
    		bSoftUpdated = true;
     		sSQL = "create table " + TableNames.TableNameClientInfo +"(";
 			sSQL += "C0 TEXT";//数据库版本
			sSQL += ",C1 TEXT";//客户端数据库更新日期
			sSQL += ",CreateSoftVersion TEXT";
			sSQL += ",C2 TEXT";
			sSQL += ",C3 TEXT";
			sSQL += ",C4 TEXT";//软件版本号
			sSQL += ",C5 TEXT";//FixToken
			sSQL += ",C6 TEXT";//TempToken
			
			sSQL += ",C11 TEXT";//BindTelNumber
			sSQL += ",C12 TEXT";//UserName
			sSQL += ",C13 TEXT";//UserPicture
			sSQL += ",C14 TEXT";//IsLogin
			sSQL += ",C15 TEXT";//NeedCertify
			
	        sSQL += ")";
			db.execSQL(sSQL);
			
			// Seeds exactly one row with only C5 set. This gives the WHERE-less UPDATE below a row
			// to change and gives ReadFirstRow a row to return. Every other column starts as null.
			sSQL = "insert into " + TableNames.TableNameClientInfo +"(C5) values('')";
			db.execSQL(sSQL);
			
			//保存地址信息
			sSQL = "create table " + TableNames.TableNameLocationInfo +"(";
			sSQL += "C22 TEXT";//纬度
			sSQL += ",C21 TEXT";//经度
			sSQL += ",C23 TEXT";//地址
	        sSQL += ")";
			db.execSQL(sSQL);

			//保存json
			sSQL = "create table " + TableNames.TableNameSaveLocalJson +"(";
			sSQL += "C32 TEXT";//type
			sSQL += ",C31 TEXT";//fullname
			sSQL += ",C33 TEXT";//content
			sSQL += ",C34 TEXT";//time
	        sSQL += ")";
			db.execSQL(sSQL);

			//客户端使用错误记录
			sSQL = "create table " + TableNames.TableNameErrorMessage +"(";
			sSQL += "C41 TEXT";
			sSQL += ",C42 TEXT";
			sSQL += ",C43 TEXT";
			sSQL += ")";
			db.execSQL(sSQL);
			
			//-----------------------Log 日志表-------------------------
			sSQL = "create table " + TableNames.TableNameSystemLogError +"(";
			sSQL += "LogID TEXT";
			sSQL += ",UserID TEXT";
			sSQL += ",UserName TEXT";
			sSQL += ",LogTime TEXT";
			sSQL += ",LogType TEXT";
			sSQL += ",LogParam TEXT";
			sSQL += ",PageID TEXT";
			sSQL += ",BillKeys TEXT";
			sSQL += ",IsUpdated INTERGER";
			
			sSQL += ",Property1 TEXT";
			sSQL += ",Property2 TEXT";
			sSQL += ",Property3 TEXT";
			sSQL += ",Property4 TEXT";
			sSQL += ",Property5 TEXT";
			// The fragment has no leading comma, so the caller adds one before it.
			sSQL += "," + DataBaseFunction.CreateTableSQL();
			sSQL += ")";
			db.execSQL(sSQL);
			
			sSQL = "create table " + TableNames.TableNameSearchRecord +"(";
			sSQL += "ID TEXT";
			sSQL += ",PageID TEXT";
			sSQL += ",DataKey TEXT";
			sSQL += ",DataShow TEXT";
			
			sSQL += "," + DataBaseFunction.CreateTableSQL();
			sSQL += ")";
			db.execSQL(sSQL);
			
			//-----------------------单据表-------------------------
			sSQL = "create table " + TableNames.TableNameTempBill +"(";
			sSQL += "GUID TEXT";
			sSQL += ",ID INTERGER";
			sSQL += ",ModifyTimeInt INTERGER";//最后修改时间
			sSQL += ",Type TEXT";
			sSQL += ",AttachFiles BLOG";// 附件
			sSQL += ",AttachFiesSize TEXT";// 附件大小
			// Columns are 6 fixed ones, then D1..D25, then N1..N(NormalItemCount),
			// F1..F(FlagCount), B1..B(BigItemCoumt), then the ten audit columns.
			for(int i=0;i<25;i++)	{
				sSQL += ",D" + String.valueOf((i+1)) + " TEXT";
			}
			for(int i=0;i<ColumnNameTempBill.NormalItemCount;i++)	{
				sSQL += ",N" + String.valueOf((i+1)) + " TEXT";
			}
			for(int i=0;i<ColumnNameTempBill.FlagCount;i++)	{
				sSQL += ",F" + String.valueOf((i+1)) + " INTERGER";
			}
			for(int i=0;i<ColumnNameTempBill.BigItemCoumt;i++)	{
				sSQL += ",B" + String.valueOf((i+1)) + " BLOG";
			}
			
			
			sSQL += "," + CreateTableSQL();
			sSQL += ")";
			db.execSQL(sSQL);
			
			sSQL = "create table " + TableNames.TempSettingData +"(";
			sSQL += ColumnNameTempSettingData.Type + " TEXT";
			sSQL += "," + ColumnNameTempSettingData.GUID + " TEXT";
			sSQL += "," + ColumnNameTempSettingData.ID + " INTERGER";
			sSQL += "," + ColumnNameTempSettingData.ModifyTimeInt + " INTERGER";//最后修改时间
			// The loop starts at 1 and includes ValueCount, so names run V1..V(ValueCount).
			for(int i=1;i<=ColumnNameTempSettingData.ValueCount;i++)	{
				sSQL += ",V" + String.valueOf(i) + " TEXT";
			}
			
			sSQL += "," + CreateTableSQL();
			sSQL += ")";
			db.execSQL(sSQL);
			//本地配置表
			sSQL = "create table " + TableNames.TableNameLocalRegistry +"(";
			sSQL += "C0 TEXT";
			sSQL += ",C1 TEXT";
			sSQL += ",C2 BLOG";
			sSQL += "," + CreateTableSQL();
			sSQL += ")";
			db.execSQL(sSQL);
			
			sSQL = "create table " + TableNames.MasterVersion +"(";
			sSQL += ColumnNameMasterVersion.MasterName + " TEXT";
			sSQL += "," + ColumnNameMasterVersion.MasterVersion + " TEXT";

			sSQL += "," + CreateTableSQL();
			sSQL += ")";
			db.execSQL(sSQL);
			
			sSQL = "create table " + TableNames.MasterData +"(";
			sSQL += ColumnNameMasterData.MasterName + " TEXT";
			sSQL += "," + ColumnNameMasterData.Value1 + " TEXT";
			sSQL += "," + ColumnNameMasterData.Value2 + " TEXT";
			sSQL += "," + ColumnNameMasterData.Value3 + " TEXT";
			sSQL += "," + ColumnNameMasterData.Value4 + " TEXT";
			sSQL += "," + ColumnNameMasterData.Value5 + " TEXT";
			sSQL += "," + ColumnNameMasterData.Value6 + " TEXT";
			sSQL += "," + CreateTableSQL();
			sSQL += ")";
			db.execSQL(sSQL);

		}else{//=====================================如果已有数据库版本=====================================
			
			//得到本地数据的基本信息
			sSQL = "select * from " + TableNames.TableNameClientInfo;
			DataRow row = DataBase.ReadFirstRow(db, sSQL);
			if(row == null){
				bSoftUpdated = true;
			}else{
				String sLocalSoftVersion = row.GetDataNoNull("C4");
				// This compares strings character by character, not numerically. For example,
				// stored "1.10" against given "1.9" reaches '1' < '9' at the third character, so
				// "1.10" counts as older and is overwritten with "1.9".
				if(sLocalSoftVersion.compareTo(p_sConstDataBaseVersion) < 0){
					bSoftUpdated = true;
				}
			}

		}

		//====================================================DB 更新开始=======================

     	if(bHaveDBUpdate || bSoftUpdated){
     		// There is no WHERE clause, so every client-info row is changed. On first use the
     		// statement becomes "set C0='v',C1='now',C4='v'". When only the software changed, it
     		// becomes "set C4='v'".
     		sSQL = "update " + TableNames.TableNameClientInfo;
     		sSQL += " set ";
     		if(bHaveDBUpdate){//数据库版本有更新
     			sSQL += "C0='" + p_sConstDataBaseVersion + "'";
     			sSQL += ",C1='" + sNow  + "'";//设置更新客户端数据库的时间
     		}
     		if(bSoftUpdated){
     			// A leading comma is needed only when C0 and C1 were already written to the SET
     			// list.
     			if(bHaveDBUpdate){
     				sSQL += ",C4='" + p_sConstDataBaseVersion + "'";
     			}else{
     				sSQL += "C4='" + p_sConstDataBaseVersion + "'";
     			}
     		}
     		db.execSQL(sSQL);
     	}

		db.setTransactionSuccessful();
	   }finally{
		db.endTransaction();
		// Closing here, in the finally block, releases the handle even on failure. DataPool.Read
		// later opens the file again by name.
		db.close();
	   }
		
     	//=====================================DB 更新结束=======================
 	   
 	   
 	   String sTempFolder = Path.GetPictureTempFolder(p_sModule);
 	   File fi = new File(sTempFolder);
 	   if (!fi.exists()) {
 		   // Creates the module folder and any missing parents on external storage. Nothing is
 		   // done if the folder already exists.
 		   fi.mkdirs();
 	   }
 	   
 	   // This runs only after the commit, so it sees the version and any tables just created.
 	   DataPool.Read(p_Context, p_sConstDataBaseFile);
 	   
	}
	
	/**
	 * Returns ten TEXT columns, page, user, time, software version and type, for both create and
	 * modify. They are used as a shared audit tail in most CREATE statements.
	 */
	public static String CreateTableSQL(){

		String sSQL = "";
		sSQL += "CreatePageID TEXT";
		sSQL += ",CreateUserID TEXT";
		sSQL += ",CreateTime TEXT";
		sSQL += ",CreateSoftVersion TEXT";
		sSQL += ",CreateType TEXT";
		
		sSQL += ",ModifyPageID TEXT";
		sSQL += ",ModifyUserID TEXT";
		sSQL += ",ModifyTime TEXT";
		sSQL += ",ModifySoftVersion TEXT";
		sSQL += ",ModifyType TEXT";
			
		return sSQL;
	}
	
	
	
	
}
