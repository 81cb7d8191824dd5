/*
 * Drives the relay end to end: a shared server4 and client windows talk over port 2000 while tests
 * press AWT buttons on the event thread and poll the shown widgets until the expected text or
 * state appears. Tests rely on what earlier ones left behind, such as stored message rows, the
 * crash state of clients 2 and 3 and the server's client count, so skipping or reordering one
 * changes what later ones see.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.net.Socket;
import java.sql.ResultSet;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One server4 for the whole run (it binds port 2000 for good and takes nine clients in all), and
 * clients 1 to 3 shared by the tests, which run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class relayTest
{
    static server4 srv;
    /**
     * Indexed by client id, so slot 0 stays empty and c[1] to c[3] match the ids the server hands
     * out in join order.
     */
    static client c[]=new client[4];

    @BeforeClass
    public static void startServer()
    {
        srv=new server4();
        // The server's socket field is filled in after the constructor returns, so no client may
        // connect before it is set.
        assertTrue(waitFor(() -> srv.ss!=null,10));
    }

    /**
     * Polls every 100 ms until ok holds or the deadline passes, returning false on timeout or
     * interrupt instead of throwing, so callers assert on the result; seconds=5 allows about fifty
     * checks.
     */
    static boolean waitFor(BooleanSupplier ok,int seconds)
    {
        long end=System.currentTimeMillis()+seconds*1000L;
        while(!ok.getAsBoolean())
        {
            if(System.currentTimeMillis()>end)
                return false;
            try{Thread.sleep(100);}catch(InterruptedException e){return false;}
        }
        return true;
    }

    static void press(client k,Button b) throws Exception
    {
        // Calls the listener directly with the button as event source, on the AWT event thread,
        // and waits for it so assertions see the handler's effects.
        EventQueue.invokeAndWait(() -> k.actionPerformed(new ActionEvent(b,ActionEvent.ACTION_PERFORMED,b.getLabel())));
    }

    static void send(client k,String text,int... to) throws Exception
    {
        // Clears old selections first, then selects row id-1, since row 0 shows client 1.
        for(int i=0;i<k.cli.getItemCount();i++)
            k.cli.deselect(i);
        for(int id:to)
            k.cli.select(id-1);
        k.tf.setText(text);
        press(k,k.send);
    }

    static int connections() throws Exception
    {
        db d=new db();
        // Read from column 2 of the status row; the count includes this query's own connection,
        // which is closed before returning.
        ResultSet r=d.stmt.executeQuery("show global status like 'Threads_connected'");
        r.next();
        int n=r.getInt(2);
        d.connection.close();
        return n;
    }

    static boolean shows(int id,String line,int seconds)
    {
        // Substring match on the whole text area, so text left by an earlier test also counts.
        return waitFor(() -> c[id].ta.getText().contains(line),seconds);
    }

    @Test
    public void a_serverStartsAndClientsJoin() throws Exception
    {
        assertTrue(srv.fr.isShowing());
        for(int n=1;n<=3;n++)
        {
            c[n]=new client();
            final int id=n;
            // Each client is created only after the previous one has its id, so ids follow
            // creation order; client 1's list reaching n shows the newcomer was announced.
            assertTrue(waitFor(() -> c[id].me==id&&c[1].cli.getItemCount()==id,5));
        }
        assertTrue(waitFor(() -> c[2].cli.getItemCount()==3&&c[3].cli.getItemCount()==3,5));
        // Each client marks its own id with a trailing star and space; the server's list has no
        // mark.
        assertArrayEquals(new String[]{"1 * ","2","3"},c[1].cli.getItems());
        assertArrayEquals(new String[]{"1","2 * ","3"},c[2].cli.getItems());
        assertArrayEquals(new String[]{"1","2","3 * "},c[3].cli.getItems());
        assertArrayEquals(new String[]{"1","2","3"},srv.ser.getItems());
        // Each $n re-adds the list to the visible frame, which must lay it out again.
        for(int n=1;n<=3;n++)
        {
            client k=c[n];
            assertTrue(waitFor(() -> k.fr.isValid()&&k.cli.isShowing()&&k.cli.getWidth()>0,5));
        }
        // An ack before any message is not counted, and client 3's reader goes on.
        press(c[3],c[3].ack);
        Thread.sleep(500);
        assertTrue(srv.t1[3].isAlive());
    }

    @Test
    public void b_sendIsQueuedThenForwardedToEachRecipientInTurn() throws Exception
    {
        int before=connections();
        send(c[1],"hello",2,3);
        assertTrue(waitFor(() -> srv.que.getItemCount()==2,2));
        // One queue row per recipient, in selection order, written as sender:text*recipient.
        assertArrayEquals(new String[]{"1:hello*2","1:hello*3"},srv.que.getItems());
        assertTrue(srv.que.isShowing());
        assertTrue(shows(2,"1:hello\n",5));
        // Client 2 has the text while client 3 does not yet, so recipients are served one at a
        // time.
        assertFalse(c[3].ta.getText().contains("1:hello"));
        assertTrue(shows(3,"1:hello\n",5));
        assertTrue(srv.que.isShowing());
        // Each stored row's connection is closed.
        assertTrue(connections()<=before);
    }

    @Test
    public void c_senderIsToldOnceEveryRecipientAcknowledged() throws Exception
    {
        // An ack of an earlier message does not count for the next one.
        send(c[1],"half",2,3);
        // Waiting here puts client 2's ack after both recipients hold "half", so it belongs to
        // that message.
        assertTrue(shows(3,"1:half",8));
        press(c[2],c[2].ack);
        send(c[1],"ackme",2,3);
        assertTrue(shows(3,"1:ackme",8));
        press(c[2],c[2].ack);
        Thread.sleep(1000);
        // Only client 2 has acknowledged "ackme", so the sender must still have no notice.
        assertFalse(c[1].ta.getText().contains("Acknowlegement received"));
        press(c[3],c[3].ack);
        assertTrue(shows(1,"Acknowlegement received",5));
        Thread.sleep(500);
        // Exactly one line, so the notice is sent once, not once per ack.
        assertEquals("Acknowlegement received\n",c[1].ta.getText());
    }

    @Test
    public void d_crashTurnsThisClientAndTheNextRed() throws Exception
    {
        press(c[2],c[2].crash);
        // Turning red and locking the text field happen within the press itself.
        assertEquals(Color.red,c[2].fr.getBackground());
        assertTrue(c[2].ta.getText().startsWith("System is crashed"));
        assertFalse(c[2].tf.isEditable());
        assertTrue(shows(3,"System is crashed",6));
        assertEquals(Color.red,c[3].fr.getBackground());
        assertFalse(c[1].ta.getText().contains("System is crashed"));
    }

    @Test
    public void e_localShowsEveryStoredMessageAndForcedTheLast() throws Exception
    {
        String stamp=Long.toString(System.nanoTime());
        // Rows written straight to the database, not through the server: two for receiver 3 and
        // one for receiver 2, stamped so this run's rows differ from earlier runs.
        new db().send_message(7,3,stamp+"a");
        new db().send_message(7,3,stamp+"b");
        new db().send_message(7,2,stamp+"c");
        press(c[3],c[3].local);
        // Includes the relayed hello, half and ackme and the CRASH row from client 2, so the
        // earlier tests must have run first.
        assertTrue(c[3].ta.getText().endsWith("1:hello\n1:half\n1:ackme\n2:CRASH\n7:"+stamp+"a\n7:"+stamp+"b\n"));
        assertEquals(Color.white,c[3].fr.getBackground());
        assertTrue(c[3].tf.isEditable());
        press(c[2],c[2].forced);
        // FORCED leaves only the newest row for receiver 2 in the text area and, like LOCAL,
        // clears the crash state.
        assertEquals("7:"+stamp+"c\n",c[2].ta.getText());
        assertEquals(Color.white,c[2].fr.getBackground());
        assertTrue(c[2].tf.isEditable());
    }

    @Test
    public void f_crashAfterRecoveryStaysOnThisClient() throws Exception
    {
        press(c[2],c[2].crash);
        assertEquals(Color.red,c[2].fr.getBackground());
        assertFalse(shows(3,"System is crashed",5));
    }

    @Test
    public void g_disconnectDropsTheIdAndRelayGoesOn() throws Exception
    {
        // A raw socket joins as client 4 without any window; both the server and client 1 list it.
        Socket leaver=new Socket("localhost",2000);
        assertTrue(waitFor(() -> srv.ser.getItemCount()==4&&c[1].cli.getItemCount()==4,5));
        // A message whose end byte comes late still goes where it says while another client sends.
        leaver.getOutputStream().write("slow@2".getBytes());
        Thread.sleep(300);
        send(c[3],"quick",1);
        Thread.sleep(300);
        leaver.getOutputStream().write(-1);
        assertTrue(shows(2,"4:slow\n",8));
        assertTrue(shows(1,"3:quick\n",8));
        // dis plus the end byte asks the server to drop client 4: its thread ends, its list entry
        // goes and its output slot is cleared.
        leaver.getOutputStream().write("dis".getBytes());
        leaver.getOutputStream().write(-1);
        assertTrue(waitFor(() -> srv.ser.getItemCount()==3&&!srv.t1[4].isAlive(),5));
        assertArrayEquals(new String[]{"1","2","3"},srv.ser.getItems());
        assertNull(srv.out[4]);
        // The server has closed the leaver's socket: reading ends instead of timing out.
        leaver.setSoTimeout(5000);
        leaver.getInputStream().readAllBytes();
        // A client gone without dis is dropped the same way, and the next to join gets the list.
        Socket gone=new Socket("localhost",2000);
        assertTrue(waitFor(() -> srv.ser.getItemCount()==4,5));
        gone.close();
        assertTrue(waitFor(() -> srv.ser.getItemCount()==3&&!srv.t1[5].isAlive(),5));
        client joiner=new client();
        // The joiner gets id 6; its list and client 1's show six rows, one per id handed out,
        // though 4 and 5 have left.
        assertTrue(waitFor(() -> joiner.cli.getItemCount()==6&&c[1].cli.getItemCount()==6,5));
        // Client 3's text area holds the stored rows that LOCAL loaded, so the text is new.
        String bye="bye"+System.nanoTime();
        // Row 3 in the list is the departed client 4; the message must still reach client 3, and
        // client 3 can still send.
        send(c[1],bye,3,4);
        assertTrue(shows(3,"1:"+bye+"\n",5));
        send(c[3],"back",1);
        assertTrue(shows(1,"3:back\n",5));
    }

    @Test
    public void h_fullQueueRaisesTheIntruderAlert() throws Exception
    {
        // Entries from earlier tests must drain first, so the flood starts from an empty ten-slot
        // queue.
        assertTrue(waitFor(() -> srv.q.size()==0,40));
        // Ten sends fill the queue and the eleventh is refused, raising the alert with l2 shown
        // and l1 absent.
        for(int i=0;i<11;i++)
            send(c[1],"flood",2);
        assertTrue(waitFor(() -> srv.alert1.isVisible()&&srv.alert1.l2.getParent()==srv.alert1,3));
        assertNull(srv.alert1.l1.getParent());
        assertEquals(10,srv.q.size());
        // OK is sent on the event thread with the alert's b1 as source, which must hide it.
        EventQueue.invokeAndWait(() -> srv.alert1.actionPerformed(new ActionEvent(srv.alert1.b1,ActionEvent.ACTION_PERFORMED,"OK")));
        assertFalse(srv.alert1.isVisible());
        // One entry drains after its hold; a different message fills the slot and the next is dropped.
        assertTrue(waitFor(() -> srv.q.size()==9,5));
        send(c[1],"other",2);
        send(c[1],"more",2);
        assertTrue(waitFor(() -> srv.alert1.isVisible(),2));
        Thread.sleep(500);
        // This time the alert shows l1 in place of l2.
        assertTrue(srv.alert1.l1.getParent()==srv.alert1);
        assertNull(srv.alert1.l2.getParent());
    }
}
