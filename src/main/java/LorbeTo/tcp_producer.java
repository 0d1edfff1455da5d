/*
 * Reads the socket on its own thread and turns each read into a PDU on the processor's incoming
 * queue, with the text in sField1. When a read returns nothing or fails, it clears the processor's
 * streams and queues a reconnect PDU. It then blocks in getIS until the processor has opened a new
 * socket, and keeps reading from that stream.
 */
package LorbeTo;

import java.io.InputStream;

public class tcp_producer extends Thread
{
    input_queue target;
    PDU pduObj;
    InputStream isData;
    byte[] bIncoming;
    LorbeTo_Processor uoObj;
    
    public tcp_producer(InputStream isData, input_queue target, LorbeTo_Processor uoObj)
    {
        System.out.println("[TCP_PRODUCER]    TCP Producer intializing..");
        this.target = target;
        this.isData = isData;
        this.uoObj = uoObj;
    }
    
    @Override
    public void run()
    {
        bIncoming = new byte[255];
        System.out.println("[TCP_PRODUCER]    Ready..waiting for incoming data..");
        while(true)
        {
            String sFinalString= new String();
            // Whatever a single read returns, up to 255 bytes, becomes one PDU.
            bIncoming=new byte[255];
            int iIncoming = 0;
            try
            {
                // read returns -1 at end of stream, which leaves iIncoming at -1, and an exception
                // leaves it at 0; both cases take the reconnect branch.
                iIncoming+=isData.read(bIncoming);

                sFinalString+= new String(bIncoming);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            if(iIncoming>0)
            {
                // The last byte read is dropped, so a 20-byte read puts the first 19 characters in
                // sField1.
                iIncoming=iIncoming-1;
                String sFinal2 = sFinalString.substring(0,iIncoming);
                pduObj = new PDU();
                pduObj.sField1=sFinal2;
                target.put(pduObj);
            }
            else
            {
                //nothing read: ask the processor to reconnect and wait for the new stream
                uoObj.isData = null;
                uoObj.osData = null;
                pduObj = new PDU();
                pduObj.sField1="reconnect";
                target.put(pduObj);
                // getIS waits until connectServer sets a new stream, and the loop exits after one
                // pass either way.
                while(true)
                {
                	try
                	{
                			System.out.println("[TCP_PRODUCER]    Reacquiring inputstream..");
                			isData = uoObj.getIS();
                			System.out.println("[TCP_PRODUCER]    Inputstream reaccquired..");
                			break;
                	}
                	catch(Exception e)
                	{
                		break;
                	}
                }
            }
        }
    }
}
