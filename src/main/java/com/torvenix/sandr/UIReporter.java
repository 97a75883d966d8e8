package com.torvenix.sandr;

abstract class UIReporter implements Runnable{
	SandRCore src = null;
	boolean stopped = true;

	UIReporter(SandRCore src) {
		this.src = src;
	}
	
	void stop(){
		stopped = true;
	}
	
	public void run(){
		// Cleared here, so a stop() called before run() is overwritten.
		stopped = false;
		while((null != src) && !stopped) printMessage();
	}
	
	abstract void printMessage();
}
