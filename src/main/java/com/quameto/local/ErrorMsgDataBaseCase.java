package com.quameto.local;

import android.content.Context;

import com.welretia.db.DataBase;
import com.welretia.db.TableNames;
import com.welretia.local.DataBaseFunction;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records an error message with its source and time. It never throws to the caller.
 */
public class ErrorMsgDataBaseCase {

		public void insertErrorTable(Context context,String partPosition,String errorMsg){
			try{
				//错误记录到数据库
				if (DataBaseFunction.IsDBExist(context, Constant.ConstDataBaseFile) == false) {
					// Creates the database on first use so the insert below has a table to write
					// into. Its closing DataPool.Read throws for a context that is not an Activity,
					// after the tables are made, so that does not skip the insert.
					try {
						DataBaseFunction.InitialDataBase(context, Constant.ConstDataBaseFile,
								Constant.ConstDataBaseVersion, Constant.ConstFolderPath);
					} catch (ClassCastException e) {
					}
				}
				// A new SimpleDateFormat is made per call because the class is not thread-safe.
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String errorDate = sDateFormat.format(new Date());
				//单引号转义，避免拼接的SQL语句出错
				String safePosition = String.valueOf(partPosition).replace("'", "''");
				// Doubling quotes keeps the literal intact, for example it's becomes it''s. A null
				// becomes "null".
				String safeMsg = String.valueOf(errorMsg).replace("'", "''");
				String sSQL = "insert into " + TableNames.TableNameErrorMessage + " ( C41,C42,C43) values ('"
						+ safePosition + "','" + safeMsg + "','" + errorDate + "')";
								// 执行语句
				DataBase.Write(context, Constant.ConstDataBaseFile, sSQL);
			}catch(Exception e){
				e.printStackTrace();
			}

		}
		//清空 tableName 表的数据
		
	   public void deleteDataFromTable(Context context,String tableName){
		   
		   DataBase.CreateDB(context, Constant.ConstDataBaseFile);
		   // tableName is concatenated into the SQL unchanged. All rows are deleted and the table
		   // itself stays.
		   String sSQL =  "DELETE FROM "+ tableName;
		   DataBase.Write(context, Constant.ConstDataBaseFile,  sSQL); 
		   
	   }
}
