package com.talmezo.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its IMessageHandler weakly, so a posted message never keeps a
 * module alive, and hands it each message.
 */
public class WeakHandler extends Handler
{
	private final WeakReference<IMessageHandler> mMessageHandler;

	public WeakHandler(IMessageHandler messageHandler)
	{
		super(Looper.getMainLooper());
		mMessageHandler = new WeakReference<IMessageHandler>(messageHandler);
	}

	@Override
	public void handleMessage(Message msg)
	{
		IMessageHandler messageHandler = mMessageHandler.get();
		if (messageHandler != null)	messageHandler.handleMessageFromHandler(msg);
	}
}
