/*
 * Exercises DbUtil against an H2 in-memory database: open() builds table t with eleven committed
 * rows before each test and close() releases the connection afterwards. The tests cover each way
 * of obtaining a connection (driver class, named bundle, default bundle, wrapping an existing
 * Connection), update counts with commit and rollback, mapping rows onto Row beans through
 * setters, and printing a result set. Row's setter types differ from the column types, so
 * queryList is expected to convert values.
 */
package com.ixrera.jdbc;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.MissingResourceException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DbUtilTest {
	/**
	 * Target bean for queryList; note starts as "unset" so a test can see whether a null column
	 * value reached its setter.
	 */
	public static class Row {
		Integer id;
		String name, label, note = "unset";
		float price;
		int qty, num;
		java.util.Date made;
		public void setId(Integer v) { id = v; }
		public void setName(String v) { name = v; }
		public void setLabel(String v) { label = v; }
		public void setNote(String v) { note = v; }
		public void setPrice(float v) { price = v; }
		public void setQty(int v) { qty = v; }
		public void setNum(int v) { num = v; }
		public void setMade(java.util.Date v) { made = v; }
	}

	private DbUtil db;

	@Before
	public void open() throws Exception {
		// The H2 URL "jdbc:h2:mem:" has no database name, so it opens a private in-memory database
		// and each test starts with its own table t.
		db = new DbUtil("org.h2.Driver", "jdbc:h2:mem:", "sa", "");
		db.doUpdate("create table t(id int, name varchar(20), price decimal(5,2), qty decimal(5), note varchar(9))");
		for (int i = 1; i <= 11; i++) {
			insert(i);
		}
		db.commit();
		// Auto-commit is switched on only after the seed rows are committed;
		// preparedWorkCommitsOrRollsBack relies on prepared work turning it off again.
		db.getCon().setAutoCommit(true);
	}

	@After
	public void close() {
		db.close();
	}

	/**
	 * Column values derive from id, e.g. id 3 gives name "n3", price 3.5 and qty 3, while note
	 * stays null.
	 */
	private void insert(int id) throws Exception {
		PreparedStatement ps = db.prepareSql("insert into t(id, name, price, qty) values(?, ?, ?, ?)");
		ps.setInt(1, id);
		ps.setString(2, "n" + id);
		ps.setDouble(3, id + 0.5);
		ps.setInt(4, id);
		ps.executeUpdate();
	}

	private int count(DbUtil d) throws Exception {
		return d.queryList("select id from t", Row.class).size();
	}

	@Test
	public void connectFromCode() throws Exception {
		assertEquals(11, count(db));
	}

	@Test(expected = ClassNotFoundException.class)
	public void unknownDriverClass() throws Exception {
		new DbUtil("no.such.Driver", "jdbc:h2:mem:", "sa", "");
	}

	@Test
	public void connectFromNamedBundle() throws Exception {
		Connection con = DbUtil.getConnection("testdb");
		assertTrue(con.isValid(1));
		con.close();
		DbUtil named = DbUtil.getInstance("testdb");
		assertTrue(named.doSelect("select 1").next());
		named.close();
	}

	@Test(expected = MissingResourceException.class)
	public void missingBundle() throws Exception {
		DbUtil.getConnection("nosuchbundle");
	}

	@Test
	public void connectFromDefaultBundle() throws Exception {
		DbUtil first = DbUtil.getInstance();
		first.doUpdate("create table cfg(id int)");
		first.close();
		Connection con = DbUtil.getConnection();
		// A table created through the default-bundle instance is expected to be visible and empty
		// through a second connection from the same bundle.
		assertFalse(DbUtil.getInstance(con).doSelect("select id from cfg").next());
		con.close();
	}

	@Test
	public void wrapConnection() throws Exception {
		assertEquals(11, count(DbUtil.getInstance(db.getCon())));
	}

	@Test
	public void doUpdateCountsRowsAndWaitsForCommit() throws Exception {
		assertEquals(1, db.doUpdate("delete from t where id = 11"));
		// The first delete runs under auto-commit; with false this one is expected to stay
		// uncommitted with auto-commit off, so rollback brings back the ten remaining rows.
		assertEquals(10, db.doUpdate("delete from t", false));
		assertFalse(db.getCon().getAutoCommit());
		db.rollback();
		assertEquals(10, count(db));
	}

	@Test
	public void doSelect() throws Exception {
		assertTrue(db.doSelect("select name from t").next());
	}

	@Test
	public void queryListMapsRowsOntoBeans() {
		// label and num both come from id, checking conversion to String and to int, while price
		// 1.50 must arrive as float 1.5.
		List<Row> rows = db.queryList("select id, name, price, qty, id as label, note, id as num, date '2026-12-18' as made from t order by id", Row.class);
		assertEquals(11, rows.size());
		Row r = rows.get(0);
		assertEquals(Integer.valueOf(1), r.id);
		assertEquals("n1", r.name);
		assertEquals(1.5f, r.price, 0);
		assertEquals(1, r.qty);
		assertEquals("1", r.label);
		// note is null for every row, and the bean keeps its default, so a null value is expected
		// not to be passed to the setter.
		assertEquals("unset", r.note);
		assertEquals(1, r.num);
		assertEquals(java.sql.Date.valueOf("2026-12-18"), r.made);
	}

	@Test
	public void queryListOnFailingSqlGivesNull() {
		// A failing query is expected to yield null instead of throwing.
		assertNull(db.queryList("select nothing from nowhere", Row.class));
	}

	@Test
	public void preparedWorkCommitsOrRollsBack() throws Exception {
		// insert(12) is expected to turn auto-commit off; row 12 is committed, row 13 is rolled
		// back and auto-commit returns, leaving 12 rows.
		insert(12);
		assertFalse(db.getCon().getAutoCommit());
		db.commit();
		insert(13);
		db.rollback();
		assertTrue(db.getCon().getAutoCommit());
		assertEquals(12, count(db));
	}

	@Test
	public void printRSPrintsTenRows() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			DbUtil.printRS(db.doSelect("select id, name from t order by id"));
		} finally {
			System.setOut(out);
		}
		String[] lines = buf.toString("UTF-8").split(System.lineSeparator());
		// Eleven rows are selected, but printRS is expected to print only ten lines.
		assertEquals(10, lines.length);
		assertEquals("ID=1【|】NAME=n1----2--lie", lines[0]);
	}

	@Test
	public void closeLeavesOrClosesConnection() throws Exception {
		DbUtil wrapped = DbUtil.getInstance(db.getCon());
		// close(false) is expected to close the statement yet keep the shared connection open,
		// which db.close() then closes.
		wrapped.close(false);
		assertTrue(wrapped.getStm().isClosed());
		assertFalse(db.getCon().isClosed());
		db.close();
		assertTrue(db.getCon().isClosed());
	}
}
