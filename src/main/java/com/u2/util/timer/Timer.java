/*
 * Schedules one-shot and repeating callbacks at whole-second resolution. setTimeout and
 * setInterval register a TimerInfo, under the write lock, in an id map and in a TreeMap from
 * expiry second to list. The thread started by the constructor polls every millisecond and takes
 * the earliest second once it is due. It removes or re-arms that second's entries, then calls the
 * listener outside the lock. close stops the loop and joins the thread.
 */
package com.u2.util.timer;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 实现一个定时器.
 * 
 *
 */
public class Timer implements Runnable{
	
	private TimerListener timerListener;
	
	/**
	 * Volatile, so the polling thread sees close without holding the lock.
	 */
	private volatile boolean isClose = false;
	
	// 存储定时器信息的Map
	private HashMap<Integer, TimerInfo> hashMapTimer = new HashMap<Integer, TimerInfo>();
	
	// 定时器时间排列Map
	private TreeMap<Long, LinkedList<TimerInfo> > treeMapTimer = new TreeMap<Long, LinkedList<TimerInfo>>(new TimerInfoComperator());
	
	/**
	 * Every change takes the write lock; the read lock is used only to peek at the earliest key.
	 */
	private ReentrantReadWriteLock timerLock = new ReentrantReadWriteLock();
	
	private AtomicInteger runningId = new AtomicInteger();
	
	private Thread checkExpiredThread;
	
	public Timer() {
		// Ids start at 1 and grow with every new timer; an interval keeps its id while it runs.
		this.runningId.set(1);
		// Polling starts at once. A timer that expires before setTimerListener is called is
		// removed without any callback.
		this.checkExpiredThread = new Thread(this);
		this.checkExpiredThread.start();
	}
	
	public void close() {
		try {
			this.isClose = true;
			// join waits for the current poll, including any callback in progress, to finish.
			checkExpiredThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 设置时钟事件监听器，以供回调.
	 * @param timerListener
	 */
	public void setTimerListener(TimerListener timerListener) {
		this.timerListener = timerListener;
	}
	
	/**
	 * 设置单次定时器.
	 * @param elapse 
	 * @param objectParam
	 * @return
	 */
	public int setTimeout(int elapse, Object objectParam) {
		this.timerLock.writeLock().lock();
		
		TimerInfo timerInfo = new TimerInfo();
		// Expiry is a whole second. If now is 1000.7 s and elapse is 5, the key is 1005, which
		// fires at 1005.0, about 4.3 s later. An elapse of 0 or less fires on the next poll.
		timerInfo.expiredTime = (System.currentTimeMillis() / 1000) + elapse;
		timerInfo.objectParam = objectParam;
		timerInfo.elapse = elapse;
		timerInfo.id = this.getNextRunningId();
		timerInfo.timerType = TimerInfo.TimerType.TIMEOUT;

		hashMapTimer.put(timerInfo.id, timerInfo);
		LinkedList<TimerInfo> list = treeMapTimer.get(timerInfo.expiredTime);
		if (list == null) {
			list = new LinkedList<TimerInfo>();
			list.add(timerInfo);
			treeMapTimer.put(timerInfo.expiredTime, list);
		} else {
			list.add(timerInfo);
		}

		this.timerLock.writeLock().unlock();
		return timerInfo.id;
	}

	/**
	 * 设置多次定时器.
	 * @param elapse
	 * @param objectParam
	 * @return
	 */
	public int setInterval(int elapse, Object objectParam) {
		this.timerLock.writeLock().lock();

		TimerInfo timerInfo = new TimerInfo();
		timerInfo.expiredTime = (System.currentTimeMillis() / 1000) + elapse;
		timerInfo.objectParam = objectParam;
		timerInfo.elapse = elapse;
		timerInfo.id = this.getNextRunningId();
		timerInfo.timerType = TimerInfo.TimerType.INTERVAL;
		hashMapTimer.put(timerInfo.id, timerInfo);
		LinkedList<TimerInfo> list = treeMapTimer.get(timerInfo.expiredTime);
		if (list == null) {
			list = new LinkedList<TimerInfo>();
			list.add(timerInfo);
			treeMapTimer.put(timerInfo.expiredTime, list);
		} else {
			list.add(timerInfo);
		}

		this.timerLock.writeLock().unlock();
		return timerInfo.id;
	}
	
	/**
	 * 删除定时器.
	 * @param id
	 */
	public void removeTimeout(int id) {
		this.timerLock.writeLock().lock();
		// An unknown or already-fired one-shot id does nothing. For an interval, the map holds the
		// current re-armed copy, so that copy is the one removed.
		TimerInfo timerInfo = hashMapTimer.get(id);
		if (timerInfo != null) {
			LinkedList<TimerInfo> list = treeMapTimer.get(timerInfo.expiredTime);
			if (list != null)
				list.remove(timerInfo);
			if (list.size() == 0)
				treeMapTimer.remove(timerInfo.expiredTime);
			hashMapTimer.remove(id);
		}
		this.timerLock.writeLock().unlock();
	}
	
	/**
	 * 删除多次定时器.
	 * @param id
	 */
	public void removeInterval(int id) {
		this.removeTimeout(id);
	}
	
	/**
	 * 获得下一个本次运行期的Id.
	 * @return
	 */
	private int getNextRunningId() {
		// Returns 1, 2, 3 and so on; the counter is atomic, so ids stay unique across threads.
		return this.runningId.getAndIncrement();
	}
	
	private boolean hasExpired() {
		this.timerLock.readLock().lock();		
		Iterator<Long> iterator = treeMapTimer.keySet().iterator();
		if (iterator.hasNext()) {
			Long timerKey = iterator.next();
			// Only the earliest key is examined, and one second's list is handled per call.
			// Because the call returns true, run skips its sleep and handles the next due second
			// immediately.
			if (timerKey > System.currentTimeMillis() / 1000) {
				this.timerLock.readLock().unlock();// 没有到期的定时器
				return false;
			}

			// A ReentrantReadWriteLock read lock cannot be upgraded. It is released first, and the
			// list is fetched again under the write lock because another thread may have changed
			// it in between.
			this.timerLock.readLock().unlock();// 有到期的定时器
			LinkedList<TimerInfo> returnList = new LinkedList<TimerInfo>();

			this.timerLock.writeLock().lock();
			LinkedList<TimerInfo> list = treeMapTimer.get(timerKey);
			if (list != null) {
				Iterator<TimerInfo> listIter = list.iterator();
				while (listIter.hasNext()) {
					TimerInfo timerInfo = listIter.next();
					if (timerInfo.timerType == TimerInfo.TimerType.INTERVAL) {
						// The re-armed copy counts its expiry from now, not from the old expiry,
						// so a late firing shifts the rest of the schedule. It never lands in the
						// second being handled, whose list is being iterated.
						TimerInfo clone = (TimerInfo) timerInfo.clone();
						// For example, with a key of 1005, now at 1007 and an elapse of 5, the
						// copy goes to 1012. With an elapse of 0 it goes to max(1007, 1006) =
						// 1007.
						clone.expiredTime = Math.max(System.currentTimeMillis() / 1000 + timerInfo.elapse, timerKey + 1);
						// Removing through the iterator avoids ConcurrentModificationException on
						// the list being walked.
						listIter.remove();
						LinkedList<TimerInfo> expiredList = treeMapTimer.get(clone.expiredTime);
						if (expiredList == null) {
							LinkedList<TimerInfo> newList = new LinkedList<TimerInfo>();
							newList.add(clone);
							treeMapTimer.put(clone.expiredTime, newList);
						} else
							expiredList.add(clone);

						if (list.size() == 0)
							treeMapTimer.remove(timerKey);
						// The copy replaces the fired entry under the same id, so removeInterval
						// keeps working.
						hashMapTimer.put(clone.id, clone);
						returnList.add(timerInfo);
					} else {
						listIter.remove();
						if (list.size() == 0)
							treeMapTimer.remove(timerKey);

						hashMapTimer.remove(timerInfo.id);
						returnList.add(timerInfo);
					}
				}
			}

			this.timerLock.writeLock().unlock();

			// 在锁外回调到期的定时器
			Iterator<TimerInfo> returnIter = returnList.iterator();
			while (returnIter.hasNext()) {
				TimerInfo timerInfo = returnIter.next();
				// The listener is read once, so a concurrent setTimerListener cannot change it
				// between the null check and the call.
				TimerListener listener = this.timerListener;
				if (listener != null) {
					try {
						// The callback runs on the timer thread without the lock, so it may add or
						// remove timers. A slow callback delays later ones. Only RuntimeException
						// is caught.
						listener.onTimeoutEvt(timerInfo.timerType, timerInfo.id, timerInfo.objectParam);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
			returnList.clear();

			return true;
		} else {
			this.timerLock.readLock().unlock();
			return false;
		}
	}
	
	/**
	 * Orders keys the same way as Long's natural ordering, so the first key is the earliest
	 * second.
	 */
	class TimerInfoComperator implements Comparator<Long> {

		@Override
		public int compare(Long t1, Long t2) {
			if (t1 > t2) {
				return 1;
			} else if (t1 < t2) {
				return -1;
			} else {
				return 0;
			}

		}
	};

	@Override
	public void run() {
		while (!isClose) {
			// Sleeps only when nothing fired, so a backlog is drained without pauses.
			if (!hasExpired()) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}		
	}
}
