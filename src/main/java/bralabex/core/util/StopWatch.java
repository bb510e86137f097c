/*
 * Wall-clock timer based on System.currentTimeMillis, with -1 marking an unset start or stop.
 * start may run again only after stop or reset. getElapsedMillis measures up to now while running
 * and up to the stop time once stopped.
 */
package bralabex.core.util;

/**
 * 简单计时器
 */
public final class StopWatch
{
	private final static int NIL = -1;
	private long startMillis = NIL;
	private long stopMillis = NIL;

	/**
	 * 默认构建时计数器自动调用 {@link #start()}
	 */
	public StopWatch()
	{
		this(true);
	}

	/**
	 * 根据参数初始化计时器，如果参数为真，就立即启动计时
	 * @param autoStart
	 */
	public StopWatch(boolean autoStart)
	{
		if (autoStart)
		{
			start();
		}
	}

	public void start()
	{
		// A running watch cannot be restarted; after stop, start begins a new interval and clears
		// the stop time.
		if (startMillis != NIL && stopMillis == NIL)
		{
			throw new IllegalStateException("watch has started already and not stop yet");
		}
		startMillis = System.currentTimeMillis();
		stopMillis = NIL;
	}

	public void stop()
	{
		// stop does not check for a start, and after such a stop getElapsedMillis still throws
		// until start is called.
		if (this.stopMillis == NIL)
		{
			this.stopMillis = System.currentTimeMillis();
		}
		else
		{
			throw new IllegalStateException("watch has stop already");
		}
	}

	public StopWatch reset()
	{
		startMillis = NIL;
		stopMillis = NIL;
		return this;
	}

	public long getElapsedMillis()
	{
		if (startMillis == NIL)
		{
			throw new IllegalStateException("watch has not started yet");
		}
		if (stopMillis == NIL)
		{
			return System.currentTimeMillis() - startMillis;
		}
		else
		{
			return stopMillis - startMillis;
		}
	}

	public double getElapsedSeconds()
	{
		// 1.0d forces floating-point division, so 1500 ms gives 1.5 rather than 1.
		return 1.0d * getElapsedMillis() / 1000;
	}

	public String getSimpleSummary()
	{
		// Shows two decimals, such as "time elapsed = 1.50s".
		return String.format("time elapsed = %.2fs", getElapsedSeconds());
	}
}
