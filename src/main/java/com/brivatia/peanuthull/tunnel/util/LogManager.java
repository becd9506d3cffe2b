/*
 * Captures this client's logcat output on a background thread and keeps it both in memory and in a
 * log file. The thread runs a logcat process for the client tag and adds each line to a
 * synchronized list. It also appends the line to hskforward.log under the app's file directory.
 * startLogThread starts that thread at most once per instance. getLog and getLogData read the list
 * while it is still being filled; they give null or an empty string until the thread has created
 * it.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogManager {

	public static final String LOG_TAG = "Peanuthull";
	private Thread m_log_thread = null;
	private boolean m_thread_flag = false;

	private volatile List<String> m_sunlogin_log = null;

	public void startLogThread() {
		if (m_log_thread == null) {
			m_log_thread = new Thread(new LogThread());
		}
		// Thread.start may be called only once, so the flag makes later calls do nothing.
		if (m_thread_flag == false) {
			m_log_thread.start();
			m_thread_flag = true;
		}
	}

	/**
	 * Returns the live list the log thread keeps appending to (synchronized), or null before the
	 * thread has run.
	 */
	public List<String> getLog() {
		return m_sunlogin_log;
	}

	public String getLogData() {
		int nLogSize = 0;
		// The size is read once, so lines that arrive while the text is being built are left out.
		nLogSize = (m_sunlogin_log == null ? 0 : m_sunlogin_log.size());
		StringBuilder sb = new StringBuilder(200);
		if (nLogSize > 0) {
			for (int i = 0; i < nLogSize; i++) {
				sb.append(m_sunlogin_log.get(i)).append("\n");
			}
		}
		return sb.toString();
	}

	class LogThread implements Runnable {
		@Override
		public void run() {
			String file_path;
			InputStream is = null;
			BufferedReader bufferReader=null;
			RandomAccessFile randomFile = null;
			Process process = null;
			try {

				List<String> command = new ArrayList<String>();
				file_path = FileUtils.getFileDirPath() + File.separator + "oray"
						+ File.separator + "hskTunnel";
				Log.d("Path", file_path);
				File tunnelHistory = new File(file_path + File.separator
						+ "hskforward.log");
				// The old file is deleted, so each run begins with a fresh log; on first use, the
				// parent folders are created instead.
				if (!tunnelHistory.exists()) {
					tunnelHistory.getParentFile().mkdirs();
				} else {
					tunnelHistory.delete();
				}

				// This runs "logcat -v time -s phtunnel:I": timestamped entries from that one tag
				// at Info level and above, with every other tag silenced.
				command.add("logcat");
				command.add("-v");
				command.add("time");
				command.add("-s");
				command.add(LogUtil.CLIENT_TAG + ":I");

				process = Runtime.getRuntime().exec(
						command.toArray(new String[command.size()]));
				is = process.getInputStream();
				bufferReader = new BufferedReader(new InputStreamReader(is));

				if (m_sunlogin_log == null) {
					m_sunlogin_log = Collections.synchronizedList(new ArrayList<String>());
				}

				randomFile = new RandomAccessFile(tunnelHistory, "rw");
				String curr_log = "";
				// readLine blocks until logcat prints, so the loop ends only when the stream
				// closes or an exception is thrown.
				while ((curr_log = bufferReader.readLine()) != null) {
					m_sunlogin_log.add(curr_log);
					// Seeking to the current length each time makes the write an append; the
					// leading newline means the file starts with an empty line.
					randomFile.seek(tunnelHistory.length());
					randomFile.writeBytes("\n" + curr_log);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The reader, file and stream are closed and the logcat process is destroyed on
				// both normal and failed exit.
				CloseUtils.closeQuietly(bufferReader,randomFile,is);
				if (process != null) {
					process.destroy();
				}
			}
		}
	}
}
