package com.privalor.com.lims.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 生成唯一id
 */
public class GikamIdHelper
{
	private static final AtomicLong LAST_ID = new AtomicLong();
	
	/**
	 * Milliseconds since 1970 times 1000, plus one for each id already given in that millisecond;
	 * unique across threads, and across restarts while fewer than 1000 ids are made a millisecond.
	 */
	public static Long nextId()
	{
		return LAST_ID.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis() * 1000));
	}
}
