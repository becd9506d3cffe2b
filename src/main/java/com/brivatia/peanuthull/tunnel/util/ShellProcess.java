package com.brivatia.peanuthull.tunnel.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 执行 shell 命令。A command line may hold pipes ("ps | grep phtunnel"), so it runs through
 * "sh -c"; a root request runs through "su -c", or through "sh -c" when the device has no su.
 */
public class ShellProcess {

    private static final String TAG = "ShellProcess";

    /**
     * Runs the command, waits for it to end and returns its output (stdout and stderr), or "" when
     * it could not be run.
     */
    public static String executeCommand(String cmd, boolean isRoot) {
        // An empty output and a failure to run both come back as "".
        return String.join("\n", readLines(cmd, isRoot)).trim();
    }

    /**
     * Runs a ps command line and maps each process id to its whole output line. The pid is the
     * first numeric column: "PID TTY TIME CMD" (Linux procps) or "USER PID PPID ... NAME" (Android
     * toybox); lines without a numeric column (the header) are skipped.
     */
    public static HashMap<String, String> execCommand(String cmd, boolean isRoot) {
        HashMap<String, String> result = new HashMap<>();
        for (String line : readLines(cmd, isRoot)) {
            // Trimming first means leading blanks give no empty first column, and runs of spaces
            // count as one separator.
            for (String column : line.trim().split("\\s+")) {
                if (column.matches("\\d+")) {
                    // Results are keyed by pid. A later line with the same first number replaces
                    // the earlier one.
                    result.put(column, line);
                    break;
                }
            }
        }
        return result;
    }

    private static List<String> readLines(String cmd, boolean isRoot) {
        List<String> lines = new ArrayList<>();
        try {
            Process process = start(cmd, isRoot);
            // Output is read to the end before waitFor. Waiting first could stall the command once
            // the pipe buffer fills.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
            // The exit status is ignored, so a failing command still returns whatever it printed.
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            // On failure the lines read so far are still returned.
            LogUtil.e(TAG, "execute " + cmd + " fail: " + e.getMessage());
        }
        return lines;
    }

    private static Process start(String cmd, boolean isRoot) throws IOException {
        if (isRoot) {
            try {
                // stderr is merged into stdout so one reader drains both.
                return new ProcessBuilder("su", "-c", cmd).redirectErrorStream(true).start();
            } catch (IOException e) {
                // Only a missing su binary falls back to sh. A su that starts but refuses root
                // returns its own output.
                LogUtil.w(TAG, "no su, run without root: " + cmd);
            }
        }
        return new ProcessBuilder("sh", "-c", cmd).redirectErrorStream(true).start();
    }
}
