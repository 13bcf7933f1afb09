/*
 * Wraps one JDBC connection, a shared plain Statement and the latest PreparedStatement so that
 * callers can run SQL strings, control transactions and map query rows onto objects through their
 * setters. The getInstance methods open a connection from a resource bundle or take a given one,
 * then create the statement. The public constructor connects with explicit settings instead.
 * doUpdate, doSelect and queryList all run on the same stm, so each new query closes the ResultSet
 * of the one before, as JDBC statements do. close releases the statements and optionally the
 * connection.
 */
package com.ixrera.jdbc;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * 
 * <p>Title: Jdbc Util</p>
 *
 */
public class DbUtil {
	private DbUtil(){}
	
	/**
	 * getConnection() reads the bundle with this base name; only when it is null or empty is it
	 * replaced by the log4j bundle's jdbc.file.path value, which is then kept for later calls.
	 */
	private static String DEFAULT_FILE ="config";
	/**
	 * 自带驱动、路径、账号、密码连接
	 * @param driverClass
	 * @param url
	 * @param user
	 * @param pwd
	 */
	public DbUtil(String driverClass,String url,String user,String pwd) throws Exception{
		// Passing true also creates stm, so the instance can run queries at once.
		DataBaseConnection(driverClass, url, user, pwd ,true);
	}
	
	public static Connection getConnection() throws Exception{
		if(DEFAULT_FILE==null||"".equals(DEFAULT_FILE)){
			ResourceBundle rb = ResourceBundle.getBundle("log4j");		
			DEFAULT_FILE = rb.getString("jdbc.file.path");
		}
		return getConnection(DEFAULT_FILE); 
	}

	/**
	 * properties 资源文件连接数据库
	 * @param properties
	 * @return
	 */
	public static Connection getConnection(String properties) throws Exception{
		// This instance only reaches the private connector; with false no statement is made, so
		// the caller owns the returned Connection.
		DbUtil db = new DbUtil();
		ResourceBundle rb = ResourceBundle.getBundle(properties);
		String driverClass = rb.getString("jdbc.driverClassName");
		String url = rb.getString("jdbc.url");
		String user = rb.getString("jdbc.username");
		String pwd = rb.getString("jdbc.password");
		return db.DataBaseConnection(driverClass, url, user, pwd ,false);
	}
	
	public static DbUtil getInstance(String properties) throws Exception{
		Connection con = getConnection(properties);
		return getInstance(con);
	}
	
	/**
	 * close() or close(true) on the result also closes this given connection.
	 */
	public static DbUtil getInstance(Connection con) throws SQLException{
		DbUtil db = new DbUtil();
		db.setCon(con);
		db.setStm(con.createStatement());
		return db;
	}
	
	public static DbUtil getInstance() throws Exception{
		Connection con = getConnection();
		return getInstance(con);
	}
	
	/**
	 * 修改
	 * @param sql
	 * @return
	 * @throws SQLException
	 */
	public int doUpdate(String sql) throws SQLException{
		return doUpdate(sql ,true);
	}
	
	/**
	 * With f false, auto-commit is switched off before executing, leaving the change pending until
	 * commit or rollback; with true the current mode is left as it is.
	 */
	public int doUpdate(String sql ,boolean f) throws SQLException{
	   if(!f){
		   con.setAutoCommit(f);
		}
	    return stm.executeUpdate(sql);
	}
  /**
   * 查询
   * @param sql
   * @return ResultSet
   * @throws SQLException
   */
  public ResultSet doSelect(String sql) throws SQLException{
	  return  stm.executeQuery(sql);
  }
	/**
	 * Builds one T per row through its no-arg constructor; SQL or instantiation errors are printed
	 * and null is returned, and the ResultSet is not closed here.
	 */
	public <T> List<T> queryList(String sql,Class<T> clz){
		List<T> listObj = new ArrayList<T>();
		try {
			ResultSet rs = this.doSelect(sql);
			ResultSetMetaData rsmd = rs.getMetaData();
			int count = rsmd.getColumnCount();
			List<String> fieldList = new ArrayList<String>();
			List<String> methodList = new ArrayList<String>();
			Method[] me = clz.getMethods();
			for (Method m:me) {
				for (int p=0;p<count;p++) {
					// A column matches when "set" plus its label equals a public method name,
					// ignoring case; USER_NAME matches setUser_name but not setUserName, and
					// overloads add the same column more than once.
					if (m.getName().equalsIgnoreCase("set"+rsmd.getColumnLabel(p+1))) {
						fieldList.add(rsmd.getColumnLabel(p+1));
						methodList.add(m.getName());
					}
				}
			}
			while(rs.next()){
				T temp = clz.newInstance();
				for(int p=0; p<fieldList.size();p++){
					Method method;
					Object rsobj = rs.getObject(fieldList.get(p));
					// Null values are skipped, so those properties keep the defaults set by the
					// constructor.
					if(rsobj!=null){
						try {
							// The first try takes a setter that accepts the value as it is: of its
							// own class, a superclass such as java.util.Date, or a primitive.
							method = null;
							for (Method m:me) {
								try {
									// Overloads whose parameter type rejects the value throw
									// IllegalArgumentException and the next one is tried; a setter
									// that throws sends control to the fallback below.
									if (method==null && m.getName().equals(methodList.get(p)) && m.getParameterTypes().length==1) {
										m.invoke(temp,rsobj);
										method = m;
									}
								} catch (IllegalArgumentException e2) {
								}
							}
							if(method==null) throw new NoSuchMethodException(methodList.get(p));
						} catch (Exception e) {
							try {
								// Fallback: a BigDecimal whose text has a point goes to a float
								// setter, otherwise to an int one; 12.50 gives 12.5f and 12 gives
								// 12. Other types go to a String setter as trimmed text.
								if(rsobj.getClass()==BigDecimal.class){
									BigDecimal bd=(BigDecimal)rsobj;
									if(bd.toString().indexOf(".")>-1){
										method = clz.getMethod(methodList.get(p), float.class);
										method.invoke(temp,bd.floatValue());
									}else{
										method = clz.getMethod(methodList.get(p), int.class);
										method.invoke(temp,bd.intValue());
									}
								}else{
									method = clz.getMethod(methodList.get(p), String.class);
									method.invoke(temp,rsobj.toString().trim());
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							
						}
					}
				}
				listObj.add(temp);
			}
		return listObj;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
  /**
   * 关闭连接
   * @param b
   */
  public void close(boolean b){
	  try {
		if(stm!=null)
		  stm.close();
		if(pstm!=null)
		  pstm.close();
		// The connection is closed only when b is true, so a caller can keep a shared connection
		// open.
		if(b)
		if(con!=null)
			con.close();
	} catch (Exception e) {
		e.printStackTrace();
	}
  }
  
  public void close(){
	  close(true);
  }
  
  public PreparedStatement prepareSql(String sql) throws SQLException{
	  // Auto-commit is turned off and pstm is replaced, so only the latest prepared statement is
	  // closed by close.
	  con.setAutoCommit(false);
	  pstm = con.prepareStatement(sql);
	  return pstm;
  }
  /**
   * 确认执行语句
   * @throws SQLException 
   */
  public void commit() throws SQLException{ 
	  con.commit();
  }
  
  /**
   * 忽略执行
   * @throws SQLException 
   */
  public void rollback() throws SQLException{
	  con.rollback();
	  // Rollback restores auto-commit, while commit leaves it off.
	  con.setAutoCommit(true);
  }
  
  public Connection getCon() {
		return con;
	}
	public void setCon(Connection con) {
		this.con = con;
	}
	
	public Statement getStm() {
		return stm;
	}
	public void setStm(Statement stm) {
		this.stm = stm;
	}
	
	/**
	 * 连接通用方法
	 * 
	 * @param driverClass 驱动
	 * @param url 路径
	 * @param user 用户
	 * @param pwd 密码
	 * @param f 是否创建状态对象
	 * @return
	 * @throws Exception
	 */
	private Connection DataBaseConnection(String driverClass,String url,String user,String pwd ,boolean f) throws Exception{
		Class.forName(driverClass);
		con = DriverManager.getConnection(url, user, pwd);  
		if(f){
			stm = con.createStatement();
		}
		return con;
	}
	
	/**
	 * 打印ResultSet结果集
	 * @param rs
	 */
	public static void printRS(ResultSet rs){
		// Prints at most 10 rows, with columns separated by 【|】 and nulls shown as empty text; i-1
		// after the loop equals the column count.
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			int colCount = rsmd.getColumnCount();
			int i;
			int n = 0;
			while (rs.next()) {
			    for (i = 1; i <= colCount; i++)
			    {
			      if (i > 1) System.out.print("【|】");
			      String name = rsmd.getColumnName(i);
			      String value = rs.getString(i);
			      value=(value==null?"":value);
			      System.out.print(name+"="+value.trim());
			    }
			    System.out.println("----"+(i-1)+"--lie");
			    
			    n++;
			    if(n==10){
			    	break;
			    }
			  }
			} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	
  /**
   * State shared by every instance method; con and stm must be set before doUpdate, doSelect or
   * queryList.
   */
  private Connection con;
  private Statement stm;
  private PreparedStatement pstm;
}
