/*
 * Runs the protocol side of the plugin on its own thread. It takes PDUs from the incoming queue,
 * answers each hbt with an rsp, and stamps alm text with the next sequence number, putting the
 * result in sField2 on the outgoing queue. It also owns the socket: connectServer opens it,
 * registers with an swr message and wakes any thread blocked in getIS. A reconnect PDU makes run
 * close and reopen the socket, retrying every five seconds, before it passes the reconnect marker
 * to the sender. sCurrentSeqID is shared state: heartbeats reset it and alarms advance it.
 */
package LorbeTo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Owns the socket to the LorbeTo Client. Takes PDUs from iq, answers heartbeats and numbers alarms,
 * then puts the finished text in sField2 on oq for tcp_sender.
 */
public class LorbeTo_Processor extends Thread
{
    Socket sOAM;
    public InputStream isData = null;
    public OutputStream osData = null;
    public boolean bPrintOutput = true;
    JLorbeToClient juObj;
    String sServerIP;
    String sServerPort;
    String sCurrentSeqID; //last sequence id taken from a heartbeat.
    public boolean bStatus;
    PDU input_data;

    input_queue oq;
    input_queue iq;

    LorbeTo_Processor(input_queue iq, input_queue oq, String sServerIP, String sServerPort, JLorbeToClient juObj)
    {
        System.out.println("[LORBETO_PROCESSOR]    LorbeTo Processor 1.0 initializing..");
        this.juObj = juObj;
        this.iq=iq;
        this.oq=oq;
        this.sServerIP = sServerIP;
        this.sServerPort = sServerPort;
        this.sCurrentSeqID = "0";
        System.out.println("[LORBETO_PROCESSOR]    Creating connection to "+this.sServerIP+" on port "+this.sServerPort);
        // connectServer returns 1 whenever the socket opened; a registration write that throws is
        // printed, but the connection still counts as made.
        if(connectServer()==1)
        {
            bStatus = true;
        }
        else
        {
            bStatus = false;
        }
        System.out.println("[LORBETO_PROCESSOR]    LORBETO Initialization complete..");
    }
    
    /**
     * Reads the number after the first '=' in the text that follows the four-character prefix, so
     * hbt:seq=12,obj=x gives 12. A value that does not parse yields 0. Either way the result
     * becomes sCurrentSeqID, the base for later alarm numbers.
     */
    public int getSeqID( String sField)
    {
        String[] sList = sField.substring(4).split(",");
        int iSeqID = 0;
        String sInter = sList[0].substring(sList[0].indexOf("=")+1);
        try
        {
            iSeqID = Integer.parseInt(sInter);
        }
        catch(Exception e)
        {
        }
        this.sCurrentSeqID = ""+iSeqID;
        return iSeqID;
    }

    public int getNextSeqID()
    {
        // Before any heartbeat the first is 1; after a heartbeat with seq=12 the next ones are 13,
        // 14 and so on, until the next heartbeat gives a new base.
        int iNextSeqID = Integer.parseInt(sCurrentSeqID)+1;
        this.sCurrentSeqID = ""+iNextSeqID;
        return iNextSeqID;
    }
    
    /**
     * Loops forever, one PDU per pass, and iq.get blocks while the queue is empty. The branches
     * test the first three characters of sField1, so a PDU that matches none of rsp, hbt or alm
     * produces no output.
     */
    public void run()
    {
        System.out.println("[LORBETO_PROCESSOR]    Awaiting incoming data..");
        while(true)
        {
            //tasks
            //1. Wait for input from input queue
            //2. Reply with respective reply based on command codes
            
            input_data = iq.get();
            if(bPrintOutput)
            {
                System.out.println("[LORBETO_PROCESSOR]    Incoming PDU detected from LorbeTo Client..");
            }

            //handle reconnection here
            if(input_data.sField1.compareTo("reconnect")==0)
            {
            	// Clearing the streams makes getIS block any caller until connectServer sets the
            	// new ones.
            	isData = null;
            	osData = null;
                //close off tcp socket
                boolean bClosureStatus = true;
                
                int iConnectStatus=0;
                try
                {
                    sOAM.close();
                }
                catch(Exception e)
                {
                    bClosureStatus = false;
                }
                // Repeats until connectServer returns 1, pausing five seconds after each failure.
                // A failed close only forces at least one pass, which happens anyway because
                // iConnectStatus starts at 0.
                while(!bClosureStatus||iConnectStatus!=1)
                {
                	iConnectStatus=connectServer();
                	if(iConnectStatus!=1)
                	{
                	try
                	{
                		Thread.sleep(5000);
                		bClosureStatus = true;
                	}
                	catch(Exception e)
                	{
                	}
                	}
                	else
                	{
                		bClosureStatus = true;
                	}
                }
                //tell the sender to pick up the new output stream
                input_data.sField2="reconnect";
                // The sender treats an sField2 of reconnect as a signal to fetch the stream with
                // getOS; the marker is queued only after connectServer has set a new stream.
                oq.put(input_data);
                continue;
            }
            
            if (input_data.sField1.substring(0,3).compareTo("rsp")==0)
            {
                //responses are only logged.
            	
                if(bPrintOutput)
                {
                    System.out.println("[LORBETO_PROCESSOR]    RSP received from LorbeTo client..");
                }
            }

            if(input_data.sField1.substring(0,3).compareTo("hbt")==0)
            {
                if(bPrintOutput)
                {
                    System.out.println("[LORBETO_PROCESSOR]    Heartbeat received from LorbeTo client..");
                }
                //send out rsp for hbt
                getSeqID(input_data.sField1);
                // Echoes the heartbeat's sequence number: for hbt:seq=12 from program App,
                // instance 3, the reply is rsp:seq=12,obj=App.0003,cmd=hbt,cod=0,inf=,ext=0;
                String sResponse = "rsp:seq="+getSeqID(input_data.sField1)+",obj="
                        +juObj.sProgramName+"."+lpad0(juObj.sInstance,4)+",cmd=hbt,cod=0,inf=,ext=0;";
                input_data.sField2=sResponse;
                oq.put(input_data);
            }

            if(input_data.sField1.substring(0,3).compareTo("alm")==0)
            {
                System.out.println("[LORBETO_PROCESSOR]    Managed software attempting to send out alarm..");
                // Joins the alm:seq= prefix from sendAlarm, the next number and the rest of the
                // alarm; after a heartbeat with seq=12, the first alarm becomes alm:seq=13,obj=...
                input_data.sField2 = input_data.sField1+getNextSeqID()+input_data.sField3;

                System.out.println(input_data.sField2);
                oq.put(input_data);

                //throw it into the output queue so that sender can send it out.
            }
        }
    }
    
    
    /**
     * Writes the swr registration to the current output stream with seq=1 and sts=3, and returns 1
     * if the write did not throw, else 0.
     */
    public int register_module()
    {
        int iStatus = 0;
        try
        {
            String sRegistration = "swr:seq=1,ptc=1.0.4,obj="+juObj.sProgramName+"."
                    +lpad0(juObj.sInstance,4)+",ver="+juObj.sProgramVersion+",sts=3,pth="+juObj.sExecPath+",ext=0,tim="+juObj.sRunTime+";";
            System.out.println(sRegistration);
            osData.write(sRegistration.getBytes());
            iStatus=1;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return iStatus;
    }

    /**
     * Shares this object's monitor with getIS, so notifyAll wakes the threads waiting there once
     * both streams are set and the registration has been sent. It is used by the constructor and
     * by the reconnect loop in run.
     */
    public synchronized int connectServer()
    {
        int iStatus = 0;
        try
        {
            System.out.println("[LORBETO_PROCESSOR]    Attempting to reconnect to LorbeTo Client..");
            // A port that is not a number throws here and is reported like a failed connection,
            // returning 0.
            sOAM = new Socket(this.sServerIP,Integer.parseInt(this.sServerPort));//parse the input string to integers.
            System.out.println("[LORBETO_PROCESSOR]    Connection established to LorbeTo Client..");
            isData = sOAM.getInputStream();
            osData = sOAM.getOutputStream();
            register_module();
            System.out.println("[LORBETO_PROCESSOR]    Registration OK!");
            this.notifyAll();
            iStatus=1;
        }
        catch(Exception eX)
        {
            System.out.println("[LORBETO_PROCESSOR]    Failed to reconnect to LorbeTo Client..");
        }
        return iStatus;
    }
    
    /**
     * Blocks on this object's monitor until isData is non-null; wait releases the monitor so that
     * connectServer can enter and notify. Returns null if the wait is interrupted.
     */
    public synchronized InputStream getIS()
    {
        while(true)
        {
            if(isData!=null)
            {
                return isData;
            }
            else
            {
                try
                {
                    System.out.println("Placing thread into a block state..");
                    wait();
                }
                catch(Exception ex)
                {
                    return null;
                }
            }
        }
    }
    
    /**
     * Unlike getIS, this does not wait, so it returns whatever osData holds at that moment,
     * including null.
     */
    public OutputStream getOS()
    {
        return osData;
    }
    
    /**
     * Left-pads with zeros to iWidth characters, so 7 with width 4 becomes 0007; a value already
     * at or over the width is returned unchanged.
     */
    public String lpad0(String sValue, int iWidth)
    {
        String sZeroes = "";
        int iZeroToAdd = iWidth - sValue.length();
        for(int i =0; i < iZeroToAdd; i++)
        {
            sZeroes+="0";
        }
        return sZeroes+sValue;
    }

    public void reconnect()
    {

    }
    
}
