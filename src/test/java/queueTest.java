/*
 * Checks a ten-slot circular queue whose insert returns 1, or -1 when full, and whose delete
 * returns -2 when empty; front and rear are 1-based slot indexes.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class queueTest
{
    @Test
    public void wrapsRefusesWhenFullAndEmpties()
    {
        queue q=new queue();
        assertEquals(-2,q.qdelete());
        for(int i=1;i<=10;i++)
            assertEquals(1,q.qinsert("m"+i));
        assertEquals(-1,q.qinsert("m11"));
        assertEquals(1,q.getqfront());
        assertEquals(10,q.getqrear());
        q.qdelete();
        q.qdelete();
        // Deleting m1 and m2 moves front to 3, so m11 wraps into slot 1 and m12 into slot 2 before
        // m13 is refused.
        assertEquals(1,q.qinsert("m11"));
        assertEquals(1,q.getqrear());
        assertEquals("m11",q.a[1]);
        assertEquals(9,q.size());
        assertEquals(1,q.qinsert("m12"));
        assertEquals(-1,q.qinsert("m13"));
        assertEquals(3,q.getqfront());
        assertEquals(2,q.getqrear());
        assertEquals(10,q.size());
        for(int i=1;i<=10;i++)
            assertEquals(1,q.qdelete());
        assertEquals(0,q.size());
        assertEquals(-2,q.qdelete());
    }
}
