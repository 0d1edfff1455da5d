/*
 * Drains the outgoing queue on its own thread and writes each PDU's sField2 to the socket's output
 * stream. A PDU whose sField2 is reconnect carries no data; it only makes the sender fetch the new
 * stream from the processor.
 */
package LorbeTo;

import java.io.OutputStream;

public class tcp_sender extends Thread
{
	input_queue input;
	OutputStream os;
	PDU rd;
	LorbeTo_Processor uoObj;

	public tcp_sender(OutputStream os, input_queue input, LorbeTo_Processor uoObj)
	{
		System.out.println("[TCP_SENDER]    TCPSender initializing..");
		this.uoObj=uoObj;
		this.input=input;
		this.os=os;
		System.out.println("[TCP_SENDER]    Initialization complete..");
	}

	public void run()
	{
		while(true)
		{
			rd = input.get();
			if(rd.sField2.compareTo("reconnect")==0)
			{
				System.out.println("[TCP_SENDER]    Attempting to reaccquire outputstream..");
				os = uoObj.getOS();
				System.out.println("[TCP_SENDER]    OutputStream reaccquired..");
				continue;
			}
			if(os!=null)
			{
				try
				{
					// A failed write is printed, and that PDU is not sent again.
					os.write(rd.sField2.getBytes());
				}
				catch(Exception e)
				{
					e.printStackTrace();
					//this means the response could not be sent
				}
			}
			else
			{
				System.out.println("[TCP_SENDER]    Alarm not sent as outputstream has not been reacquired..");
			}
		}
	}
}
