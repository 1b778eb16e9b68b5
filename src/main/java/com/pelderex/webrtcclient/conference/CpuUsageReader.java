/*
 * Runs the shell command "top -n 1 -d 1" once per readProcessUsage call and keeps the first output
 * line containing the given process name. From that line it stores the first space-separated token
 * with a '%' after its first character as cpuUsage. getCpuUsage returns that text, which is null
 * before any match and stays from an earlier call when a later call finds none.
 */
package com.pelderex.webrtcclient.conference;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CpuUsageReader {
    private String topLine = null;
    private float lastUserPercent = 0;
    private float lastSystemPercent = 0;
    private float lastIdlePercent = 0;
    private String cpuUsage;
    private String processName;

    // 在 top 的输出中查找包含进程名的那一行
    private void readTopOutput() {

        // Reset on each call, so a run that fails or finds no match leaves an empty line rather
        // than the previous one.
        topLine = "";
        BufferedReader in = null;
        Process process = null;

        try {
            process = Runtime.getRuntime().exec("top -n 1 -d 1");

            in = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String newLine;
            while ((newLine = in.readLine()) != null) {
                int index = newLine.indexOf(processName);
                if (index < 0)
                    continue;
                else
                    topLine = newLine;
                break;
            }
        } catch (IOException exception) {
            // 读取失败时保留空结果
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            // Ends top and closes its streams, also when the read stopped at the first match.
            if (process != null) {
                process.destroy();
            }
        }
    }    // readTopOutput

    public String getCpuUsage() {
        return cpuUsage;
    }

    public void readProcessUsage(String process) {
        processName = process;
        readTopOutput();
        // topLine is at least "" after readTopOutput, so this return is not taken. An empty line
        // splits into one empty token, which holds no '%'.
        if (topLine == null)
            return;
        String[] items = topLine.split(" ");
        if (items == null || items.length <= 0)
            return;
        for (String s :
                items) {
            int res = s.indexOf("%");
            // res > 0 needs a '%' after the first character, so "12%" matches but a lone "%" does
            // not. The empty tokens that repeated spaces produce never match.
            if (res > 0) {
                cpuUsage = s;
                return;
            }
        }
    }
}
