/*
 * Reads the current JVM's process ID once at construction, from the part of the runtime name
 * before "@", and keeps it as text. It can write that stored ID to a PID file, read a PID back,
 * force-kill a process by ID with the Windows taskkill command, and create directory paths.
 */
package com.mb.indigo2.winutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * PID operation. write,read,terminate etc
 * 
 */
public class WinProcess {
    private String processId;
    Log log=LogFactory.getLog(WinProcess.class);

    public WinProcess() {
        RuntimeMXBean rtmbean = ManagementFactory.getRuntimeMXBean();
        String JVMName = rtmbean.getName();
        // For a runtime name such as "1234@host" this keeps "1234"; a name without "@" makes
        // indexOf return -1 and substring throw, so construction fails.
        processId = JVMName.substring(0, JVMName.indexOf("@"));
    }

    public String getPID() {
        return processId;
    }


    /**
     * output PID
     * 
     * @param filePath path of the PID file
     * @param deleteOnExit whether the file is deleted when the JVM exits
     * @throws IOException
     */
    public void writePIDFile(String filePath,boolean deleteOnExit) throws IOException {
        try {
            File f=new File(filePath);
            log.debug("Pid file is written in : " + f.getAbsolutePath());
            // Passing false truncates any existing file, so an older PID is replaced rather than
            // appended to.
            FileWriter fw = new FileWriter(filePath, false);

            fw.write(this.processId);
            fw.flush();
            fw.close();

            if (deleteOnExit) {
                f.deleteOnExit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here is rethrown as an IOException that carries only the original
            // message.
            throw new IOException(e.getMessage());
        }

        return;
    }


    public String readPIDFile(String filePath) throws IOException {
        String pid = "";
        try {
            FileReader fis = new FileReader(filePath);
            BufferedReader bis = new BufferedReader(fis);

            try {
                // Only the first line is returned; for an empty file readLine gives null, not the
                // initial empty string.
                pid = bis.readLine();
            } finally {
                bis.close();
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        return pid;
    }

    public boolean terminateProcess(int pid) {
        log.debug(pid + " process is going to be terminated.");
        Runtime rt = Runtime.getRuntime();
        try {
            rt.exec("taskkill /F /PID " + pid);
            // True only means taskkill was started; its exit status and output are not checked.
            return true;
        } catch (IOException e) {
            log.info(e.getMessage(),e);
        }
        return false;
    }
    
    
    /**
     * make a sub directory.
     * @param filePath directory path
     * @throws IOException if fail to make the directory
     */
    public void makeSubDirectory(String filePath) throws IOException{
        File f=new File(filePath);
        if(f.exists()){
        	return;
        }
        f=f.getParentFile();
        // If the parent path exists as a plain file, no directory can be made beneath it, so this
        // fails early with a clearer message.
        if(f != null && f.isFile()){
            throw new IOException(filePath+" is not directory");
        }
        File newDirectory=new File(filePath);
        // mkdirs also creates any missing parent directories along the path.
        if(!newDirectory.mkdirs()){
            throw new IOException("fail to make "+filePath+" directory");
        }
    }
    
}
