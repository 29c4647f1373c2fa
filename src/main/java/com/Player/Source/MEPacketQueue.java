/*
 * A fixed-capacity blocking FIFO of byte-array packets that adds nothing beyond
 * ArrayBlockingQueue.
 */
package com.Player.Source;

import java.util.concurrent.ArrayBlockingQueue;

public class MEPacketQueue extends ArrayBlockingQueue<byte[]>
{
	public MEPacketQueue(int capacity)
	{
		super(capacity);
	}
}
