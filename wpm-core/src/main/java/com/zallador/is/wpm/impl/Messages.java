/*
 * Collects text lines under one required message type; lines can be appended one by one or
 * replaced wholesale, and callers read them only through an unmodifiable view.
 */
package com.zallador.is.wpm.impl;

import com.zallador.is.wpm.api.IMessage;
import com.zallador.is.wpm.api.MessageType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Basic implementation of IMessage
 *
 */
public class Messages implements IMessage {
	
	private MessageType type = null;
	private List<String> textList = null;
	
	public Messages(MessageType type) {
		if (type == null) {
			throw new IllegalArgumentException("type' is required");
		}
		this.type = type;
		this.textList = new ArrayList<String>();
	}
	
	public Messages(MessageType type, String message) {
		this(type);
		this.textList.add(message);
	}

	@Override
	public List<String> getText() {
		if (textList == null) {
			textList = new ArrayList<>();
		}
		return Collections.unmodifiableList(textList);
	}

	public void addText(String text) {
		// Null lines are dropped silently, unlike the constructor that takes a message, which adds
		// its argument as is.
		if (text != null) {
			this.textList.add(text);
		}
	}

	public void setText(List<String> text) {
		if (text == null) {
			textList = new ArrayList<>();
		} else {
			// Copying the input list means later changes made by the caller do not alter this
			// message.
			this.textList = new ArrayList<>(text);
		}
	}

	@Override
	public MessageType getType() {
		return this.type;
	}

	public void setType(MessageType type) {
		this.type = type;

	}

	@Override
	public String toString(){
		if (textList == null) {
			return super.toString();
		}
		// Type T with lines a and b prints as "T [a, b]".
		return this.type + " " + this.textList.toString();
	}
	
}
