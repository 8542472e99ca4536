/*
 * Sound stub with no playback: both play methods report METHOD_NOT_SUPPORTED, and stopPlaying does
 * nothing.
 */
package Calvetor;

class Sound {

	public static final int OK = 0;
	public static final int ERROR = -1;
	public static final int FORMAT_NOT_SUPPORTED = 0;
	public static final int METHOD_NOT_SUPPORTED = 1;
	public static final int DATA_NULL = 2;
	public static final int ARRAY_INDEX_OUT_OF_BOUNDS = 3;

	public int playTone(int sound, int duration) {
		return METHOD_NOT_SUPPORTED;
	}

	public int playMelody(int melody, int iterace) {
		return METHOD_NOT_SUPPORTED;
	}

	public void stopPlaying(int index) {
	}
	
}
