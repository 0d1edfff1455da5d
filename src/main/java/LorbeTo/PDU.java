package LorbeTo;

/**
 * One message on either queue. sField1 holds received text or the alarm head, sField2 the text to
 * send, and sField3 the alarm tail.
 */
public class PDU
{
    public String sField1;
    //reserved for the entire string coming from tcp_producer
    public String sField2;
    //reserved for the outgoing message
    public String sField3;
    //reserved for the alarm text appended after the sequence number
    public String sField4;
    //to be defined
    public String sDateReceived;
    public String sDateProcessed;
    public String sDateSent;
    
    public PDU()
    {
        
    }
}
