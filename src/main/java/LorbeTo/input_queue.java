/*
 * Blocking FIFO shared between threads. put appends a PDU and wakes waiters, while get removes the
 * oldest one or waits on the queue's monitor until put notifies. Two instances are used: one feeds
 * the processor and one feeds the sender.
 */
package LorbeTo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class input_queue
{
    private List input;
    String sLogPath;
    
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    
    public input_queue()
    {
        System.out.println("[INPUT_QUEUE]    Input queue initialized..");
        input=new ArrayList();
    }
    
    public void set_log(String sInput)
    {
        
    }
    
    /**
     * Returns null instead of a PDU if the wait is interrupted.
     */
    public synchronized PDU get()
    {
        while(true)
        {
            try
            {
                if(!input.isEmpty())
                {
                    return (PDU)input.remove(0); //remove at head of queue
                }
            }
            catch(Exception e)
            {
                System.out.println("[INPUT_QUEUE]    WARNING:EXCEPTION ENCOUNTERED IN INPUT QUEUE!");
                return null;
            }
            try
            {
                wait();
            }
            catch(Exception e)
            {
                return null;
            }
        }
    }
    
    public synchronized void put(PDU x)
    {
        if(x!=null)
        {
            input.add(x); //append to queue
        }
        // Waiters are notified even when the argument is null; get rechecks the list and waits
        // again if it is still empty.
        notifyAll();
    }
    
}
