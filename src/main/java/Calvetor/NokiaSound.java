package Calvetor;

import java.io.IOException;
import java.io.InputStream;

class NokiaSound extends Sound {
	private com.nokia.mid.sound.Sound[] data;
	private com.nokia.mid.sound.Sound tmpData;

	public NokiaSound() {
		data=new com.nokia.mid.sound.Sound[4];
		// The buffer lengths passed here are byte sizes of the bundled wav resources.
		loadFromFile(0, "/joined.wav", 4825, com.nokia.mid.sound.Sound.FORMAT_WAV);
		loadFromFile(1, "/msgin.wav", 9996, com.nokia.mid.sound.Sound.FORMAT_WAV);
		loadFromFile(2, "/msgout.wav", 3461, com.nokia.mid.sound.Sound.FORMAT_WAV);
		loadFromFile(3, "/msgwrite.wav", 1893, com.nokia.mid.sound.Sound.FORMAT_WAV);
	} // NokiaSound

	/**
	 * Returns 0 on success, -1 on a read error, 2 when there is no data array and 3 for a bad
	 * index. The length must match the resource size, because the buffer is read in full.
	 */
	private int loadFromFile(int index, String fileName, int length, int type)
	{
		if(index<0||index>=data.length)
		{
			/* WRONG INDEX */
			return 3;
		}
		if(data==null)
		{
			/* DATA ARRAY DOESN'T EXIST */
			return 2;
		}
		else
		{
			/* DATA ARRAY EXISTS */
			InputStream is=getClass().getResourceAsStream(fileName);
			try
			{
				byte[] bytes=new byte[length];
				new java.io.DataInputStream(is).readFully(bytes);
				data[index]=new com.nokia.mid.sound.Sound(bytes,type);
				data[index].init(bytes,type);
				return 0;				
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
				return -1;
			}
			finally
			{
				try { is.close(); } catch(Exception ex) {}
			}
		}
	} // loadFromFile

	public int playTone(int soundnote, int soundduration) {
		/* SOUNDNOTE = [0..127], SOUNDDURATION = in milliseconds (ms) */
		try	{
			tmpData = new com.nokia.mid.sound.Sound(soundnote, soundduration);
			tmpData.play(1);
			return 0;
		} catch(Exception ex) {
			return -1;
		}
	} // playTone

	/**
	 * Returns 0 even when the device rejects the repeat count, so callers cannot tell that
	 * playback was refused. A count of 0 or less is passed on as 0.
	 */
	public int playMelody(int index, int iterace) {
		/* INDEX = [0..3], ITERACE = [1..] */
		if (data==null) {
			/* DATA DOESN'T EXIST */
			return 2;
		}
		if (index<0 || index>=data.length) {
			/* WRONG INDEX */
			return 3;
		}
		if (data[index]==null) {
			/* NOTHING TO PLAY */
			return 2;
		} else {
			/* DATA EXISTS */
			try {
				if(iterace<=0){iterace=0;}
				try {
					data[index].play(iterace);
					return 0;
				} catch(IllegalArgumentException ex) {
					return 0;
				} //catch2
			} catch (NullPointerException ex) {
				return 2;
			}
		}
	} // playMelody

	/**
	 * A negative index stops the last tone started by playTone instead of a stored sound.
	 */
	public void stopPlaying(int index) {
		if (index<0) {
			try {
				if (tmpData!=null) tmpData.stop();
			} catch(Exception ex) {}
			return;
		}
		try {			
			if(index < data.length && data[index]!=null) {
				data[index].stop();
			}
		} catch(Exception ex) {}
	}
} // NokiaSound
