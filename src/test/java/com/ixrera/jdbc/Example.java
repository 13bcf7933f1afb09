/*
 * Creates an item table through the default-bundle DbUtil and inserts three rows by reusing one
 * prepared statement. After a commit it reads the rows back twice, first as Item beans and then
 * through printRS, before closing the connection.
 */
package com.ixrera.jdbc;

import java.sql.PreparedStatement;

/**
 * Example: DbUtil on the default bundle config. Run it with mvn -B -q test-compile exec:java
 */
public class Example {
	public static class Item {
		private Integer id;
		private String name;
		private float price;
		public void setId(Integer id) { this.id = id; }
		public void setName(String name) { this.name = name; }
		public void setPrice(float price) { this.price = price; }
		public String toString() { return "Item " + id + ": " + name + ", " + price; }
	}

	public static void main(String[] args) throws Exception {
		DbUtil db = DbUtil.getInstance();
		db.doUpdate("create table item(id int primary key, name varchar(20), price decimal(8,2))");
		PreparedStatement ps = db.prepareSql("insert into item values(?, ?, ?)");
		String[] names = {"pen", "book", "lamp"};
		for (int i = 0; i < names.length; i++) {
			ps.setInt(1, i + 1);
			ps.setString(2, names[i]);
			// Prices grow with the index: 2.5, 5.0 and 7.5 for ids 1 to 3.
			ps.setDouble(3, 2.5 * (i + 1));
			ps.executeUpdate();
		}
		db.commit();
		// The columns id, name and price of select * are mapped onto Item's matching setters.
		for (Item item : db.queryList("select * from item order by id", Item.class)) {
			System.out.println(item);
		}
		DbUtil.printRS(db.doSelect("select * from item order by id"));
		db.close();
	}
}
