import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class dbTest
{
    @Test
    public void localGivesEveryRowForTheReceiverAndForcedTheLast()
    {
        db d=new db();
        // A receiver id that no client and no earlier run uses.
        int to=(int)(System.currentTimeMillis()/1000);
        d.send_message(1,to,"first");
        d.send_message(2,to,"second");
        d.send_message(3,0,"other");
        assertEquals("1:first\n2:second\n",d.local1(to));
        assertEquals("2:second\n",d.forced1(to));
    }

    @Test
    public void connectReturnsTheLastIdAndStoresTheNext()
    {
        db d=new db();
        int last=d.connect();
        assertEquals(last+1,d.connect());
    }
}
