/*
 * Relay server on port 2000 that gives each client an id from 1 to 9 and passes messages between
 * them through a queue. One run method serves three kinds of thread told apart by name: alpha
 * accepts connections and announces ids, datasen forwards the front queued entry after a three
 * second wait, and a thread named by a client id reads that client. Reader threads turn a request
 * into one queue entry per recipient and also log it with db; the alert window warns when the
 * queue fills, and again when every slot holds the same entry.
 */
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class server4 extends Frame implements Runnable
{
    String msg="";
    /**
     * user is the sender of the latest message, nsen how many recipients it had, and sack how many
     * of their acknowledgements have arrived.
     */
    int user;int nsen,totalp,i,k,kk;int sack;
    Thread t,datasend;
    Thread t1[]=new Thread[10];
    public ServerSocket ss=null;
    public Socket s[] = new Socket[10];
    OutputStream out[] =new OutputStream[10];
    InputStream in[]=new InputStream[10];
    /**
     * sen[1..nsen] holds the recipient ids of the latest message; slot 0 is unused.
     */
    int cport[]=new int[10];int sen[];
    List ser;List que;Label l1,l2;
    Frame fr=new Frame("SERVER");
    queue q;
    alert alert1=new alert();
    public server4()
    {
       	totalp=0;
	q=new queue();	
	sen=new int[10];
	
        t=new Thread(this,"alpha");
    	datasend=new Thread(this,"datasen");
        t.start();
        sack=0;
        ser=new List(10,true);
        ser.setBounds(20,100,80,100);
    	que=new List(10,true);
        que.setBounds(250,100,80,100);
        l1=new Label("Inside The Queue --->");
        l1.setBounds(100,100,140,40);
        l2=new Label("Possibility of intruder");
        fr.setSize(350,250);
        fr.setLayout(null);
        fr.setVisible(true);
        fr.add(ser);
        fr.add(l1);
        fr.add(que);
        datasend.start();
	     
    }

    public void run()
    {
        if(Thread.currentThread().getName().equals("alpha"))
        {
            try
            {
                i=1;
                ss = new ServerSocket(2000);
                while(true)
                {
                	System.out.println("Waiting for connection.....");
                    Socket cs = ss.accept();
                    // Ids are array indexes, so only 1 to 9 exist; once i reaches 10 every later
                    // connection is closed and ids are never reused.
                    if(i>=s.length)
                    {
                        cs.close();
                        continue;
                    }
                    s[i] = cs;
                    out[i]=s[i].getOutputStream();
					in[i]=s[i].getInputStream();
                    t1[i]=new Thread(this,Integer.toString(i));
                    t1[i].start();
                   	System.out.println();
                    System.out.println("Connected with client");
				ser.add(Integer.toString(i));
                   	synchronized(this){
                   	try
		           	{
		            	// The new client first gets its own id as @i, then every connected client
		            	// gets $i so it lists ids 1 to i.
		            	msg="@"+Integer.toString(i);
				    	out[i].write(msg.getBytes());
					out[i].write(-1);
				    	msg="$"+Integer.toString(i);
				    	int x=1;
				    	while(x<=i)
			    		{
				    		if(out[x]!=null)//ids that left are skipped
				    		{
				    		out[x].write(msg.getBytes());
				    		out[x].write(-1);
				    		}
				    		x++;
				    	}
        		    	}
	                    catch(Exception e){System.out.println(e);}
                   	}
                    i++;
                }
            }
            catch(Exception e)
            {
            	System.out.println(e);
	    	}
        }
        else if(Thread.currentThread().getName().equals("datasen"))
        {
        	try
		    	{
		            while(true)
		            {
		            	if(q.size()!=0)
		           		{
		           			Thread.sleep(3000);
		           			System.out.println("asdfound");
				    		// The front entry looks like 3:hello*5; the part after the last '*' is
				    		// the destination and 3:hello is what the client gets.
				    		String b=q.a[q.front];
		            		System.out.println(b);
	 						int star=b.lastIndexOf('*');
	 						System.out.println(star);
	 						String cc=b.substring(star+1);
	 						System.out.println(cc);
	 						int dest=Integer.parseInt(cc);
	 						// Entries for ids that are out of range or have disconnected are
	 						// dropped, but still removed from the queue.
	 						if(dest>=1&&dest<out.length&&out[dest]!=null)
	 						{
	 							out[dest].write(b.substring(0,star).getBytes());
				    			out[dest].write(-1);
	 						}
				    		q.qdelete();
				    		dispqueue();
					    }
				 	}
			    }
        			 catch(Exception e)
		    	 {
		    	 	System.out.println(e);
		    	 }	
        }
	else
        {
            // This thread's name is the client id given by the accept loop.
            int me=Integer.parseInt(Thread.currentThread().getName());
            String data;
            try
            {
				int temp=0,cnt=1;
               	while(true)
               	{
					int r=in[me].read();
					byte b1=(byte)r;
					data=(r==-1)?"dis":"";//end of stream: the client is gone, as after dis
					// The shared fields below hold one message at a time, so its reading and
					// handling hold the lock.
					synchronized(this){
					// A '#' from a recipient of the last message is counted. When the count
					// reaches the number of recipients, the last sender is told.
					if((char)b1=='#')
                	{
						System.out.println("entered");
                        for(int i=1;i<=nsen;i++)
                            if(sen[i]==me)
                                sack++;
		            // With two recipients, the second counted '#' sends the notice and clears
		            // sack.
		            if(nsen!=0&&sack==nsen)
                    {
                        sack=0;
                        out[user].write("Acknowlegement received".getBytes());
                        out[user].write(-1);
                    }
                    in[me].read();//the 0xFF that ends the ack
                    continue;
                }
	                    // text before '@' is the message, each char after it is a recipient id
	                    while(b1!=-1)
                	    {
                      	 	if((char)b1!='@'&&temp!=1)
		               	   	{
                                data+=(char)b1;
			            	}
                       		else
		                	{
                          	   	if(temp==1)
                          		{
					                user=me;//user id
                            		// Each recipient is one character read as a decimal digit; ids
                            		// not connected are skipped, so hi@13 with only 1 connected
                            		// gives sen[1]=1.
                            		int rid=Character.digit((char)b1,10);
                            		if(cnt<sen.length&&rid>=1&&rid<out.length&&out[rid]!=null)
                            		{
					                	sen[cnt]=rid;
   					         			System.out.print("sen value "+sen[cnt]);
                           	     		cnt++;
                            		}
                           	     	temp=1;
		                    	}
                          		else
		                       	{
                            		temp=1;
		                       	}
		                	}
                    		b1=(byte)in[me].read();
                		}
                		// cnt starts at 1 and ends one past the last kept recipient, so this
                		// leaves the recipient count; any message, even dis, resets the
                		// acknowledgement count.
                		cnt--;
                		nsen=cnt;sack=0;
				        int m=1;
		         	    // One queue entry per recipient, sender id first: client 3 sending hi to 5
		         	    // queues 3:hi*5.
		         	    msg=Integer.toString(me)+":"+data;
				    	while(m<=cnt)
				    	{
                        	try
                        	{
                            	new db().send_message(me,sen[m],data);
                            	System.out.println("the bravo msg is "+msg+"*"+sen[m]);
                            	// A full queue returns -1 without storing the entry; the first
                            	// warning is shown and callintrud checks whether every slot holds
                            	// the same entry.
                            	if(q.qinsert(msg+"*"+sen[m])==-1)
                            	{ 
                                	alert1.disp1();
                                	callintrud();
                                	repaint();
                            	}
			    		    	dispqueue();//used for display in queue list
			    		    	totalp++;
					            System.out.println("found");
                        	}
                        	catch(Exception e)
                        	{
				        		System.out.println(e);System.out.print("here");
                        	}
				        	m++;
			        	}
                		// dis comes from the discon button or from end of stream, and ends this
                		// reader after removing the client from the list.
                		if(data.equals("dis"))
                    	{
                    		out[me]=null;
                    		s[me].close();
                    		ser.remove(Integer.toString(me));
                    		break;
			        	}        
                        temp=0;cnt=1;
                    data="";
					}
				}
           	}
            catch(Exception e)
            {
		    	System.out.println(e);
            }
        } 
    }
    public void dispqueue()//used for display queue list
    {       
		que.removeAll();
		int i=1,ff;
  		// Walks from front to rear with wrap-around; the add after the loop puts in the rear
  		// entry, where the loop stops.
  		ff=q.front;
		while(ff!=q.rear&&q.front!=0&&q.rear!=0)
		{
   		 	que.add(q.a[ff]);
   		 	ff++;
   		 	if(ff>q.n)
   		 	ff=1;//mov front to next 
			i++;
			System.out.println("the element at queue at "+i+"is "+q.a[ff]);
	   	}
		que.add(q.a[ff]);
		fr.add(que);
    }
    public void callintrud()
    {
        int ff,k=0;
        ff=q.front;
        while(ff!=q.rear&&q.front!=0&&q.rear!=0)
{
	   // Counts the queue entries equal to slot 1. A count of q.n means the whole full queue
	   // holds the same message to the same destination.
	   if(q.a[1].equals(q.a[ff]))           // ***** comparing a string only works with equals  *****
             k++;
   	 ff++;
   	 if(ff>q.n)
   	      ff=1;
        }
	// The loop stops on rear without testing it, so rear is counted here.
	if(q.a[1].equals(q.a[ff]))
            k++;
       System.out.println(k);
       if(k==q.n)//if no.of same repeated messages to same destination fills the queue
            alert1.disp2(); 
       repaint();
    }
    public static void main(String args[])
    {
        new server4();
    }
}
