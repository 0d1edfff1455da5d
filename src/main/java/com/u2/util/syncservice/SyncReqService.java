/*
 * Pairs a request with its later response by key. SyncReq registers a SyncReqObj with a clamped
 * timeout. A responder calls SyncReqResponse to store the result and wake the waiter. WaitResp
 * blocks until that happens or until the monitor daemon marks the request expired. The monitor
 * scans the shared Hashtable every monitorWaitTime milliseconds; it flags expired entries, wakes
 * their waiters and removes them. Expiry happens only after start is called. The limits default to
 * 0, so with maxSyncReq unset every SyncReq throws.
 */
package com.u2.util.syncservice;

import java.util.Enumeration;
import java.util.Hashtable;

public class SyncReqService {

    // 当前线程监控的等待同步响应信息的map
    private Hashtable<String, SyncReqObj> syncReqObjList;
    /**
     * 当前系统可以接受的最大同时同步请求数 可通过SyncReqObjList.size()与该值相比较 用于决定同步请求是否会造成系统繁忙
	 **/
    private int maxSyncReq;

    /** 当前系统接收的最大同步请求超时时间,监控线程在此时间后对同步请求将做超时处理 **/
    private int maxTimeOut;
    /** 当前系统接收的最小同步请求超时时间 **/
    private int minTimeOut;
    /** 监控线程在执行时进行Sleep的时长也可称为监控线程的唤醒时间 **/
    private int monitorWaitTime;
    /** 服务类中的一个实例 用于同步监控请求是否超时状态并且对超时的同步请求进行超时处理 **/
    private SyncReqMonitorThread syncReqObjListThread = new SyncReqMonitorThread();

    public SyncReqService() {
        // As a daemon, the monitor does not keep the JVM running.
        syncReqObjListThread.setDaemon(true);
        syncReqObjList = new Hashtable<String, SyncReqObj>();
    }

    public void start() {
        // Thread.start may only be called once; a second call throws IllegalThreadStateException.
        syncReqObjListThread.start();
    }

    /* 设置及获取监控线程进行sleep的时间 并且注意该设置 不要小于minTimeOut或大于maxTimeOut中最小的部分 */
    public int getMonitorWaitTime() {
        return monitorWaitTime;
    }

    public void setMonitorWaitTime(int monitorWaitTime) {
        this.monitorWaitTime = monitorWaitTime;
    }

    /* 设置及获取最大允许的同步请求数 */
    public int getMaxSyncReq() {
        return maxSyncReq;
    }

    public void setMaxSyncReq(int maxSyncReq) {
        this.maxSyncReq = maxSyncReq;
    }

    /* 设置及获取最小允许的同步请求超时时间 */
    public int getMinTimeOut() {
        return minTimeOut;
    }

    public void setMinTimeOut(int minTimeOut) {
        this.minTimeOut = minTimeOut;
    }

    /* 设置及获取最大允许的同步请求超时时间 */
    public int getMaxTimeOut() {
        return maxTimeOut;
    }

    public void setMaxTimeOut(int maxTimeOut) {
        this.maxTimeOut = maxTimeOut;
    }

    /* 实现功能:主要功能在于等待同步请求的应答，或同步请求超时 */
    public Object WaitResp(String reqKey) throws SyncWaitException, SyncTimeOutException {
        // 以reqKey为key获取对应的SyncReqObj
        SyncReqObj objSyncReq = null;
        // A key removed by the monitor after expiry is no longer found, so a late WaitResp gets
        // SyncWaitException rather than SyncTimeOutException.
        objSyncReq = syncReqObjList.get(reqKey);
        // 若请求回应对象不存在 抛出异常
        if (objSyncReq == null) {
            throw new SyncWaitException("SnycReqObj not found for reqKey:" + reqKey);
        } else {
            // 若存在 则对所响应参数进行判断
            Object resObject = objSyncReq.getResObject();
            // 如果该参数不存在 则进行等待 并在监控线程结束其等待的提示下，判断是否是超时到期或正常返回提醒
            if (resObject == null) {
                // If the response arrives between the null check and this call, waitReq returns at
                // once, because its loop tests isReqSucc before waiting.
                boolean isReqWait = objSyncReq.waitReq();
                // 等待被中断
                if (!isReqWait) {
                    throw new SyncWaitException("SnycReqObj.waitReq() being interrupt while in wait() state.");
                }
                // 请求超时
                if (objSyncReq.isReqTimeOut()) {
                    // The monitor has already removed this entry, so nothing is removed here.
                    throw new SyncTimeOutException("SyncReqObject have no response within the timeout period.");
                }
                // 若没有过期 删除该请求
                syncReqObjList.remove(reqKey);
                // 返回响应情况
                return objSyncReq.getResObject();
            }
            // 若存在则准备返回结果
            else {
                // The response arrived before WaitResp was called. Removing the entry frees a slot
                // counted against maxSyncReq.
                syncReqObjList.remove(reqKey);
                return resObject;
            }
        }
    }

    /* 实现功能:添加同步请求 */
    public void SyncReq(String reqKey, Object reqObject, int timeout) throws SyncReqFullException {
        // 判断同步请求数目是否溢出后抛出异常
        if (syncReqObjList.size() >= maxSyncReq) {
            throw new SyncReqFullException("Maximum SyncReq limit reached");
        }
        // The timeout is clamped into the range [minTimeOut, maxTimeOut]. With min 1000 and max
        // 30000, a timeout of 60000 becomes 30000 and 500 becomes 1000. If min exceeds max, min
        // wins.
        int resultTimeOut = 0;
        // 确定最终使用timeout
        if (timeout > maxTimeOut) {
            resultTimeOut = maxTimeOut;
        } else {
            resultTimeOut = timeout;
        }
        if (resultTimeOut < minTimeOut) {
            resultTimeOut = minTimeOut;
        }

        // 存入并记录时间
        SyncReqObj objSyncReq = new SyncReqObj(reqKey, reqObject);
        objSyncReq.setReqTime(System.currentTimeMillis());
        objSyncReq.setReqTimeout(resultTimeOut);
        // Putting an existing key replaces the earlier entry in the map.
        syncReqObjList.put(reqKey, objSyncReq);
    }

    /* 实现功能:同步请求的应答功能，且该类中可单独处理接收到的其它非同步请求的反应功能 */
    public boolean SyncReqResponse(String reqKey, Object response) {
        // 判断是否存在请求队列中
        SyncReqObj objSyncReq = null;
        objSyncReq = syncReqObjList.get(reqKey);
        if (objSyncReq == null) {
            // The key was never registered, was already answered and collected, or expired and was
            // removed by the monitor.
            return false;// 没有这个key，返回false
        } else {
            // 记录响应并标记成功
            objSyncReq.setResObject(response);
            // The response is stored and the flag set before notifying, so the woken waiter leaves
            // its loop and reads a non-null result.
            objSyncReq.setReqSucc(true);

            // WaitResp 会在收到该唤醒信号后 去syncReqList中获取该结果
            objSyncReq.notifyReq();
            return true;
        }
    }

    /* 实现功能:获取当前同步请求数 */
    public synchronized int getCurrentSyncReq() {
        return syncReqObjList.size();
    }

    /* 内部类实现线程等待监控 */
    public class SyncReqMonitorThread extends Thread {
        @Override
        public synchronized void run() {
            while (true) {
                try {
                    SyncReqObj syncReqObj;
                    // The Enumeration returned by Hashtable.elements is not fail-fast, so removing
                    // entries during the scan does not throw.
                    Enumeration<SyncReqObj> e = syncReqObjList.elements();
                    while (e.hasMoreElements()) {
                        syncReqObj = e.nextElement();
                        // 过期处理,删除过期监视点
                        if (syncReqObj.isExpired()) {
                            // 请求结果超时标记
                            syncReqObj.setReqTimeOut(true);
                            // 提示其线程结束等待
                            syncReqObj.notifyReq();
                            // 从内存中删除一个过期了的syncReq
                            syncReqObjList.remove(syncReqObj.getReqKey());
                        }
                    }
                    // Expiry is detected only on a scan, so a request can wait up to its timeout
                    // plus monitorWaitTime. For example, a timeout of 1000 with a wait time of 500
                    // expires between 1000 and about 1500 ms.
                    Thread.sleep(monitorWaitTime);
                } catch (Exception lo) {
                    // Catching every exception keeps the monitor loop alive.
                    lo.printStackTrace();
                }
            }
        }
    }
}
