/*
 * A plain record for one browsable file or folder, with a sort order for listing them. Sorting
 * puts directories first, then files whose fileType is not 1, then files whose fileType is 1, each
 * group ordered by fileName.
 */
package com.example.xender.exchange.bean;

public class ExchangeShareFile implements Comparable<ExchangeShareFile> {
	public int fileImage = -1;
	public String fileName = "";
	public String filePath = "";
	public String fileSize = "";
	public int fileType = -1;
	public String fileTypeString = "";
	public int select = -1;
	public boolean isDirectory = false;
	public boolean isSelect = false;
	public String myType = "";

	/**
	 * Names are compared case-sensitively with String.compareTo. For example, a file with type 0
	 * sorts before one with type 1, whatever their names are.
	 */
	@Override
	public int compareTo(ExchangeShareFile another) {
		if (another.isDirectory) {
			if (this.isDirectory)
				return this.fileName.compareTo(another.fileName);
			else
				return 1;
		} else {
			if (this.isDirectory)
				return -1;
			else {
				if (another.fileType == 1) {
					if (this.fileType == 1)
						return this.fileName.compareTo(another.fileName);
					else
						return -1;
				} else {
					if (this.fileType == 1)
						return 1;
					else
						return this.fileName.compareTo(another.fileName);
				}
			}
		}
	}
}
