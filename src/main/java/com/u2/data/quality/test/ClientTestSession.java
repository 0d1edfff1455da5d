/*
 * Pairs a DataTestTcpClient and a DataTestUdpClient aimed at one server and routes every decoded
 * message from either of them to the test currently running. initSession starts both clients and
 * blocks until the TCP client reports onConnected or 10 seconds pass. startTest creates or reuses
 * one test instance per class and makes it current; getTestResult reads that test's result, and
 * endSession closes both clients. setLogService must be called before initSession, because the
 * connection callbacks log through it with no null check.
 */
package com.u2.data.quality.test;

import com.u2.data.quality.U2DataTestMsg;
import com.u2.data.quality.tcp.DataTestTcpClient;
import com.u2.data.quality.tcp.DataTestTcpClientListener;
import com.u2.data.quality.udp.DataTestUdpClient;
import com.u2.data.quality.udp.DataTestUdpClientListener;
import com.u2.util.LogUtil;
import com.u2.util.logging.LogService;

import java.util.HashMap;

public class ClientTestSession implements DataTestTcpClientListener,DataTestUdpClientListener{

    private DataTestTcpClient dataTestTcpClient=null;
    private DataTestUdpClient dataTestUdpClient=null;

    private LogService logService=null;
    private String alliasName="";
    private String serverIpAddr="";
    private int tcpPort=0;
    private int udpPort=0;
    private boolean isConnected=false;
    /**
     * Monitor shared by initSession and onConnected; isConnected is checked and set under it, so a
     * connection that completes before the wait is not missed.
     */
    private Object isConnectedObserver = new Object();

    private HashMap<Class<? extends AbstractClientDataTest>, AbstractClientDataTest> clientDataTestList=null;
    private AbstractClientDataTest currentAbstractClientDataTest=null;

    public ClientTestSession(String alliasName,String serverAddr,int udpPort,int tcpPort){
        this.clientDataTestList=new HashMap<>();
        this.dataTestTcpClient=new DataTestTcpClient(alliasName,serverAddr,tcpPort);
        this.dataTestUdpClient=new DataTestUdpClient(alliasName,serverAddr,udpPort);
        this.alliasName=alliasName;
        this.dataTestTcpClient.setListener(this);
        this.dataTestUdpClient.setListener(this);
        this.serverIpAddr=serverAddr;
        this.udpPort=udpPort;
        this.tcpPort=tcpPort;
    }

    public String getAlliasName(){
        return alliasName;
    }

    public String getServerIpAddr(){
        return serverIpAddr;
    }

    public int getTcpPort(){
        return tcpPort;
    }

    public int getUdpPort(){
        return udpPort;
    }

    public LogService getLogService(){
        return logService;
    }
    public void setLogService(LogService logService){
        this.logService=logService;
    }

    //返回是否连接成功
    public boolean initSession(){
        // Reset so that an earlier connection does not count.
        isConnected=false;
        dataTestTcpClient.initDataTestClient();
        dataTestUdpClient.initDataTestClient();
        synchronized (isConnectedObserver){
            // onConnected may already have run before this lock was taken, so the flag is checked
            // before waiting. The wait ends on notify or after 10000 ms, and false is returned if
            // no connection came. Only the TCP connection sets the flag.
            if(isConnected) return true;
            else {
                try {
                    isConnectedObserver.wait(10000);
                } catch (InterruptedException e) {
                    // An interrupted wait counts as a failed connection and is logged at INFO.
                    isConnected=false;
                    logService.logError(getClass().getSimpleName(), LogUtil.LogLevel.INFO,"--",e.getLocalizedMessage(),e);
                }
            }
        }
        return isConnected;
    }

    public void endSession(){
        dataTestTcpClient.close();
        dataTestUdpClient.close();
    }

    //对外暴露，如果需要进行自定义发送包或延时发送，可以调用此接口
    public DataTestTcpClient getDataTestTcpClient(){
        return dataTestTcpClient;
    }

    //同理，如果需要进行自定义发送包或延时发送，可以调用此接口
    public DataTestUdpClient getDataTestUdpClient(){
        return dataTestUdpClient;
    }

    public void SendTcpTestDataMsg(U2DataTestMsg u2DataTestMsg){
        dataTestTcpClient.sendDataTestMsg(u2DataTestMsg);
    }

    public void SendUdpTestDataMsg(U2DataTestMsg u2DataTestMsg){
        dataTestUdpClient.sendDataTestMsg(u2DataTestMsg);
    }

    public void startTest(Class<? extends AbstractClientDataTest> extendAbstractClientDataTest) throws Exception {
        // Instances are cached per class, so any state a test keeps carries over when the same
        // class is started again.
        AbstractClientDataTest abstractClientDataTest=clientDataTestList.get(extendAbstractClientDataTest);
        if(abstractClientDataTest==null){
            // newInstance needs an accessible no-argument constructor; its failures propagate
            // through throws Exception.
            abstractClientDataTest=extendAbstractClientDataTest.newInstance();
            abstractClientDataTest.setClientTestSession(this);
            clientDataTestList.put(extendAbstractClientDataTest,abstractClientDataTest);
            // The test is made current before startTest, so replies that arrive while startTest
            // runs already reach it.
            this.currentAbstractClientDataTest=abstractClientDataTest;
            abstractClientDataTest.startTest();
        }else{
            abstractClientDataTest.setClientTestSession(this);
            this.currentAbstractClientDataTest=abstractClientDataTest;
            abstractClientDataTest.startTest();
        }
    }

    /**
     * Returns null until a test has been started.
     */
    public TestResult getTestResult(){
        AbstractClientDataTest abstractClientDataTest=currentAbstractClientDataTest;
        if(abstractClientDataTest!=null)
            return abstractClientDataTest.getResult();
        return null;
    }

    @Override
    public void onConnected(DataTestTcpClient client) {
        logService.log(dataTestTcpClient.getAlliasName(), LogUtil.LogLevel.INFO,"--","onConnected... SvrInfo:"+serverIpAddr+":"+tcpPort);
        synchronized (isConnectedObserver){
            isConnected=true;
            // Wakes initSession if it is waiting.
            isConnectedObserver.notify();
        }
    }

    @Override
    public void onDisconnected(DataTestTcpClient client) {
        logService.log(dataTestTcpClient.getAlliasName(), LogUtil.LogLevel.INFO,"--","onDisconnted... SvrInfo:"+serverIpAddr+":"+tcpPort);
    }

    @Override
    public void onConnecting(DataTestTcpClient client) {
        logService.log(dataTestTcpClient.getAlliasName(), LogUtil.LogLevel.INFO,"--","onConnecting... SvrInfo:"+serverIpAddr+":"+tcpPort);
    }

    //TCP服务端的消息到达也放到这里统一处理，分发给相关的监听.
    @Override
    public void onTestDataMsg(U2DataTestMsg dataTestMsg, DataTestTcpClient client) {
        // The current test is read once into a local, so a switch by startTest cannot change the
        // target between the null check and the call.
        AbstractClientDataTest abstractClientDataTest=currentAbstractClientDataTest;
        if(abstractClientDataTest!=null)
            abstractClientDataTest.onTestData(dataTestMsg);
    }

    //UDP服务端的消息到达也放到这里统一处理，分发给相关的监听.
    @Override
    public void onTestDataMsg(U2DataTestMsg dataTestMsg, DataTestUdpClient client) {
        AbstractClientDataTest abstractClientDataTest=currentAbstractClientDataTest;
        if(abstractClientDataTest!=null)
            abstractClientDataTest.onTestData(dataTestMsg);
    }

    @Override
    public void onInitFinish(DataTestUdpClient client) {
        // Sent over UDP as soon as the UDP client reports that its setup is done, with event type
        // 14 and the current time in milliseconds.
        U2DataTestMsg dataTestMsg=new U2DataTestMsg();
        dataTestMsg.setEventType((char) 14);
        dataTestMsg.setTimestamp(System.currentTimeMillis());
        client.sendDataTestMsg(dataTestMsg);
    }
}
