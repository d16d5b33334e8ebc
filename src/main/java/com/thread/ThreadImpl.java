/*
 * Contract for a repeating task: an action plus a flag that decides whether it keeps running.
 */
package com.thread;

public interface ThreadImpl
{

	public abstract void threadAction();

	public abstract void setActionResult(boolean result);

	public abstract boolean getActionResult();
}
