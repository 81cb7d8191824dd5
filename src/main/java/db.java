/*
 * Reads and writes two database tables through one JDBC connection opened in the constructor. Each
 * query method catches its own exceptions and returns its default, and local1, forced1 and
 * send_message close the connection, so each instance serves one of those calls.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

class db{
Connection connection;
Statement stmt;
ResultSet rs;
public db()
{
    try
	{
    	Class.forName("com.mysql.jdbc.Driver").newInstance();

    	connection = DriverManager.getConnection("jdbc:mysql://localhost/test","","YOUR_DB_PASSWORD");
    	stmt = connection.createStatement();
	}
	catch(Exception e)
	{
	}
}
public int connect()
{
	int k=0;
	try
	{
		rs=stmt.executeQuery("select val from client_name");
		while(rs.next())
		{
			k=Integer.parseInt(rs.getString(1));
			System.out.println(k);
		}
		
		// Returns the value on the last row read and stores one more: rows 1, 2, 3 give 3 and add
		// 4, no rows give 0 and add 1.
		stmt.executeUpdate("insert into client_name values("+(k+1)+")");
	}
	catch(Exception e)
	{
	}
	return k;
}
public String local1(int num)
{
    String a="";
    try
    {
		rs=stmt.executeQuery("select send,message from client_msg where get="+num);
		while(rs.next())
		{
			a+=rs.getString(1)+":"+rs.getString(2)+"\n";
		}
		connection.close();
    }
    catch(Exception e)
    {  
    }
	return a;
}
public String forced1(int num)
{
    String a="";
    try
    {
		rs=stmt.executeQuery("select send,message from client_msg where get="+num);
		while(rs.next())
		{
			// Each row overwrites a, so only the last row read is returned.
			a=rs.getString(1)+":"+rs.getString(2)+"\n";
		}
		connection.close();
    }
    catch(Exception e)
    {
		
    }
	return a;
}
public void send_message(int from,int to,String msg)
{
    try
    {
    	System.out.println(msg);
		// Fills the row's three columns in table order with from, to and msg.
		PreparedStatement ps=connection.prepareStatement("insert into client_msg values(?,?,?)");
		ps.setInt(1,from);
		ps.setInt(2,to);
		ps.setString(3,msg);
		ps.executeUpdate();
		connection.close();
    }
    catch(Exception e)
    {
		System.out.println("excet");
    } 
}
public static void main(String args[])
{
	System.out.println();
	new db();
}
}
