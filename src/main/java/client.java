/*
 * Chat client that connects to the server on local port 2000 and shows a window for typing,
 * sending, acknowledging, disconnecting and the crash controls. A background thread reads the
 * socket, where each message ends with a 0xFF byte: '@' marks this client's own id, '$' the
 * highest id to list, and anything else is relayed text. Button clicks write requests back in the
 * same framing, and the id kept in me links the two sides.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class client extends Frame implements ActionListener,Runnable
{
	Thread t;
	Socket s=null;
	OutputStream out=null;
	InputStream in=null;
	Button send,discon,ack,crash,local,forced;
    TextField tf;
	TextArea ta;
	Label l1,l2;
    List cli;
    Frame fr;
    /**
     * Set to 1 by LOCAL or FORCED; while it is 1, CRASH only changes this window and sends
     * nothing.
     */
    int cra=0;
    /**
     * cc holds the selected rows of the user list at the last click; me is this client's id, set
     * from the server's '@' message and 0 until then.
     */
    int cc[];int me;
	public client()
    {
		try
		{
			s=new Socket("localhost",2000);
			out=s.getOutputStream();
			in=s.getInputStream();
		}
		catch(Exception e){System.out.println(e);}
		fr=new Frame("CLIENT");
        fr.setSize(300,200);
		fr.setLayout(new FlowLayout());
    	l1=new Label("Enter msg");
    	l2=new Label("Users");
    	send=new Button("send");
		discon=new Button("discon");
        ack=new Button("ack");
        crash=new Button("CRASH");
		local=new Button("LOCAL");
		forced=new Button("FORCED");
		tf=new TextField(20);
        ta=new TextArea(4,30);
        fr.add(l1);
		fr.add(tf);
		fr.add(send);
		fr.add(ack);
		fr.add(ta);
    	fr.add(discon);
		fr.add(crash);
		fr.add(local);
		fr.add(forced);
		fr.add(l2);
		cli=new List(10,true);
		repaint();
		send.addActionListener(this);
		discon.addActionListener(this);
        ack.addActionListener(this);
        crash.addActionListener(this);
		local.addActionListener(this);
		forced.addActionListener(this);
        fr.setVisible(true);
		fr.setSize(300,400);
        t=new Thread(this,"alpha");
        t.start();
    }
    public void run()
    {
		try
		{
            int val=0,val2=0;
			String data="";
			// Bytes are read one at a time and cast to byte, so the 0xFF that ends each message
			// becomes -1 and stops the loop.
			byte b=(byte)in.read();
			while(b!=-1)
			{
				// The markers are dropped from the text and only set flags, so '@4' leaves data as
				// 4 and '$3' leaves 3.
				if((char)b=='$')
					val=1;
				else if((char)b=='@')
					val2=1;
		    	else
					data+=(char)b;
	    		b=(byte)in.read();
		    }
			if(val2==1)
				me=Integer.parseInt(data);
			if(val==1)
			{
				// Rebuilds the list as 1 to the highest id, marking this client's own row; with
				// me=2 and '$3' the rows are 1, 2 *, 3.
				int i=1;
			   	cli.removeAll();
	   			while(i<=Integer.parseInt(data))
	   			{
	   				if(i==me)
	   				{
	   					cli.add(Integer.toString(i)+" * ");
	   				}
	   				else
	   					cli.add(Integer.toString(i));
	   				i++;
		    	}
				fr.add(cli);
				fr.validate();
			}
			else
			{
				if(data.equals("dis"))
				{
					fr.setVisible(false);
					System.exit(0);
				}
				else if(val2!=1)
				{
					// Relayed text starts with the sender id and a colon, so dropping two
					// characters turns 3:CRASH into CRASH; any other text is shown whole.
					String text=data.substring(2,data.length());
                    if(text.equals("CRASH"))
                        crsh();
                    else
					ta.appendText(data+"\n");
				}
			}
			val=0;
            while(true)
			{
				data="";
				b=(byte)in.read();
                val=0;
		    	val2=0;
			   	while(b!=-1)
			   	{
					if((char)b=='$')
			   			val=1;
                    else if((char)b=='@')
                    	val2=1;
			   		else
						data+=(char)b;
		    		b=(byte)in.read();
			    }
    			if(val2==1)
		    		me=Integer.parseInt(data);
	    		if(val==1)
				{
				   	int i=1;
		   			cli.removeAll();
    				while(i<=Integer.parseInt(data))
			    	{
                        if(i==me)
						{
                            cli.add(Integer.toString(i)+" * ");
						}
						else
							cli.add(Integer.toString(i));
						i++;
		    		}
					fr.add(cli);
					fr.validate();
				}
				else
				{
					if(data.equals("dis"))
					{
						fr.setVisible(false);
						System.exit(0);
					}
					else if(val2!=1)
					{
                        String text=data.substring(2,data.length());
                        if(text.equals("CRASH"))
                        	crsh();
                    	else
						ta.appendText(data+"\n");
					}
				}
            }
        }
        catch(Exception e)
        {
			System.out.println(e);
        }
	}
    public void actionPerformed(ActionEvent ae)
    {
		String data="";
		String s1=ae.getActionCommand();
		// Row index 0 is id 1, since run lists ids from 1 in order; so selected rows 0 and 2 give
		// recipients 1 and 3.
		cc=cli.getSelectedIndexes();
		if(s1.equals("send"))
		{
			System.out.println(t.getName());
            // The request is the text, '@', then one digit per recipient, so hi to 1 and 3 is
            // hi@13.
            data=tf.getText()+"@";
			for(int i=0;i<cc.length;i++)
				data+=Integer.toString(cc[i]+1);
			System.out.println(data);
			try
			{
				out.write(data.getBytes());
				out.write(-1);	
			}
			catch(Exception e){System.out.println(e);}
		}
        if(s1.equals("discon"))
        {
			data="dis";
			try
			{
				out.write(data.getBytes());
				out.write(-1);
			}
			catch(Exception e){System.out.println(e);}
			fr.setVisible(false);
			System.exit(0);
        }
    	if(s1.equals("ack"))
        {
    		// An acknowledgement is a lone '#'; the server counts it only if this client was a
    		// recipient of the latest message.
    		data="#";
			try
			{
				out.write(data.getBytes());	
				out.write(-1);		
			}
			catch(Exception e){System.out.println(e);}
			System.out.println(data);
        }
        if(s1.equals("CRASH"))
        {
			try
			{
				Thread.sleep(2000);
				tf.setEditable(false);
	    		tf.setText("");
		    	ta.setText("");
		    	ta.setText("System is crashed\nSystem is crashed\nSystem is crashed");
			    fr.setBackground(Color.red);
				if(cra==0) 
                {
                    try
            		{
                        // Sends CRASH to the next id, so client 2 sends CRASH@3 and client 3
                        // receives 2:CRASH, which calls crsh there.
                        data="CRASH@"+Integer.toString(me+1);
                        out.write(data.getBytes());
                        out.write(-1);
                    }
                    catch(Exception e)
            		{
            			System.out.println(e);
            		}
                }
			}
            catch(Exception e)
	    	{
		    	
            }
        }
        if(s1.equals("LOCAL"))
        {
			System.out.println(me);
			cra=1;
			tf.setEditable(true);
			fr.setBackground(Color.white);
			// Shows every stored message addressed to this id as sender:message lines; FORCED
			// below shows only the last row read.
			ta.setText(new db().local1(me));
        }
        if(s1.equals("FORCED"))
        {
			System.out.println(me);
			cra=1;
			tf.setEditable(true);
			fr.setBackground(Color.white);
			ta.setText(new db().forced1(me));
        }
    }
    public void crsh()
	{
		try
		{
			tf.setEditable(false);
			tf.setText("");
			ta.setText("");
			ta.setText("System is crashed\nSystem is crashed\nSystem is crashed");
			fr.setBackground(Color.red);
		}
		catch(Exception ex)
		{
			System.out.println(ex);
		}
	}
	public static void main(String args[])
	{
		new client();
	}
}
