/*
 * Saves game settings and a high-score table in MIDP record stores, one store for each, and reads
 * them back into the Main midlet. Every save deletes its store and recreates it, so records are
 * appended with IDs from 1 upward in write order. Every load then reads them back in that same
 * order, with the shared counter starting at 1. The write and read helpers act on whatever store
 * the recordStore field holds, so a public method must open a store, and set the counter before
 * reading, before it calls them. Errors are swallowed, and failed reads fall back to default
 * values.
 */
package Calvetor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SaveLoad {

	/**
	 * Store the helper methods read from and write to; each public method assigns it before
	 * calling them.
	 */
	private RecordStore recordStore = null;
	private Main midlet;
	/**
	 * Record ID of the next record to read; each read helper increments it only after a successful
	 * read, so a failed read leaves it on the same record.
	 */
	private byte counter;

	
	/**
	 * Deleting first means the recreated store holds exactly two records, ID 1 with the sound flag
	 * and ID 2 with the nickname, which is the layout lSettings reads.
	 */
	public void sSettings() {
		try {
			RecordStore.deleteRecordStore("brnastaveni");
		} catch (RecordStoreNotFoundException rsfe) {
		} catch (RecordStoreException rse) {
		}
		try {
			recordStore = RecordStore.openRecordStore("brnastaveni", true);
			writeB(midlet.soundEnabled);
			writeS(midlet.nickname);
			recordStore.closeRecordStore();
		} catch (RecordStoreNotFoundException rsfe) {
		} catch (RecordStoreException rse) {
		}
	}

	public void lSettings() {
		try {
			recordStore = RecordStore.openRecordStore("brnastaveni", false);
			// Starting at 1 makes readB take record 1 and readS record 2; if opening fails, the
			// midlet keeps its current values.
			counter = 1;
			midlet.soundEnabled = readB();
			midlet.nickname = readS();
		} catch (RecordStoreNotFoundException rsfe) {
		} catch (RecordStoreException rse) {
		}
		// Closing sits in its own try so it runs even when opening or reading failed; the
		// NullPointerException catch covers a recordStore that was never assigned.
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreNotOpenException rsnoe) {
		} catch (RecordStoreException rse) {
		} catch (NullPointerException npe) {
		}
	}

	/**
	 * Reads every stored entry, adds the new one, and rewrites the whole store in descending score
	 * order.
	 */
	public void sScore(int  score, String nick) {
		int[] scores = null;
		String[] names = null;
		int pocet = 0;
		try {
			recordStore = RecordStore.openRecordStore("scores", false);
			counter = 1;
			pocet = recordStore.getNumRecords();
			// One spare slot at index pocet holds the new entry.
			scores = new int[pocet+1];
			names = new String[pocet+1];
			for (int i =0; i < pocet; i++) {
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(counter));
					DataInputStream dis = new DataInputStream(bais);
					scores[i] = dis.readInt();
					names[i] = dis.readUTF();
					counter++;
				} catch (IOException ioe) {
				} catch (RecordStoreNotFoundException rsfe) {
				} catch (RecordStoreException rse) {
				}
			}
		} catch (RecordStoreNotFoundException rsfe) {
		} catch (RecordStoreException rse) {
		}
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreNotOpenException rsnoe) {
		} catch (RecordStoreException rse) {
		} catch (NullPointerException npe) {
		}
	
		if (pocet !=0) {
			scores[pocet] = score;
			names[pocet] = nick;
			// Entries written by this method are in descending order, so one backward pass of
			// adjacent swaps carries the new entry to its place. For example, stored 50,30,10 plus
			// 40 gives 50,30,10,40, then 50,30,40,10, then 50,40,30,10, and 40 does not pass 50.
			// An equal score is not swapped, so it lands after the existing equal scores.
			for (int i = pocet; i > 0; i--) {
				if (scores[i]>scores[i-1]) {
					int temp = scores[i];
					String temp2 = names[i];
					scores[i] = scores[i-1];
					names[i] = names[i-1];
					scores[i-1] = temp;
					names[i-1] = temp2;
				}
			}
		} else {
			// With no store, or an empty one, pocet stays 0, so the table becomes just the new
			// entry.
			scores = new int[1];
			scores[0] = score;
			names = new String[1];
			names[0] = nick;
		}
		
		try {
			// Recreating the store makes record IDs restart at 1, which matches where the readers
			// start their counter.
			RecordStore.deleteRecordStore("scores");
		} catch (RecordStoreNotFoundException rsfe) {
		} catch (RecordStoreException rse) {
		}

		try {
			recordStore = RecordStore.openRecordStore("scores", true);
			for (int i = 0; i < scores.length; i++) {
				writeScore(scores[i], names[i]);
			}
			recordStore.closeRecordStore();
		} catch (RecordStoreNotFoundException rsfe) {
		} catch (RecordStoreException rse) {
		}
	}

	
	/**
	 * Returns each entry as "score - nick" in stored order, highest first; the result is null when
	 * the store is missing or a record can't be read.
	 */
	public String[] lScores() {
		String[] scores = null;
		try {
			recordStore = RecordStore.openRecordStore("scores", false);
			counter = 1;
			int pocet = recordStore.getNumRecords();
			scores = new String[pocet];
			for (int i =0; i < pocet; i++) {
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(counter));
					DataInputStream dis = new DataInputStream(bais);
					scores[i] = dis.readInt()+" - "+dis.readUTF();
					counter++;
				} catch (IOException ioe) {
					return null;
				} catch (RecordStoreNotFoundException rsfe) {
					return null;
				} catch (RecordStoreException rse) {
					return null;
				}
			}
		} catch (RecordStoreNotFoundException rsfe) {
		} catch (RecordStoreException rse) {
		}
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreNotOpenException rsnoe) {
		} catch (RecordStoreException rse) {
		} catch (NullPointerException npe) {
		}
		return scores;
	}

	
	/**
	 * Stores one table entry as a single record, a 4-byte int followed by the nick in modified
	 * UTF-8, which is the layout sScore and lScores read back.
	 */
	public void writeScore(int i, String s) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(i);
			dos.writeUTF(s);
			byte[] ba = baos.toByteArray();
			recordStore.addRecord(ba, 0, ba.length);
		} catch (IOException ioe) {
		} catch (RecordStoreNotFoundException rsfe) {
		} catch (RecordStoreException rse) {
		}
	}

	SaveLoad(Main midlet) {
		this.midlet = midlet;
	}

	
	/**
	 * Each write helper appends one record holding one value to the open store, so the order of
	 * calls fixes the record IDs.
	 */
	public void writeI(int i) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(i);
			byte[] ba = baos.toByteArray();
			recordStore.addRecord(ba, 0, ba.length);
		} catch (IOException ioe) {
		} catch (RecordStoreNotFoundException rsfe) {
		} catch (RecordStoreException rse) {
		}
	}

	public void writeB(boolean i) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeBoolean(i);
			byte[] ba = baos.toByteArray();
			recordStore.addRecord(ba, 0, ba.length);
		} catch (IOException ioe) {
		} catch (RecordStoreNotFoundException rsfe) {
		} catch (RecordStoreException rse) {
		}
	}

	public void writeS(String i) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(i);
			byte[] ba = baos.toByteArray();
			recordStore.addRecord(ba, 0, ba.length);
		} catch (IOException ioe) {
		} catch (RecordStoreNotFoundException rsfe) {
		} catch (RecordStoreException rse) {
		}
	}

	public int readI() {
		// Returned when the record can't be read; readB falls back to false and readS to the empty
		// string in the same way.
		int i = -1;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(counter));
			DataInputStream dis = new DataInputStream(bais);
			i = dis.readInt();
			counter++;
		} catch (IOException ioe) {
		} catch (RecordStoreNotFoundException rsfe) {
		} catch (RecordStoreException rse) {
		}
		return i;
	}

	public boolean readB() {
		boolean  b = false;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(counter));
			DataInputStream dis = new DataInputStream(bais);
			b = dis.readBoolean();
			counter++;
		} catch (IOException ioe) {
		} catch (RecordStoreNotFoundException rsfe) {
		} catch (RecordStoreException rse) {
		}
		return b;
	}
	
	public String readS() {
		String i = "";
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(counter));
			DataInputStream dis = new DataInputStream(bais);
			i = dis.readUTF();
			counter++;
		} catch (IOException ioe) {
		} catch (RecordStoreNotFoundException rsfe) {
		} catch (RecordStoreException rse) {
		}
		return i;
	}
}
