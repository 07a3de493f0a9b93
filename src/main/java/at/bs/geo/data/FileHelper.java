/*
 * Static helpers that copy data between streams or files and split an SQL script into statements.
 * The InputStream/OutputStream copy loops through a 1 KB buffer and closes both ends even when a
 * step fails. The path and File overloads open file streams, and Java overload resolution sends
 * those to the channel-based FileInputStream/FileOutputStream version. The parseSqlFile overloads
 * wrap their input in a BufferedReader and funnel into a single parser.
 */
package at.bs.geo.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.channels.FileChannel;

public class FileHelper {
	
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		// transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		
		try {
			// Stops when read returns -1 at end of input, or if it returns 0.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			// The nested finally blocks flush and close out and then close in, so each step is
			// still attempted if an earlier one throws.
			try {
				if (out != null) {
					try {
						out.flush();
					} finally {
						out.close();
					}
				}
			} finally {
				if (in != null) {
					in.close();
				}
			}
		}
	}
	
	/**
	 * Resolves to copyFile(FileInputStream, FileOutputStream), the most specific overload, so the
	 * copy goes through channels.
	 */
	public static void copyFile(String source, String dest) throws IOException {
		copyFile(new FileInputStream(source), new FileOutputStream(dest));
	}
	
	public static void copyFile(File source, File dest) throws IOException {
		copyFile(new FileInputStream(source), new FileOutputStream(dest));
	}
	
	public static void copyFile(FileInputStream in, FileOutputStream out) throws IOException {
		FileChannel sourceChannel = in.getChannel();
		FileChannel destinationChannel = out.getChannel();
		
		try {
			sourceChannel.transferTo(0, sourceChannel.size(), destinationChannel);
		} finally {
			try {
				if (sourceChannel != null) {
					sourceChannel.close();
				}
			} finally {
				if (destinationChannel != null) {
					destinationChannel.close();
				}
			}
		}
	}
	
	public static String[] parseSqlFile(String filename) throws IOException {
		return parseSqlFile(new BufferedReader(new FileReader(filename)));
	}
	
	public static String[] parseSqlFile(InputStream stream) throws IOException {
		return parseSqlFile(new BufferedReader(new InputStreamReader(stream)));
	}
	
	public static String[] parseSqlFile(Reader reader) throws IOException {
		return parseSqlFile(new BufferedReader(reader));
	}
	
	public static String[] parseSqlFile(BufferedReader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		
		String line;
		String comment = null;
		
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			
			// check for Comment start
			if (comment == null) {
				// A line that opens and closes a comment on the same line is skipped without
				// entering comment state.
				if (line.startsWith("/*")) {
					if (!line.endsWith("*/")) {
						comment = "/*";
					}
					
					continue;
				} else if (line.startsWith("{")) {
					if (!line.endsWith("}")) {
						comment = "{";
					}
					
					continue;
				}
			} else {
				if (comment.equals("/*")) {
					if (line.endsWith("*/")) {
						comment = null;
					}
					continue;
				} else if (comment.equals("{")) {
					if (line.endsWith("}")) {
						comment = null;
					}
					continue;
				}
			}
			
			if (line.startsWith("--") || line.equals("")) {
				continue;
			}
			
			// only add characters
			sb.append(line);
		}
		
		reader.close();
		
		return sb.toString().split(";");
	}

}
