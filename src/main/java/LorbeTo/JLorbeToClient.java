/*
 * Lets a host program report to a LorbeTo Client over TCP. The constructor stores the program's
 * identity, creates an incoming and an outgoing input_queue, and builds a LorbeTo_Processor that
 * connects and registers at once. Only if that first connection succeeded does it start the
 * processor thread, a tcp_producer that reads the socket into the incoming queue, and a tcp_sender
 * that writes the outgoing queue to the socket. sendAlarm builds partial alarm PDUs and puts them
 * on the incoming queue, where the processor numbers them and passes them on to the sender.
 */
package LorbeTo;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
Plugin for applications to connect directly to J-LorbeToClient. Provides constructor that automatically
invokes connection request to LorbeTo Client.
*/

public class JLorbeToClient
{

	byte bIncoming[] = new byte[200];
	boolean bPrintOutput;
    String sHaha;
    InputStream isData;
    OutputStream osData;
    SimpleDateFormat sdf;

	//plugin variables
	public String sProgramName;
	public String sProgramVersion;
	public String sProgramStatus;
	public String sExecPath;
	public String sRunTime;
	public String sServerIP;
	public String sServerPort;
	public String sInstance;

	input_queue iqObj; //incoming queue. Messages sent out from tcp_producer class.
	//incoming queue will collect responses, heartbeats and the alarms queued by sendAlarm.

	input_queue oqObj; //outgoing queue. tcp_sender takes data from this queue
	//and sends it to LorbeTo Client.

	LorbeTo_Processor upObj;
	tcp_producer tcpProd;
	tcp_sender tcpSend;

	public JLorbeToClient( String sProgramName, String sProgramVersion, String sProgramStatus, String sExecPath, String sServerIP, String sServerPort, String sInstance)
	{
		Date dObj = new Date();
		// The run time is captured once here in yyyyMMdd HHmmss form and is sent in every
		// registration, including those after reconnects; the same formatter stamps the tim field
		// of each alarm.
		sdf = new SimpleDateFormat("yyyyMMdd HHmmss");

		System.out.println("[JUNIOAM_PLUGIN]    Initializing LorbeTo plugin..");
		this.sProgramName = sProgramName;
		this.sProgramVersion = sProgramVersion;
		this.sProgramStatus = sProgramStatus;
		this.sExecPath = sExecPath;
		this.sRunTime = sdf.format(dObj);
		this.sServerIP = sServerIP;
		this.sServerPort = sServerPort;
		this.sInstance = sInstance;
 
		iqObj = new input_queue();
		oqObj = new input_queue();
		// The processor constructor already opens the socket and registers, so bStatus reflects
		// that single first attempt; nothing here retries it.
		upObj = new LorbeTo_Processor(iqObj,oqObj,sServerIP,sServerPort,this);
		if(upObj.bStatus)
			upObj.start();
		else
			System.out.println("[JUNIOAM_PLUGIN]    Plugin initialization failed...");

		if(upObj.bStatus)
		{
			try
			{
				// getIS returns at once here because the successful connection has set the stream;
				// it blocks only after the stream has been cleared for a reconnect.
				tcpProd = new tcp_producer(upObj.getIS(),iqObj,upObj);
				tcpProd.start();
				tcpSend = new tcp_sender(upObj.getOS(),oqObj,upObj);
				tcpSend.start();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
			System.out.println("[JUNIOAM_PLUGIN]    Plugin initialization has failed. Will not launch LorbeTo monitoring process..");
	}

	public void setPrint( boolean bInput)
	{
		bPrintOutput = bInput;
		// Only the processor's copy is read, and it controls the heartbeat and response logging
		// there.
		upObj.bPrintOutput = bInput;
	}

	public void sendAlarm(String alarmType, String alarmSubType, String sExtra, String sMessage)
	{
		PDU pObj = new PDU();
        Date dObj = new Date();
        String sTime = sdf.format(dObj);
        System.out.println("[JUNIOAMCLIENT]   Begin to Send Alarm..");
        // The sequence number is left out here: the processor appends the next number after this
        // prefix and then sField3, giving alm:seq=N,obj=...
        pObj.sField1 = "alm:seq=";
        // The object suffix is sInstance padded to four digits, as in registration.
        pObj.sField3 = ",obj="+sProgramName+"."+upObj.lpad0(sInstance,4) + ",ver="+sProgramVersion + ",msg="+sMessage+",al="
                +alarmType+":"+alarmSubType+":4:0,tim="+sTime+";";
        // Alarms go on the incoming queue, not the outgoing one, so they pass through the
        // processor for numbering; this overload always reports level 4.
        iqObj.put(pObj);
        System.out.println("[JUNIOAMCLIENT]   Send Out Alarm Success..");
	}


	public void sendAlarm(String alarmType, String alarmSubType, String sExtra, String sMessage, String sLevel)
	{
		PDU pObj = new PDU();
        Date dObj = new Date();
        String sTime = sdf.format(dObj);
        System.out.println("[JUNIOAMCLIENT]   Begin to Send Alarm..");
        pObj.sField1 = "alm:seq=";
        // Same as the four-argument form, except that sLevel replaces the fixed level 4 in the al
        // field, so level 2 gives al=A:B:2:0.
        pObj.sField3 = ",obj="+sProgramName+"."+upObj.lpad0(sInstance,4) + ",ver="+sProgramVersion + ",msg="+sMessage+",al="
                +alarmType+":"+alarmSubType+":"+sLevel+":0,tim="+sTime+";";
        iqObj.put(pObj);
        System.out.println("[JUNIOAMCLIENT]   Send Out Alarm Success..");
	}

}
