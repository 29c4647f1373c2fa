/*
 * A bounded blocking FIFO of byte arrays whose capacity is fixed at construction.
 */
package com.Player.Source;

import java.util.concurrent.ArrayBlockingQueue;

public class ArrayQueue extends ArrayBlockingQueue<byte[]>
{
	public ArrayQueue(int capacity)
	{
		super(capacity);
	}
}
