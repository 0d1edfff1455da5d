/*
 * Static entry point to a native library. Each public method forwards to a private native
 * overload, passing reference 0 as its first argument. The CFG_ constants are keys passed to set.
 * LOG_ values are levels, CONNECTMODE_ values are connection modes, and CONNECTSTATE_ values are
 * states.
 */
package com.elnebex.siphone;

public class Cosstc 
{
	//configuration string
	public static final int CFG_CONNECTMODE = 1;    
	public static final int CFG_STSIP       = 2;    
	public static final int CFG_STCPORT     = 3;    
	public static final int CFG_SIPIP       = 4;    
	public static final int CFG_SIPPORT     = 5; 
	public static final int CFG_SSLCERTFILE = 6;    
	public static final int CFG_SSLPKEYFILE = 7;    
	public static final int CFG_ACCOUNT     = 8;	   
	/**
	 * Level 0 disables logging, which matches LOG_NONE.
	 */
	public static final int CFG_LOGLEVEL    = 9; 	//0 = off
	public static final int CFG_LOGFILE     = 10; 
	public static final int CFG_QOSINTVAL   = 11;   
	public static final int CFG_QOSPERIOD   = 12;
	public static final int CFG_ACTIVITE    = 13;      
	public static final int CFG_STSPORT     = 14;
	public static final int CFG_SSLPORT     = 15;   
	public static final int CFG_SSLROOTCERT = 16;  
    
    //LOG
    public static final int LOG_NONE  = 0;	   
    public static final int LOG_EVENT = 1;   
    public static final int LOG_CRIT  = 2;  
    public static final int LOG_ERR   = 3;  
    public static final int LOG_WARN  = 4;  
    public static final int LOG_INFO  = 5;
    /**
     * The debug levels run in reverse: LOG_DBG1 is 8 and LOG_DBG3 is 6.
     */
    public static final int LOG_DBG1  = 8;
    public static final int LOG_DBG2  = 7;
    public static final int LOG_DBG3  = 6;
    
    //CONNECTMODE
    public static final int CONNECTMODE_AUTO  = 0;	   
    public static final int CONNECTMODE_UDPHTTPS = 1;   
    public static final int CONNECTMODE_UDPHTTP  = 2;  
    public static final int CONNECTMODE_HTTPS   = 3;    
    public static final int CONNECTMODE_HTTP  = 4;
   
    //STATE
    public static final int CONNECTSTATE_DISCONNECT = 0;
    public static final int CONNECTSTATE_CONNECTED = 1;
     
	//state information
    public static final int CONNECTMODE =  CFG_CONNECTMODE;
    public static final int CONNECTSTATE = 2;
    public static final int CONNECTQOS =   3; 
    
	/**
	 * All public wrappers use reference 0, so every call goes to the single instance that
	 * reference selects.
	 */
	public static int set(int aCfg, String aValue)
	{
		return set(0, aCfg, aValue);
	}
	
	public static int create()
	{ return create(0);	}
	
	public static int start()	
	{ return start(0); }
	
	public static void stop()
	{ stop(0); }

	public static int reset(boolean aRegisterNow)
	{ return reset(0, aRegisterNow);	}
	
	public static int get(int index)
	{  return get(0, index); }
		
	public static String https(String command)
	{ return https(0, command);  }
	
	public static void log(String tag, int level, int mmt, int nwkaddr, String value)
	{ log(0, tag, level, mmt, nwkaddr, value);  } 
    
	/**
	 * Native counterparts take the reference first, then the same arguments as their public
	 * wrappers.
	 */
	private static native int set(long reference, int aCfg, String aValue);
	private static native int create(long reference);
	private static native int start(long reference);
	private static native void stop(long reference);
	private static native int reset(long reference, boolean aRegisterNow);
	private static native String https(long reference, String command);
	private static native void log(long reference, String tag, int level, int mmt, int nwkaddr, String value);
	private static native int get(long reference, int Cfg);
}
