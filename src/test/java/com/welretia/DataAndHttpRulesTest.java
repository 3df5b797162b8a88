/*
 * Robolectric tests of the low-level rules: parsing RS text into a DataTable, typed reads and
 * cloning of DataRow, building and upgrading the local SQLite schema, and classifying HTTP
 * results. The HTTP test runs a StubServer on a free port and sends calls through HttpJson and
 * GetContactDataHttpJson. It asserts Code, ReturnTypeServer and IsReturnSuccess for success,
 * unknown service, non-JSON body, missing path, refused upload and refused connection.
 */
package com.welretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welretia.data.DataRow;
import com.welretia.data.DataTable;
import com.welretia.db.DataBase;
import com.welretia.http.service.EnumHttpReturnType;
import com.welretia.http.service.GetContactDataHttpJson;
import com.welretia.http.service.HttpCommon;
import com.welretia.http.service.HttpJson;
import com.welretia.http.service.HttpReturnData;
import com.welretia.local.DataBaseFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** The rules start-up, login and the home page rest on: RS tables, row reads, the local schema, call results. */
@RunWith(RobolectricTestRunner.class)
public class DataAndHttpRulesTest {

	@Test
	public void rsTextBecomesRowsUnderTheHeaderColumns() {
		// A header with no rows yields an empty table, whether or not a trailing ";" follows it.
		assertEquals(0, HttpCommon.CreateDataTableFromRS("A^B").Rows.size());
		assertEquals(0, HttpCommon.CreateDataTableFromRS("A^B;").Rows.size());

		// B is URL-decoded, C copies A, fields past the header are dropped, short rows leave columns unset
		DataTable table = HttpCommon.CreateDataTableFromRS("A^B:1^C::A;x^y%20z^-;p^q+r^-^extra;s");
		// "+" in the second row decodes to a space as well as "%20". The "-" in column C is
		// replaced by the value of A, giving "p|q r|p".
		assertEquals(3, table.Rows.size());
		assertEquals("x|y z|x", row(table.Rows.get(0)));
		assertEquals("p|q r|p", row(table.Rows.get(1)));
		assertEquals("s|null|null", row(table.Rows.get(2)));
		// The surplus "extra" field is not kept under any key, so the row holds exactly the three
		// header columns.
		assertEquals(3, table.Rows.get(1).Item.size());

		// with W99 first, a row marked "1" keeps only W99 and its ID
		table = HttpCommon.CreateDataTableFromRS("W99^ID^N;1^7^n;0^8^n");
		// The row marked "0" is kept whole, so N is still read on the second row.
		assertEquals("1", table.Rows.get(0).GetDataCanNull("W99"));
		assertEquals("7", table.Rows.get(0).GetDataCanNull("ID"));
		assertNull(table.Rows.get(0).GetDataCanNull("N"));
		assertEquals("n", table.Rows.get(1).GetDataCanNull("N"));
	}

	@Test
	public void rowValuesReadAsTextNumbersAndFlags() {
		DataRow row = new DataRow();
		row.SetData("empty", "");
		row.SetData("null", "null");
		row.SetData("n", "42");
		row.SetData("d", "2.5");
		row.SetData("one", "1");
		row.SetData("true", "true");
		row.SetData("text", "4x");

		assertEquals("", row.GetDataNoNull("missing"));
		// The text "null" counts as empty for GetDataNoNull, but GetDataCanNull returns it
		// unchanged.
		assertEquals("", row.GetDataNoNull("null"));
		assertEquals("null", row.GetDataCanNull("null"));
		assertNull(row.GetDataCanNull("missing"));
		assertEquals(42, row.GetDataInt("n"));
		assertEquals(0, row.GetDataInt("empty") + row.GetDataInt("missing"));
		assertEquals(2.5, row.GetDataDouble("d"), 0);
		assertEquals(0, row.GetDataDouble("missing"), 0);
		// Only "1" reads as true. "true" and a missing key both read as false.
		assertTrue(row.GetDataBool("one"));
		assertFalse(row.GetDataBool("true") || row.GetDataBool("missing"));
		// Non-numeric text throws NumberFormatException instead of reading as 0, unlike empty or
		// missing values.
		try {
			row.GetDataInt("text");
			fail();
		} catch (NumberFormatException expected) {
		}

		// The clone is independent: changing n on the copy leaves the original at 42.
		DataRow copy = DataRow.Clone(row);
		copy.SetData("n", "7");
		assertEquals(42, row.GetDataInt("n"));
		assertEquals(row.Item.size(), copy.Item.size());
	}

	@Test
	public void firstUseBuildsTheLocalSchemaAndAnOlderDatabaseGetsTheNewVersion() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DataBaseFunction.InitialDataBase(activity, "FangXinYun.db", "001.001", "FangXinYun");

		Set<String> tables = new HashSet<String>();
		SQLiteDatabase db = DataBase.CreateDB(activity, "FangXinYun.db");
		Cursor names = db.rawQuery("select name from sqlite_master where type = ?", new String[] {"table"});
		while (names.moveToNext()) {
			tables.add(names.getString(0));
		}
		names.close();
		// The message lists the tables found, so a failure shows what was actually built.
		assertTrue(tables.toString(), tables.containsAll(Arrays.asList("T73", "T74", "T75", "T76", "T65", "T60", "T51")));
		assertEquals(1, clientRows(activity).size());
		assertEquals("001.001", clientRows(activity).get(0).GetDataNoNull("C4"));
		assertEquals("001.001", clientRows(activity).get(0).GetDataNoNull("C0"));

		// Setting both version columns back to an older value makes the next initialisation write
		// "001.001" back into C4.
		db.execSQL("update T73 set C0 = ?, C4 = ?", new Object[] {"001.000", "001.000"});
		DataBaseFunction.InitialDataBase(activity, "FangXinYun.db", "001.001", "FangXinYun");
		assertEquals("001.001", clientRows(activity).get(0).GetDataNoNull("C4"));
		// A C4 newer than the app's version is left alone, and the single T73 row is not
		// duplicated by running the initialisation again.
		db.execSQL("update T73 set C4 = ?", new Object[] {"001.002"});
		db.close();
		DataBaseFunction.InitialDataBase(activity, "FangXinYun.db", "001.001", "FangXinYun");
		assertEquals("001.002", clientRows(activity).get(0).GetDataNoNull("C4"));
		assertEquals(1, clientRows(activity).size());
	}

	@Test
	public void aCallSucceedsOnlyWhenTheExchangeWorkedAndTheServerAnsweredRt1() throws Exception {
		StubServer server = StubServer.start(0);
		String url = server.url() + "/app/Weixin/Api/loadbefore";
		HttpReturnData sent = send(url, "{\"F1\":\"103\",\"M10\":\"13800138000\"}");
		assertTrue(HttpCommon.IsReturnSuccess(sent));

		// The exchange itself succeeds, but the server's RT marks an unknown service, so the call
		// as a whole fails.
		HttpReturnData noService = send(url, "{\"F1\":\"999\"}");
		assertEquals(EnumHttpReturnType.Success, noService.Code);
		assertEquals(HttpCommon.ErrorNoService, noService.ReturnTypeServer);
		assertFalse(HttpCommon.IsReturnSuccess(noService));

		// A PNG body cannot be parsed as JSON and is reported as Other. A missing path is reported
		// as IOException.
		HttpReturnData notJson = send(server.url() + "/files/lunbo1.png", "{}");
		assertEquals(EnumHttpReturnType.Other, notJson.Code);
		HttpReturnData notFound = send(server.url() + "/nothing", "{}");
		assertEquals(EnumHttpReturnType.IOException, notFound.Code);
		// an upload the server refuses reports the server's own RT and RS; the contact call uploads too
		HashMap<String, String> files = new HashMap<String, String>();
		files.put("photo", File.createTempFile("photo", ".png").getPath());
		// Passing loadfile as the upload address lets the contact call upload its file and then
		// succeed.
		assertTrue(HttpCommon.IsReturnSuccess(GetContactDataHttpJson.SendData(null, url, server.url() + "/app/Weixin/Api/loadfile",
				"{\"F1\":\"103\",\"M10\":\"13800138000\"}", files, new ArrayList<String>(), false, "FangXinYun")));
		// Using the JSON address as the upload address makes the server refuse, and its RT "0" and
		// RS message are passed through with Code Success.
		for (HttpReturnData notUploaded : new HttpReturnData[] {HttpJson.SendData(null, url, url, "{}", files, new ArrayList<String>(), false, "FangXinYun"),
				GetContactDataHttpJson.SendData(null, url, url, "{}", files, new ArrayList<String>(), false, "FangXinYun")}) {
			assertEquals(EnumHttpReturnType.Success, notUploaded.Code);
			assertEquals("0", notUploaded.ReturnTypeServer);
			assertTrue(notUploaded.ReturnMessageServer, notUploaded.ReturnMessageServer.startsWith("请求无法处理"));
		}
		server.stop();
		HttpReturnData refused = send(url, "{}");
		assertEquals(EnumHttpReturnType.ConnectException, refused.Code);
		assertNull(notJson.Data);
		assertNull(refused.Data);
		assertFalse(HttpCommon.IsReturnSuccess(notJson) || HttpCommon.IsReturnSuccess(refused) || HttpCommon.IsReturnSuccess(null));

		// IsReturnSuccess depends on both Code and RT: the default Code with RT "1" passes, and a
		// TimeOut Code makes it fail.
		HttpReturnData timedOut = new HttpReturnData();
		timedOut.ReturnTypeServer = "1";
		assertTrue(HttpCommon.IsReturnSuccess(timedOut));
		timedOut.Code = EnumHttpReturnType.TimeOut;
		assertFalse(HttpCommon.IsReturnSuccess(timedOut));
	}

	private static String row(DataRow row) {
		return row.GetDataCanNull("A") + "|" + row.GetDataCanNull("B") + "|" + row.GetDataCanNull("C");
	}

	private static ArrayList<DataRow> clientRows(Activity activity) {
		return DataBase.Read(activity, "FangXinYun.db", "select * from T73").Rows;
	}

	private static HttpReturnData send(String url, String json) {
		// No upload address and no files, so only the JSON body is sent.
		return HttpJson.SendData(null, url, "", json, new HashMap<String, String>(), new ArrayList<String>(), false, "FangXinYun");
	}
}
