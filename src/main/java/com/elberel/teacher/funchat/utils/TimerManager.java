/*
 * Drives a single process-wide countdown over a list of appointments. start picks the first
 * appointment whose lsn_status is not 0 and schedules a Timer whose task adds one to mNowTime on
 * every tick, rather than reading a clock, and compares the result with that appointment's
 * lsn_begin_time. Close to the start time, timeout listeners are told on each tick; once the time
 * has passed, overdue listeners are told and the next valid appointment takes over, until none
 * remain and the timer cancels itself. setNowTime and setAppointments need to be called before
 * start, because mNowTime is the starting count and the list is read and changed in place by the
 * timer thread.
 */
package com.elberel.teacher.funchat.utils;

import com.welvonor.publicutils.log.AppLog;
import com.elberel.teacher.funchat.net.entity.Appointment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TimerManager {

	private static final String TAG = "TimerManager";
	
	private static TimerManager mInstance;
	private List<Appointment> mAppointments;
	
	/**
	 * 当前时间
	 */
	private long mNowTime;
	/**
	 * lsn_begin_time of mCurAppointment, the moment the countdown aims at.
	 */
	private long mCurTimeout;
	/**
	 * 倒计时提醒范围,默认为60
	 */
	private long mAlertTime = 60;
	/**
	 * Remaining time at which ON_TIME also fires; no setter changes it.
	 */
	private long mEndCallTime = 30;
	
	private Appointment mCurAppointment;
	
	private Timer mTimer;
	
	private List<ITimeoutListener> mTimeoutListeners;
	private List<IOverdueListener> mOverdueListeners;

	/**
	 * 即将超时提醒者
	 *
	 */
	public interface ITimeoutListener{
		public void onTimeout(Appointment appointment, TimeoutType type);
	}
	
	/**
	 * 超时提醒者
	 *
	 */
	public interface IOverdueListener{
		public void onOverdue(Appointment appointment);
	}
	
	/**
	 * Chains to nowTime 0, no list and an alert range of 60.
	 */
	private TimerManager(){
		this(0, null);
	}
	
	private TimerManager(long nowTime, List<Appointment> appointments){
		this(nowTime,appointments,60);
	}
	
	/**
	 * 
	 * @param nowTime  当前时间的时间戳
	 * @param appointments 约课列表
	 * @param alertTime 提醒时间范围
	 */
	private TimerManager(long nowTime, List<Appointment> appointments, long alertTime ){
		this.mNowTime = nowTime;
		this.mAppointments = appointments;
		this.mAlertTime = alertTime;
		
		this.mTimeoutListeners = new ArrayList<TimerManager.ITimeoutListener>();
		this.mOverdueListeners = new ArrayList<TimerManager.IOverdueListener>();
	}
	
	/**
	 * Lazily creates the one instance; synchronized so concurrent first calls cannot create two.
	 */
	public static synchronized TimerManager getInstance(){
		if(mInstance==null)
			mInstance = new TimerManager();
		return mInstance;
	}
	
	public long getNowTime(){
		return mNowTime;
	}
	
	public void setNowTime(long nowTime){
		this.mNowTime = nowTime;
	}
	
	/**
	 * 设置倒计时提醒范围
	 * @param alertTime
	 */
	public void setAlertTime(long alertTime){
		this.mAlertTime = alertTime;
	}
	
	public void setAppointments(List<Appointment> appointments){
		// The list is kept by reference; the timer removes entries from it, so callers see their
		// own list shrink.
		this.mAppointments = appointments;
	}
	
	/**
	 * 
	 * 停止定时器
	 */
	public void stop(){
		// Unlike cancel, stop also drops every listener, so the next start notifies nobody until
		// listeners register again.
		cancel();
		
		synchronized (mTimeoutListeners) {
			mTimeoutListeners.clear();
		}
		synchronized (mOverdueListeners) {
			mOverdueListeners.clear();
		}
	}
	
	/**
	 * 注册超时提醒监听
	 * @param listener
	 */
	public void registerTimeOutListener(ITimeoutListener listener){
		synchronized (mTimeoutListeners) {
			mTimeoutListeners.add(listener);
		}
	}
	
	/**
	 * 取消超时提醒监听
	 * @param listener
	 */
	public void unRegisterTimeOutListener(ITimeoutListener listener){
		synchronized (mTimeoutListeners) {
			mTimeoutListeners.remove(listener);
		}
	}
	
	/**
	 * 注册超时消息监听
	 * @param listener
	 */
	public void registerOverdueListener(IOverdueListener listener){
		synchronized (mOverdueListeners) {
			mOverdueListeners.add(listener);
		}
	}
	
	/**
	 * 取消超时消息提醒
	 * @param listener
	 */
	public void unRegisterOverdueListener(IOverdueListener listener){
		synchronized (mOverdueListeners) {
			mOverdueListeners.remove(listener);
		}
	}
	
	
	/**
	 * 获取下次有效课程
	 * @return
	 */
	private Appointment getValidAppointment(){
		// Removes leading entries with lsn_status 0 from the shared list and returns the first
		// other one, so afterwards the returned appointment sits at index 0.
		Iterator<Appointment> iterator = mAppointments.iterator();
		while(iterator.hasNext()){
			Appointment next = iterator.next();
			if(next.lsn_status==0){
				iterator.remove();
			}else{
				return next;
			}
		}
		return null;
	}
	
	/**
	 * 开启定时
	 */
	public synchronized void start(long delay, long period){
		/****
		 * 计时器正常运行时，停止定时 ，待下次启动
		 */
		cancel();
		
		if(mAppointments==null || mAppointments.isEmpty()){
			return;
		}
		
		mCurAppointment = getValidAppointment();
		
		if(mCurAppointment==null)
			return;
		
		mCurTimeout = mCurAppointment.lsn_begin_time;
		
		final Timer timer = new Timer();
		mTimer = timer;
		timer.scheduleAtFixedRate(new TimerTask(){
			@Override
			public void run() {
			synchronized (TimerManager.this) {
				// Timer.cancel does not stop a task that is already running or waiting for this
				// lock. Comparing against mTimer makes a task from an earlier timer return without
				// acting.
				if(mTimer!=timer){
					return;
				}
				mNowTime++;
				
				// Example with begin time 1000 and alert range 60: alerts fire on each tick from
				// 940 through 1000, ON_TIME fires as well at 970, and at 1001 the appointment is
				// overdue.
				long overdueInterval = mNowTime-mCurTimeout;
				if(overdueInterval>0){//超时
					AppLog.d(TAG,"onOverdue:"+mCurAppointment.toString());
					
					synchronized (mOverdueListeners) {
						if(mOverdueListeners!=null){
							// Listeners run on the timer thread while both locks are held; a
							// callback that registers or unregisters would change the list during
							// this loop.
							for(IOverdueListener listener:mOverdueListeners){
								listener.onOverdue(mCurAppointment);
							}
						}
					}
					
					// Index 0 is mCurAppointment, because getValidAppointment already removed the
					// skipped entries ahead of it.
					mAppointments.remove(0);
					
					mCurAppointment = getValidAppointment();
					
					if(mCurAppointment==null){
						// Calling this from inside the task is allowed: the lock is reentrant and
						// Timer.cancel may be called from its own task.
						cancel();
						return;
					}
					
					mCurTimeout = mCurAppointment.lsn_begin_time;
					
				}else if(mCurTimeout-mNowTime>=0 && mCurTimeout-mNowTime<=mAlertTime){//即将超时
					AppLog.d(TAG,"onTimeout:"+mCurAppointment.toString());
					
					synchronized (mTimeoutListeners) {
						if(mTimeoutListeners!=null){
							for(ITimeoutListener listener:mTimeoutListeners){
								listener.onTimeout(mCurAppointment,TimeoutType.ALERT_DIALOG);
							}
						}
					}
					
					// Exact equality, so ON_TIME fires once per appointment, and only if the count
					// actually lands on this value.
					if(mCurTimeout - mNowTime == mEndCallTime){
						synchronized (mTimeoutListeners) {
							if(mTimeoutListeners!=null){
								for(ITimeoutListener listener:mTimeoutListeners){
									listener.onTimeout(mCurAppointment,TimeoutType.ON_TIME);
								}
							}
						}
					}
				}
			}
			}
		}, delay, period);
	}
	
	/**
	 * 取消计时器
	 */
	public synchronized void cancel(){
		AppLog.d(TAG,"cancel..");
		if(mTimer!=null){
			mTimer.cancel();
			AppLog.d(TAG,"canceled..");
			mTimer = null;
		}
	}
	
	public static enum TimeoutType{
		ALERT_DIALOG,ON_TIME
	}

}
