/*
 * Encodes and decodes a fixed binary test message: a 0x02 start byte, an 8-byte timestamp, a
 * 2-byte sequence number, a 1-byte event type, a 2-byte payload length and the payload, 14 bytes
 * before the payload. Setters fill the fields and encode builds the byte array; decode reads the
 * fields back from a received buffer. For START and READY_ACKNOWLEDGED events the sequence field
 * is read as a total iteration count and the payload as a decimal payload size.
 */
package com.u2.data.quality;

import com.u2.util.HexFunc;

public class U2DataTestMsg {

    public static final int STX_LENGTH = 1;
    public static final int TIMESTAMP_LENGTH = 8;
    public static final int SEQUENCE_NUM_LENGTH = 2;
    public static final int EVENT_TYPE_LENGTH = 1;
    public static final int PAYLOAD_LEN_LENGTH = 2;

    public static final char EVENT_TYPE_DELAY_TEST = 1;
    public static final char EVENT_TYPE_UPSTREAM_JITTER = 2;
    public static final char EVENT_TYPE_DOWNSTREAM_JITTER = 3;
    public static final char EVENT_TYPE_UPSTREAM_BANDWIDTH = 4;
    public static final char EVENT_TYPE_DOWNSTREAM_BANDWIDTH = 5;
    public static final char EVENT_TYPE_READY = 11;
    public static final char EVENT_TYPE_START = 12;
    public static final char EVENT_TYPE_STOP = 13;
    public static final char EVENT_TYPE_ACTIVITY_TEST = 14;
    public static final char EVENT_TYPE_READY_ACKNOWLEDGED = 15;

    /**
     * payloadSize is set together with payload, by setPayload and by decode.
     */
    private long timestamp = 0;
    private short sequenceNum = 0;
    private short payloadSize = 0;
    private byte[] payload = null;
    private char eventType = 0;

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * required for event type == 12 && 15
     */
    public short getTotalIteration() {

        // Other event types return 0 whatever the sequence field holds.
        if (eventType == EVENT_TYPE_START || eventType == EVENT_TYPE_READY_ACKNOWLEDGED) {
            return sequenceNum;
        }

        return 0;
    }

    /**
     * requires for event type == 12 && 15
     */
    public int getCnfPayloadSize() {

        if (eventType == EVENT_TYPE_START || eventType == EVENT_TYPE_READY_ACKNOWLEDGED) {
            int ret = 0;
            // The payload is read as text in the platform default charset. The bytes "1024" give
            // 1024, while an empty, missing or non-numeric payload gives 0.
            String tmp = getPayload() == null ? "" : new String(getPayload());
            if (tmp.length() > 0) {
                try {
                    ret = Integer.parseInt(tmp);
                } catch (Exception e) {
                }
            }
            return ret;
        }
        return 0;
    }

    public short getSequenceNum() {
        return sequenceNum;
    }

    public short getPayloadSize() {
        return payloadSize;
    }

    public char getEventType() {
        return eventType;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSequenceNum(short sequenceNum) {
        this.sequenceNum = sequenceNum;
    }

    public void setEventType(char eventType) {
        this.eventType = eventType;
    }

    /**
     * Keeps the array by reference. The length is cast to short, so a payload longer than 32767
     * bytes wraps; 40000 becomes -25536.
     */
    public void setPayload(byte[] payload) {
        if (payload != null) {
            this.payload = payload;
            this.payloadSize = (short) payload.length;
        } else {
            this.payloadSize = 0;
            this.payload = null;
        }
    }

    public byte[] encode() {
        // Size is 14 fixed bytes plus payloadSize, e.g. 19 bytes for a 5-byte payload.
        byte[] buf = new byte[STX_LENGTH + TIMESTAMP_LENGTH + SEQUENCE_NUM_LENGTH + EVENT_TYPE_LENGTH + PAYLOAD_LEN_LENGTH
                + payloadSize];
        int offset = 0;
        //start of test message
        buf[offset] = 0x02;
        offset += STX_LENGTH;

        //timestamp
        HexFunc.longToBytes(timestamp, TIMESTAMP_LENGTH, buf, offset);
        offset += TIMESTAMP_LENGTH;

        // sequence num
        HexFunc.shortToBytes(sequenceNum, SEQUENCE_NUM_LENGTH, buf, offset);
        offset += SEQUENCE_NUM_LENGTH;

        // event type
        buf[offset] = (byte) eventType;
        offset += EVENT_TYPE_LENGTH;

        // payload size
        HexFunc.shortToBytes(payloadSize, PAYLOAD_LEN_LENGTH, buf, offset);
        offset += PAYLOAD_LEN_LENGTH;

        // payload
        if (payload != null && payload.length > 0) {
            System.arraycopy(payload, 0, buf, offset, payloadSize);
        }

        return buf;
    }

    public void decode(byte[] buf, int len) {
        // Reading is limited to the smaller of len and the array size.
        int avail = Math.min(len, buf.length);
        // Fewer than 14 bytes cannot hold the fixed fields.
        if (avail < STX_LENGTH + TIMESTAMP_LENGTH + SEQUENCE_NUM_LENGTH + EVENT_TYPE_LENGTH + PAYLOAD_LEN_LENGTH) {
            throw new IllegalArgumentException("Message too short: " + len);
        }
        // Reading starts after the start byte, whose value is not examined here.
        int offset = STX_LENGTH;
        timestamp = HexFunc.bytesToLong(buf, offset, TIMESTAMP_LENGTH);
        offset += TIMESTAMP_LENGTH;
        sequenceNum = HexFunc.bytesToShort(buf, offset, SEQUENCE_NUM_LENGTH);
        offset += SEQUENCE_NUM_LENGTH;
        // The byte is sign-extended, so only event types 0 to 127 decode to the value that was
        // encoded.
        eventType = (char) buf[offset];
        offset += EVENT_TYPE_LENGTH;
        payloadSize = HexFunc.bytesToShort(buf, offset, PAYLOAD_LEN_LENGTH);
        offset += PAYLOAD_LEN_LENGTH;
        // The payload must fit in the bytes left after the 14 fixed ones; with avail 20, sizes 0
        // to 6 pass. When this throws, the fields read above keep their new values and only
        // payloadSize is reset.
        if (payloadSize < 0 || payloadSize > avail - offset) {
            short invalidSize = payloadSize;
            payloadSize = 0;
            throw new IllegalArgumentException("Invalid payload size: " + invalidSize);
        }
        // A zero size leaves payload null, the same result as setPayload(null).
        if (payloadSize > 0) {
            payload = new byte[payloadSize];
            System.arraycopy(buf, offset, payload, 0, payloadSize);
        } else {
            payload = null;
        }
    }

    /**
     * Prints the fixed fields and the event type name, or UNKNOWN for other codes; payload bytes
     * are not printed.
     */
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("timestamp:").append(timestamp);
        sb.append("|sequenceNum:").append(sequenceNum);
        sb.append("|eventType:");
        switch(eventType){
            case EVENT_TYPE_DELAY_TEST:
                sb.append("DELAY_TEST");
                break;
            case EVENT_TYPE_UPSTREAM_JITTER:
                sb.append("UPSTREAM_JITTER");
                break;
            case EVENT_TYPE_DOWNSTREAM_JITTER:
                sb.append("DOWNSTREAM_JITTER");
                break;
            case EVENT_TYPE_UPSTREAM_BANDWIDTH:
                sb.append("UPSTREAM_BANDWIDTH");
                break;
            case EVENT_TYPE_DOWNSTREAM_BANDWIDTH:
                sb.append("DOWNSTREAM_BANDWIDTH");
                break;
            case EVENT_TYPE_READY:
                sb.append("EVENT_TYPE_READY");
                break;
            case EVENT_TYPE_START:
                sb.append("EVENT_TYPE_START");
                break;
            case EVENT_TYPE_STOP:
                sb.append("EVENT_TYPE_STOP");
                break;
            case EVENT_TYPE_ACTIVITY_TEST:
                sb.append("EVENT_TYPE_ACTIVITY_TEST");
                break;
            case EVENT_TYPE_READY_ACKNOWLEDGED:
                sb.append("EVENT_TYPE_READY_ACKNOWLEDGED");
                break;
            default:
                sb.append("UNKNOWN");
        }
        sb.append("|payloadLength:").append(payloadSize);

        return sb.toString();

    }

}
