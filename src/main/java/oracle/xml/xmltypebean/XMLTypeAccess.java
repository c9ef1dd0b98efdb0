package oracle.xml.xmltypebean;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

import oracle.jdbc.driver.OraclePreparedStatement;
import oracle.jdbc.driver.OracleResultSet;
import oracle.xdb.XMLType;
import oracle.xml.transviewer.DBAccess;

/**
 * Builds and runs SQL for tables that hold one XML document per name. Each table has a CHAR
 * FILENAME column followed by an XMLType FILEDATA column. Table and file names are upper-cased
 * before use, so lookups match however the caller spelled them.
 */
public class XMLTypeAccess extends DBAccess
{

/** 
 * This method creates XMLType table. 
 * There are two columns created. One of type CHAR named FILENAME
 * and one of type xmltype named FILEDATA.
 * 
 * @param conn This is a valid Java SQL database connection.
 * @param tableName  Name of table to be created.
 * 
 * @return boolean Returns true if table created, else false.
 * 
 * @exception  Exception 
 */  
public boolean createXMLTypeTable(Connection conn,String tableName) 
                                   throws Exception 
{
  // Upper-casing has to come before quoting. Quoted identifiers keep their case in Oracle, and the
  // other methods look the table up by its upper-case name.
  tableName = tableName.toUpperCase();
  
  StringBuffer command = new StringBuffer();
  
  command.append("CREATE TABLE ");
  command.append(quoteIdentifier(tableName));
  command.append(" (");
  command.append("FILENAME");
  command.append(" CHAR( ");
  // Inserted names are cut to nameSize characters, so they always fit this column.
  command.append(nameSize);
  command.append(" )");
  // With UNIQUE, a second insert under the same file name fails.
  command.append(" UNIQUE");
  command.append(", ");
  
  command.append("FILEDATA");
  command.append(" sys.XMLType");
  command.append(") ");
  
  
  Statement stmt = null;
  try{

     stmt= conn.createStatement();
     String strcmd = new String(command);
     stmt.execute(strcmd);
     stmt.close();
  } 

  catch(SQLException e){
     // Any SQL failure, including a table that already exists, is reported as false rather than
     // thrown.
     return false;
  }
  finally{
     if (stmt != null) stmt.close();
  }

  return true ;
}


/**
 * Doubles single quotes so the value can sit inside an SQL string literal.
 */
private static String quoteLiteral(String value)
{
  if (value == null)
    return null;
  // For example, O'NEIL becomes O''NEIL, which reads back as the original inside quotes.
  return value.replace("'", "''");
}


/**
 * Returns XML data based on table name and file name.
 * 
 * @param conn This is a valid Java SQL database connection.
 * @param tableName  Name of table to be searched.
 * @param fileName File name to be searched.
 * 
 * @return String XML data if it exists, else null.
 * 
 * @exception SQLException 
 */
public String getXMLTypeData(Connection conn,String tableName,String 
                              fileName)throws SQLException
 {   OraclePreparedStatement op = null;
     OracleResultSet         rs;
     String xmltext;
     xmltext="";
     String tname = tableName.toUpperCase();  
     // insertXMLTypeData stores names upper-cased, trimmed and cut to nameSize, so the search value
     // takes the same form.
     String fname = storedName(fileName);

     StringBuffer command = new StringBuffer();
     command.append("SELECT e.FILEDATA.getStringVal()");
     command.append(" FROM ");
     command.append(quoteIdentifier(tname));
     command.append(" e");
     command.append(" WHERE ");
     command.append("FILENAME");
     command.append("=");
     command.append("'");
     command.append(quoteLiteral(fname));
     command.append("'");

     String strcmd = new String(command);
     try {

        op=(OraclePreparedStatement)conn.prepareStatement(strcmd);

          rs=(OracleResultSet)op.executeQuery();
          rs.next();
          xmltext=rs.getString(1);
          op.close(); 
          rs.close();
     }
     catch (SQLException e){
          e.printStackTrace();
          return null;
     }
     finally {
          if (op != null) op.close();
     }
     return xmltext;
}  


/** 
 * This method returns all table names in the database with
 * the tablename prefix specified and of the form specified
 * in createXMLTypeTable().  
 * 
 * @param conn This is a valid Java SQL database connection.
 * @param tableName  Table name prefix
 * 
 * @return String String of table names.
 * 
 * @exception  Exception 
 */ 
public String [] getXMLTypeTableNames(Connection conn,String tableName) 
                                                       throws Exception 
{
  Statement stmt = null;

  Vector names = new Vector(10);

  String [] tablenames;

  // Search on tablename prefix 
  String tname = tableName.toUpperCase(); 


  int i = 0;

  try{

    stmt = conn.createStatement();

          ResultSet rset = stmt.executeQuery("SELECT TABLE_NAME FROM USER_TABLES");

          String tablename;

          // Need to loop though headings and check if table has form
          // specified in createXMLTypeTable()
          while (rset.next()){

            tablename = rset.getString(1);

            // Keeps names that start with the prefix; an empty prefix keeps every table. Each
            // candidate costs one more query in isXMLTypeTable.
            if (tablename.indexOf(tname)==0) {
              if (isXMLTypeTable(conn,tablename)) {
                names.addElement(tablename);
              }
            }

          }

      // The array keeps the order in which USER_TABLES returned the matches.
      tablenames = new String[names.size()];
      Enumeration e = names.elements();
      while (e.hasMoreElements())
        tablenames[i++] = (String) e.nextElement();

      rset.close();
      stmt.close();

    } 

    catch(SQLException e)
      {
            throw e;
      }

 return tablenames ; 
}


/** 
 * This method returns XML Text for the file name selected
 * provided the xpath selected is supported by the file.
 * 
 * @param conn This is a valid Java SQL database connection.
 * @param tableName  Table name prefix
 * @param path  xpath location path. For e.g. /person[@id='1001']
 *              this path will restrict the XML data output making
 *              almost as good as to having a substructure of the
 *              original document.
 * 
 * @return String XML Text String
 * 
 * @exception SQLException 
 */ 
public String getXMLTypeXPathTextData(Connection conn,String tableName,
                                    String fileName, String path) 
throws SQLException
 {   OraclePreparedStatement op = null;
     OracleResultSet         rs;
     String xmltext;
     xmltext="";
     String tname = tableName.toUpperCase();
     String fname = storedName(fileName);

     StringBuffer command = new StringBuffer();
     command.append("SELECT e.FILEDATA.extract");
     command.append("(");
     command.append("'");
     // The path goes into a string literal, so its quotes are doubled: /person[@id='1001'] is sent
     // as '/person[@id=''1001'']'.
     command.append(quoteLiteral(path));
     command.append("'");
     command.append(")");
     command.append(".getStringVal()");
     command.append(" FROM ");
     command.append(quoteIdentifier(tname));
     command.append(" e");
     command.append(" WHERE ");
     command.append("FILENAME");
     command.append("=");
     command.append("'");
     command.append(quoteLiteral(fname));
     command.append("'");

     String strcmd = new String(command);

     try {

        op=(OraclePreparedStatement)conn.prepareStatement(strcmd);

          rs=(OracleResultSet)op.executeQuery();
          rs.next();
          xmltext=rs.getString(1);
          op.close();
          rs.close();
     }
     catch (SQLException e){
          e.printStackTrace();
          return null;
     }
     finally {
          if (op != null) op.close();
     }
     return xmltext;
}
/** 
 * This method inserts XML Text into XMLType table.   
 * 
 * @param conn This is a valid Java SQL database connection.
 * @param tableName  Table name to insert xml data
 * @param fileName File name to associate xml data.
 * @param xmltext XML String containing xml data
 *                to be inserted into table.
 * 
 * @return boolean true if inserted, false if not.
 * 
 * @exception SQLException 
 * @exception NoClassDefFoundError Thrown if the XMLType
 *            classes are unavailable.
 * 
 */
public boolean insertXMLTypeData(Connection conn,String tableName, 
               String fileName,String xmltext)throws SQLException, 
                                               IOException,NoClassDefFoundError {  
              
  OraclePreparedStatement op = null;

  String tname = tableName.toUpperCase();
  // Trimmed and upper-cased here, so lookups must use the same form to find the row.
  String fname = fileName.toUpperCase().trim();


  StringBuffer command = new StringBuffer();
  command.append("insert into ");
  command.append(quoteIdentifier(tname));
  // Values are positional: the first placeholder fills FILENAME and the second fills FILEDATA,
  // matching the column order of createXMLTypeTable.
  command.append(" values(?, ?)");

  String strcmd = new String(command);

  // Cuts the name to the column width. If nameSize were 10, a 14-character name would keep its
  // first 10 characters. Names that share those first characters then collide on the UNIQUE
  // constraint.
  if (fname.length() > nameSize){
     fname = fname.substring(0,nameSize);
  }

  try {

    op=(OraclePreparedStatement)conn.prepareStatement(strcmd);
    op.setString(1,fname);

    op.setObject(2, XMLType.createXML(conn, xmltext));

    op.execute();
    op.close();
    // Commits only after a successful insert; earlier failures return false before this point.
    conn.commit();

  }

  catch (SQLException e){
    e.printStackTrace();
    return false;
   }
  finally {
    if (op != null) op.close();
  }

   return true;

}


/** 
 * This method checks if table specified is XMLType table of the
 * type specified in createXMLTypeTable().  
 * 
 * @param conn This is a valid Java SQL database connection.
 * @param tableName  Table name to check
 * 
 * @return boolean true if table OK, false if not.
 * 
 * @exception  Exception 
 */
public boolean isXMLTypeTable(Connection conn,String tableName) throws Exception
{
  Statement stmt = null;
            
  String column = "";
  String datatype = "";

  String column2 = "";
  String datatype2 = "";

  String tname = tableName.toUpperCase();

  try{
      stmt= conn.createStatement();

    StringBuffer command = new StringBuffer();
    command.append("SELECT COLUMN_NAME,DATA_TYPE FROM");
    command.append(" ");
    command.append("USER_TAB_COLUMNS WHERE TABLE_NAME=");
    command.append("'");
    // Matches the stored upper-case table name exactly.
    command.append(quoteLiteral(tname));
    command.append("'");
    command.append(" ORDER BY COLUMN_ID");

    String strcmd = new String(command);

    ResultSet rs = stmt.executeQuery(strcmd);

    // Only the first two columns returned are examined. A table with fewer than two columns is
    // rejected, and any further columns are ignored.
    if (rs.next()){
        column=rs.getString(1);
        datatype = rs.getString(2);

        if (rs.next()) {
          column2=rs.getString(1);
          datatype2 = rs.getString(2);
        }
        else{
          rs.close();
          stmt.close();
          return false;
        }
    }
    else {
        rs.close();
        stmt.close();
        return false;
    }

    rs.close();
    stmt.close();

  }
  catch(SQLException e){
    throw e;
  }

  // match column heads
  if (!column.equals("FILENAME"))
    return false;
  // match column data type
  if (!datatype.equals("CHAR"))
    return false;
  // match column heads
  if (!column2.equals("FILEDATA"))
    return false;
  // match column data type
  if (!datatype2.equals("XMLTYPE"))
    return false;

   // table OK, return true
  return true;
}


/** 
 * This method replaces  XML Text in XMLType table with
 * new XML Data. Method first deletes the existing data
 * for the file name and then inserts new data.   
 * 
 * @param conn This is a valid Java SQL database connection.
 * @param tableName  Table name of XMLType table.
 * @param fileName file name to replace
 * @param xmltext XML data to replace existing data.
 * 
 * @return boolean true if replaced, false if not.
 * 
 * @exception Exception. 
 * 
 */
public boolean replaceXMLTypeData(Connection conn,String tableName, String fileName, String xmltext)throws Exception, NoClassDefFoundError
{
    // The delete runs first because FILENAME is UNIQUE, and the insert would otherwise fail for an
    // existing name. The delete's result is not checked, so the return value reflects only the
    // insert.
    deleteXMLName(conn,tableName,fileName);
    return (insertXMLTypeData(conn,tableName,fileName,xmltext));
}


}
