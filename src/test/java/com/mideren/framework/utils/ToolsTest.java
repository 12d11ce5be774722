/*
 * Exercises the framework's small utilities. These are file writing and zipping, flow numbers, the
 * JSON error response, where-clause building from grid filter rules, ResultBean JSON and byte/int
 * conversion. Each test builds its input directly and compares it with exact expected text, except
 * the JSON test, which compares parsed trees. gridWhereFromJson also starts WebApp to run one SQL
 * statement with the bound parameters.
 */
package com.mideren.framework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonParser;
import com.mideren.framework.WebApp;
import com.mideren.framework.bean.GridBean;
import com.mideren.framework.bean.ResultBean;
import com.mideren.framework.db.DBParameter;
import com.mideren.framework.db.SQLFactory;
import com.mideren.framework.execption.BaseException;
import com.mideren.framework.execption.ExceptionFactory;
import com.mideren.framework.flowno.impl.FlowNoImpl;
import com.mideren.framework.parameter.SystemParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletResponse;

public class ToolsTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void fileWriteAppendsAndZipCompressPacksAFolder() throws Exception {
		String path = new File(dir.getRoot(), "src/a/data.txt").getPath();
		// The second write to the same path must append, giving "abcd", and the missing folders
		// src/a must be created.
		assertTrue(FileTools.writeFileData(path, "ab".getBytes()));
		assertTrue(FileTools.writeFileData(path, "cd".getBytes()));
		assertEquals("abcd", new String(FileTools.readFileData(path)));

		String zip = new File(dir.getRoot(), "out.zip").getPath();
		// Entries are named relative to the packed folder, so the file appears as "a/data.txt"
		// with its 4 bytes. Packing a folder that does not exist returns false.
		assertTrue(FileTools.zipCompress(zip, new File(dir.getRoot(), "src").getPath()));
		try (ZipFile z = new ZipFile(zip)) {
			assertEquals(4, z.getEntry("a/data.txt").getSize());
		}
		assertFalse(FileTools.zipCompress(zip, new File(dir.getRoot(), "missing").getPath()));
	}

	@Test
	public void flowNoIsInstanceTimeAndFiveDigitCounter() {
		// The flow number is the instance id "07", then 14 digits, then a 5-digit counter: 21
		// characters in all.
		SystemParameter.getInstance().setParameter("default", "instanceid", "07");
		FlowNoImpl flowNo = new FlowNoImpl();
		String first = flowNo.getFlowNo();
		String second = flowNo.getFlowNo();
		assertTrue(first, first.matches("07\\d{14}00001"));
		// If the 14-digit part of both numbers matches, the counter must have moved to 00002. If
		// it differs, the counter restarted at 00001.
		String expected = first.substring(0, 16).equals(second.substring(0, 16)) ? "00002" : "00001";
		assertEquals(expected, second.substring(16));
	}

	@Test
	public void exceptionFactoryWritesTheMessageOfAFrameworkException() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		response.setCharacterEncoding("UTF-8");
		// A BaseException's own message reaches the response. Any other exception is replaced by a
		// fixed message, so "hidden" never appears.
		ExceptionFactory.getInstance().process(new BaseException("坏了"), null, response);
		assertEquals("{\"success\":\"false\",\"message\":\"坏了\"}", response.getContentAsString());
		response = new MockHttpServletResponse();
		response.setCharacterEncoding("UTF-8");
		ExceptionFactory.getInstance().process(new IllegalStateException("hidden"), null, response);
		assertEquals("{\"success\":\"false\",\"message\":\"业务组件处理异常\"}", response.getContentAsString());
	}

	@Test
	public void gridFilterBuildsEachOperator() {
		List<Map<String, String>> rules = new ArrayList<Map<String, String>>();
		rules.add(rule("like", "name", "ab", null));
		rules.add(rule("=", "age", "3", "int"));
		rules.add(rule("=", "city", "x", "string"));
		rules.add(rule("in", "id", "1,2", null));
		rules.add(rule("sql", null, "a=1 or b=2", null));
		rules.add(rule("unknown", "z", "z", null));
		// The expected text shows each rule type. like wraps the value in %; an int value is bare
		// and a string value is quoted. in splits on commas and comes out in reverse order,
		// ('2','1'). sql is wrapped in parentheses, and an unknown op adds nothing.
		assertEquals(" where 1=1  and name like '%ab%' and age = 3 and city = 'x' and id in ('2','1')"
				+ " and (a=1 or b=2)", GridWhereTools.getFilter(rules));
		assertEquals(" where 1=1 ", GridWhereTools.getFilter(null));
		// a quote stays in its value; a field that is no plain name is refused
		rules.clear();
		// A single quote in a value is doubled: O'Brien becomes 'O''Brien', also inside an in
		// list.
		rules.add(rule("=", "city", "O'Brien", "string"));
		rules.add(rule("in", "id", "a'b,c", null));
		assertEquals(" where 1=1  and city = 'O''Brien' and id in ('c','a''b')", GridWhereTools.getFilter(rules));
		// A field containing a space makes the whole call throw IllegalArgumentException.
		rules.add(rule("like", "first name", "x", null));
		try {
			GridWhereTools.getFilter(rules);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void gridWhereFromJson() throws Exception {
		String json = "{\"rules\":[{\"op\":\"in\",\"field\":\"id\",\"value\":\"1,2\"},"
				+ "{\"op\":\">=\",\"field\":\"d\",\"value\":\"2020-01-02\",\"type\":\"date\"},"
				+ "{\"op\":\"=\",\"field\":\"n\",\"value\":\"1.5\",\"type\":\"number\"},"
				+ "{\"op\":\"=\",\"field\":\"m\",\"value\":\"7\",\"type\":\"number\"},"
				+ "{\"op\":\"!=\",\"field\":\"s\",\"value\":\"x\",\"type\":\"string\"}]}";
		// From JSON, an untyped in list stays bare, (1,2), while number and date values are still
		// quoted.
		assertEquals(" where 1=1  and id in (1,2) and d >= '2020-01-02' and n = '1.5' and m = '7' and s != 'x'",
				GridWhereTools.getWhere(json));
		// In an in list, already quoted items and numbers are kept as given, and bare text is
		// quoted. An empty JSON string gives just the base clause.
		assertEquals(" where 1=1  and s in ('x','y',3) and s like '%it''s%'", GridWhereTools.getWhere("{\"rules\":["
				+ "{\"op\":\"in\",\"field\":\"s\",\"value\":\"x,'y',3\"},{\"op\":\"like\",\"field\":\"s\",\"value\":\"it's\"}]}"));
		assertEquals(" where 1=1 ", GridWhereTools.getWhere(""));
		// Number values are bound as Double when they have a fraction and Long otherwise. Key "M"
		// finds field m, so lookup ignores case.
		DBParameter param = GridWhereTools.getWhereToDBParam(json);
		assertEquals(1.5, param.getObject("n"));
		assertEquals(7L, param.getObject("M"));
		assertEquals("x", param.getObject("s"));
		// the date rule binds as a statement's parameter
		WebApp.start();
		// Runs statement "dated" of the default group with these parameters and expects "2" in
		// column x.
		assertEquals("2", SQLFactory.getSqlComponent().queryInfo("default", "dated", param).getValue(0, "x"));
		// A date that cannot be parsed makes the whole conversion return null.
		assertNull(GridWhereTools.getWhereToDBParam("{\"rules\":[{\"field\":\"d\",\"value\":\"bad\",\"type\":\"date\"}]}"));
	}

	@Test
	public void resultBeanJsonForGridMapAndList() {
		GridBean grid = new GridBean();
		grid.setTotal(2);
		grid.setRows(Arrays.asList("r1", "r2"));
		ResultBean result = new ResultBean();
		result.setSuccess("true");
		result.setData(grid);
		// Grid data is merged into the top object as Rows and Total next to success. Comparing
		// parsed JSON makes key order irrelevant.
		assertEquals(JsonParser.parseString("{\"Rows\":[\"r1\",\"r2\"],\"success\":\"true\",\"Total\":2}"),
				JsonParser.parseString(result.toJson()));

		result.setData(new HashMap<String, Object>());
		result.setMessage("m");
		assertEquals(JsonParser.parseString("{\"success\":\"true\",\"message\":\"m\"}"),
				JsonParser.parseString(result.toJson()));
		result.setData(new ArrayList<Object>(Arrays.asList("a")));
		// List data becomes an array of its items, followed by the status object.
		assertEquals(JsonParser.parseString("[\"a\",{\"success\":\"true\",\"message\":\"m\"}]"),
				JsonParser.parseString(result.toJson()));
	}

	@Test
	public void numberToolsRoundTrip() {
		// The bytes come out most significant first. With a length of 2, only the low bytes 0x03
		// and 0x04 are kept, and they convert back to 0x0304.
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, NumberTools.intToByte(0x01020304, 4));
		assertEquals(0x0304, NumberTools.byteToInt(NumberTools.intToByte(0x01020304, 2), 2));
	}

	/**
	 * All four keys are put even when null. The sql rule, for example, has no field.
	 */
	private static Map<String, String> rule(String op, String field, String value, String type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("op", op);
		map.put("field", field);
		map.put("value", value);
		map.put("type", type);
		return map;
	}
}
