/**
 * Bounded circular queue of up to n=10 strings in slots 1 to n of a, slot 0 unused, with front 0
 * meaning empty. qinsert moves rear forward, wrapping from n to 1, and returns -1 without storing
 * when rear would meet front; qdelete returns -2 when empty, resets both ends after the last item,
 * else moves front. size counts from front to rear inclusive, so front 9 and rear 2 give 4.
 */
public class queue
{
    String []a=new String[11];int front,rear=0,n;
    public queue()
    {
        front=0;
        n=10;
    }
    public synchronized int qinsert(String ele)
    {
        if(rear==n)
        rear=1;
        else
        rear++;
        if(front==rear)
        {
            rear--;
            if(rear==0)
            rear=n;
            return -1;
        }
        a[rear]=ele;
        if(front==0)
        front=1;
        return 1;
    }
    public synchronized int qdelete()
    {
        if(front==0)
        return -2;
        if(front==rear)
        {
            rear=0;
            front=0;
            return 1;
        }
        if(front==n)
        front=1;
        else
    	front++;

        return 1;
    }
    public int getqfront()
    {
        return front;
    }
    public int getqrear()
    {
        return rear;
    }
    public synchronized int size()
    {
        int i=1,ff=front;
        if(front==rear && front!=0 && rear!=0)
        return 1;
        while(ff!=rear && front!=0 && rear!=0)
        {
            ff++;
            if(ff>n)
            ff=1;
            i++;
        }
        return (front==0)?0:i;
    }
}
