/*
 * Stand-in for the Nokia UI API's Sound, which no package registry serves. It stands for the
 * phone's speaker: it keeps the data it is given, and play writes one line to standard output
 * with the byte count and the loop count. Only the members that NokiaSound calls are here. It is
 * kept out of the MIDlet jar.
 */
package com.nokia.mid.sound;

public class Sound
{
	public static final int FORMAT_WAV = 1;

	private byte[] data;

	public Sound(byte[] data, int type)
	{
		init(data, type);
	}

	/** A tone of the given note and duration in milliseconds; it holds no data. */
	public Sound(int note, long duration)
	{
	}

	public void init(byte[] data, int type)
	{
		this.data = data;
	}

	public void play(int loop)
	{
		System.out.println("Sound: play " + (data == null ? 0 : data.length) + " bytes, loop " + loop);
	}

	/**
	 * Does nothing here, while Nokia's stop halts playback.
	 */
	public void stop()
	{
	}
}
