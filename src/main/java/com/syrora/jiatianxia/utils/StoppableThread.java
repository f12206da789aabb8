/*
 * A Thread subclass that repeats taskBody until it is interrupted, or runs it once with
 * runOnlyOnce, then parks in a Looper until terminate quits it. Each instance registers itself by
 * name in a static map at construction, so stopThreadByName can find it; a later thread with the
 * same name replaces the entry. terminate and the run loop's finally both go through cleanUp,
 * which drops the map entry and calls the Cleannable once.
 */
package com.syrora.jiatianxia.utils;

import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StoppableThread extends Thread{
	
	private static final Map<String, StoppableThread> store = Collections.synchronizedMap(new HashMap<String, StoppableThread>());

	private volatile Looper looper;

	public StoppableThread(String name) {
		super(name);
		store.put(name, this);
	}

	private Cleannable cleannable;
	
	private boolean running = false;
	
	private boolean runOnlyOnce = false;  //是否只执行一次
	
	public void setRunOnlyOnce(boolean runOnlyOnce){
		this.runOnlyOnce = runOnlyOnce;
	}
	
	public void setCleannable(Cleannable cleannable) {
		Log.d("setCleannable", "StoppableThread="+this.hashCode()+",cleannable="+cleannable);
		// Only the first Cleannable set is kept; later calls are ignored until cleanUp clears it.
		if(this.cleannable==null){
			this.cleannable = cleannable;
		}
	}
	
	protected void taskBody() throws InterruptedException{
		//移步子类编写业务逻辑
	}
	
	/**
	 * 通过线程名称去除线程
	 */
	public static void clearThreadByName(String name) {
		store.remove(name);
	}
	
	/**
	 * 通过线程名称停止线程
	 */
	public static void stopThreadByName(String name) {
		StoppableThread p = store.get(name);
		if (p != null) {
			if (p.isAlive()) {
				p.terminate();
			}
		}
	}

	@Override
	public final void run() {
		if(Looper.myLooper() == null)
        {
            Looper.prepare();
            looper = Looper.myLooper();
        }
		
		running = true;
		
		try
		{
		    do{
		       if(Thread.currentThread().isInterrupted()){
		    	   break;
		       }
		       taskBody();
		       if(runOnlyOnce){
		    	   Log.d("run()", "线程自然终止");
		    	   return;
		       }
		    }while(true);
			
		}catch(InterruptedException ie){
			Log.e("run()", ie.toString());
		}finally{
			// running is false only after terminate, so cleanUp runs here only for terminated
			// threads. Looper.loop then blocks until the looper is quit, even after a runOnlyOnce
			// return.
			if (!running) {
				cleanUp();
			}
			Looper.loop();
		}
	}
	
	protected void cleanUp() {
		Log.d("cleanUp()", "StoppableThread="+this.hashCode()+",cleannable="+cleannable);
		synchronized (store) {
			// The identity check, made under the map's own lock, keeps a newer thread registered
			// under the same name from being removed.
			if (store.get(this.getName()) == this) {
				clearThreadByName(this.getName());
			}
		}
		if(this.cleannable!=null){
			this.cleannable.clean();
			this.cleannable = null;
			System.out.println("do clean here");
		}
	}
	
	public void terminate(){
		if(!this.isInterrupted()){
			this.cleanUp();
		}
		running = false;
		this.interrupt();
		Looper l = looper;
		if (l != null) {
			l.quit();
		}
		Log.d("terminate()", "线程状态:"+this.getState().toString());
	}
	
	public static interface Cleannable {
		public void clean();
	}
	
}
