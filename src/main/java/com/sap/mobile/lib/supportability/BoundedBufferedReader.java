package com.sap.mobile.lib.supportability;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A BufferedReader whose lines can not be longer than a given fixed bound.
 */
public class BoundedBufferedReader extends BufferedReader
{
	/**
	 * The maximum allowed line length in characters.
	 */
	private static final int MAX_LINE_SIZE = 50 * 1024;

	/**
	 * The internal buffer size when reading lines.
	 */
	private static final int LINE_BUF_SIZE = 1024;
	
	/**
	 * The storage for all lines that were finished. This queue is filled by readLine() when reading more chars than needed
	 * in the internal buffer.
	 */
	private List<String> finishedLineQueue;

	/**
	 * The storage for an unfinished line, when we have reached the end of the internal buffer before the end of the line.
	 */
	private StringBuilder unfinishedLine;

	/**
	 * Set when the last read block ended with '\r', so that a '\n' starting the next block belongs to the same terminator.
	 */
	private boolean skipLeadingLineFeed;

	/**
	 * Creates a new BoundedBufferedReader using the default buffer size.
	 * 
	 * @param in the reader to use as the source.
	 */
	public BoundedBufferedReader(Reader in)
	{
		super(in);
	}

	/**
	 * Creates a new BoundedBufferedReader using the given buffer size.
	 * 
	 * @param in the reader to use as the source.
	 * @param bufSize the size of the internal buffer to use for this object.
	 */
	public BoundedBufferedReader(Reader in, int bufSize)
	{
		super(in, bufSize);
	}

	/**
	 * Reads a complete line (be it one line or multiple lines from the underlying stream). A line is terminated by '\n', '\r' or
	 * "\r\n".
	 * 
	 * @return the complete line without its terminator, or null when end of stream has been reached.
	 * 
	 * @throws IOException when a problem happens or the maximum allowed line length is exceeded.
	 */
	@Override
	public String readLine() throws IOException
	{
		// First, check if there was a line full queued and read in a last read.
		// If not, read the next block and create queue lines for later retrieval
		// or finish and return a line.
		String line = null;
		// Lines completed by an earlier read are returned first, in FIFO order, without touching
		// the stream.
		if (this.finishedLineQueue != null && !this.finishedLineQueue.isEmpty())
		{
			Iterator<String> iter = this.finishedLineQueue.iterator();
			line = iter.next();
			iter.remove();
			// The return happens at the end of the method
		}
		else // We have to read more data
		{
			// A fresh 1024-char block is read on each loop pass. One block can finish several
			// lines, and all after the first are queued.
			char[] cbuf = new char[LINE_BUF_SIZE];
			do
			{
				int readRc = super.read(cbuf);
				if (readRc < 0)
				{
					// At end of stream, pending text is returned as the last line even without a
					// terminator. A later call then returns null.
					if (this.unfinishedLine != null)
					{
						line = this.unfinishedLine.toString();
						this.unfinishedLine = null;
						return line;
					}
					else
					{
						return null;
					}
				}
				int lineStart = 0;
				int lineEnd = 0;
				if (this.skipLeadingLineFeed && readRc > 0)
				{
					if (cbuf[0] == '\n')
					{
						lineStart = 1;
						lineEnd = 1;
					}
					this.skipLeadingLineFeed = false;
				}
				// The scan runs up to readRc inclusive so that the index equal to readRc handles
				// the tail after the last terminator. For example, for "ab\ncd\nef" (readRc 8),
				// "ab" is returned, "cd" is queued, and "ef" waits in unfinishedLine.
				while (lineEnd <= readRc)
				{
					int lineSize = lineEnd - lineStart;
					if (lineEnd < readRc)
					{
						if (cbuf[lineEnd] == '\n' || cbuf[lineEnd] == '\r')
						{
							// We have found either a "\r\n" or "\n" or "\r" newline, finish this line.
							String lineData = new String(cbuf, lineStart, lineSize);
							// Text left over from previous blocks is completed first, so the line
							// keeps its original order.
							if (this.unfinishedLine != null)
							{
								// First check line size limit.
								if (this.unfinishedLine.length() + lineSize > MAX_LINE_SIZE)
								{
									throw new IOException("Input line is longer than the allowed " + MAX_LINE_SIZE
											+ " characters.");
								}
								// Append the line data and store it.
								this.unfinishedLine.append(lineData);
								line = this.unfinishedLine.toString();
								this.unfinishedLine = null;
							}
							else if (line != null)
							{
								if (this.finishedLineQueue == null)
								{
									this.finishedLineQueue = new LinkedList<String>();
								}
								this.finishedLineQueue.add(lineData);
							}
							else
							{
								line = lineData;
							}
							// Skip second newline character if needed.
							if (cbuf[lineEnd] == '\r' && lineEnd + 1 < readRc && cbuf[lineEnd + 1] == '\n')
							{
								lineEnd++;
							}
							else if (cbuf[lineEnd] == '\r' && lineEnd + 1 == readRc)
							{
								this.skipLeadingLineFeed = true;
							}
							lineStart = lineEnd + 1;
						}
					}
					else // Reached buffer size or read less as possible.
					{
						if (lineSize > 0)
						{
							// Store line but do not set its return value.
							if (this.unfinishedLine == null)
							{
								this.unfinishedLine = new StringBuilder();
							}
							// First check line size limit.
							if (this.unfinishedLine.length() + lineSize > MAX_LINE_SIZE)
							{
								throw new IOException("Input line is longer than the allowed " + MAX_LINE_SIZE
										+ " characters.");
							}
							// Append the line data to the unfinished line.
							this.unfinishedLine.append(cbuf, lineStart, lineSize);
						}
					}
					lineEnd++;
				}
			}
			while (line == null); // Check if we created a full line.
		}
		// When we reach this code the var line is set to really contain something.
		return line;
	}
}
