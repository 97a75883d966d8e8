/*
 * Base for reporters run on their own thread. run keeps calling printMessage until stop sets the
 * volatile flag.
 */
package com.torvenix.sandr;

abstract class UIReporter implements Runnable{
	SandRCore src = null;
	volatile boolean stopped = false;

	UIReporter(SandRCore src) {
		this.src = src;
	}
	
	void stop(){
		stopped = true;
	}
	
	public void run(){
		while((null != src) && !stopped) printMessage();
	}
	
	abstract void printMessage();
}
