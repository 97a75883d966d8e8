package com.torvenix.sandr;

import java.awt.EventQueue;

class ProcessWatcher implements Runnable{
	Thread processor = null;
	SandRGui gui = null;

	ProcessWatcher(Thread processor, SandRGui gui) {
		this.processor = processor;
		this.gui = gui;
	}
	
	public void run(){
		try{
			processor.join();
			// Time for each reporter's last poll (SearchReporter sleeps 100 ms between polls).
			Thread.sleep(300);
		}catch(InterruptedException ex){
		}
		// endRun stops and joins this thread, so it runs on the event thread instead.
		EventQueue.invokeLater(new Runnable(){
			public void run(){
				gui.endRun();
			}
		});
	}
}
