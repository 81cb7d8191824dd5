import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class dbTest
{
    @Test
    public void localGivesEveryRowForTheReceiverAndForcedTheLast()
    {
        // A receiver id that no client and no earlier run uses. Each call closes its connection.
        int to=(int)(System.currentTimeMillis()/1000);
        new db().send_message(1,to,"first");
        new db().send_message(2,to,"second");
        new db().send_message(3,0,"other");
        // The row for receiver 0 is left out; rows come back in insertion order as "sender:text",
        // one per line.
        assertEquals("1:first\n2:second\n",new db().local1(to));
        assertEquals("2:second\n",new db().forced1(to));
    }

    @Test
    public void connectReturnsTheLastIdAndStoresTheNext()
    {
        db d=new db();
        int last=d.connect();
        // Each call hands back the stored id and stores one more.
        assertEquals(last+1,d.connect());
    }
}
