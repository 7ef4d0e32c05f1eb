package com.talmezo.common;

import android.os.Message;

/**
 * Receives the messages that a WeakHandler posts on the main thread.
 */
public interface IMessageHandler
{
	public void handleMessageFromHandler(Message msg);
}
