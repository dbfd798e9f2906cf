package uk.co.cyderix.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * Tells whether another running copy of the program holds the lock file
 * user.home/<lockName>.tmp. The first copy to ask takes the lock and keeps it until it exits.
 */
public class JustOneLock
{
	protected static boolean debug = false;

	private String lockName;

	// Static so the lock outlives this object (JDiscFrame keeps it only as a local) and is held
	// for the life of the program.
	private static File lockFile;
	private static FileChannel channel;
	private static FileLock lock;

	public JustOneLock(String lockName)
	{
		this.lockName = lockName;
	}

	/**
	 * True when another program holds the lock. Otherwise this program takes it (if it has not
	 * already) and false is returned. If the lock file cannot be opened, false is returned, so
	 * the program runs as the only copy.
	 */
	public boolean isAppActive()
	{
		if (lock != null)
			return false;

		try
		{
			lockFile = new File(System.getProperty("user.home") + System.getProperty("file.separator") + lockName + ".tmp");
			channel = new RandomAccessFile(lockFile, "rw").getChannel();
			lock = channel.tryLock();

			if (lock == null)
			{
				// another program has it
				if (debug) System.out.println("JustOneLock: " + lockFile + " is held by another copy");
				channel.close();
				channel = null;
				return true;
			}

			// give the lock back and remove the file when this program ends
			Runtime.getRuntime().addShutdownHook(new Thread()
			{
				public void run()
				{
					unlockFile();
				}
			});
			if (debug) System.out.println("JustOneLock: locked " + lockFile);
			return false;
		}
		catch (IOException e)
		{
			System.out.println("JustOneLock could not use " + lockFile + ": " + e.getMessage());
			if (channel != null)
			{
				try
				{
					channel.close();
				}
				catch (IOException ignored)
				{
				}
				channel = null;
			}
			return false;
		}
	}

	private static void unlockFile()
	{
		try
		{
			if (lock != null)
			{
				lock.release();
				channel.close();
				lockFile.delete();
			}
		}
		catch (IOException e)
		{
			System.out.println("JustOneLock could not release " + lockFile + ": " + e.getMessage());
		}
	}
}
