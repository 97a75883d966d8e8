package com.torvenix.sandr;

import java.awt.EventQueue;

import javax.swing.JLabel;

class MessageReporter extends UIReporter{
	JLabel target = null;
	String shown = null;

	MessageReporter(SandRCore src, JLabel target) {
		super(src);
		this.target = target;
	}
	
	void printMessage(){
		show(src.getMessage());
	}

	// Set on the event thread, and only when it changes, since the reporter's loop does not pause.
	void show(String text){
		if(!text.equals(shown)) EventQueue.invokeLater(() -> target.setText(text));
		shown = text;
	}
}
