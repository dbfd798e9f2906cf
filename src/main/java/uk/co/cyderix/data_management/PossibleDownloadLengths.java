/*
 * Holds a last block number; duration is not set here and toString leaves it out.
 */
package uk.co.cyderix.data_management;

public class PossibleDownloadLengths {

	public int lastBlockNumber;
	public String duration;

	public PossibleDownloadLengths(int bkn) {
		lastBlockNumber = bkn;
	}
	
	public String toString() {
		return "Downloading up to Block "+lastBlockNumber;
	}
	
}
