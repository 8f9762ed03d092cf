/*
 * Turns a native crash report into an MThreadBreakdown event and gathers thread stacks and the CPU
 * type for it. printLog takes a signal line and a raw native stack, adds the architecture read
 * from /proc/cpuinfo and, unless the signal is 6 on Android 5 or 6, a dump of all Java thread
 * stacks. It stores the record as a thread_breakdowns event and then closes the current session.
 * Text sections put && before each heading and || after each line.
 */
package com.ixnodor.agent.app.mobile.events;

import android.os.Build;

import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

public class LoadLibNativeCrash {

	public native static void nativeInit();                   
	public native static void MakeNativeCrash(); 
	private static String START_PRE = "&&";
	private static String LINE = "||";	
	/**
	 * Signal numbers mapped to names for crash_name; a number not listed prints as null, e.g. 7
	 * gives null(7).
	 */
	private static Map<Integer,String> mSIG = new TreeMap<Integer,String>();
	static{
		mSIG.put(new Integer(4),"SIGILL");
		mSIG.put(new Integer(5),"SIGTRAP");
		mSIG.put(new Integer(6),"SIGABRT");
		mSIG.put(new Integer(8),"SIGFPE");
		mSIG.put(new Integer(10),"SIGBUS");
		mSIG.put(new Integer(11),"SIGSEGV");
		mSIG.put(new Integer(16),"SIGSTKFLT");		
	}
	
	/**
	 * str needs at least two space-separated tokens with a number second, e.g. signal 11 ... gives
	 * SIGSEGV(11); that parsing sits outside the try, so a malformed str throws out of this
	 * method. A null str leaves crash_name empty.
	 */
	public static void printLog(String str,String stack){		
		Integer sig = null;
		MThreadBreakdown mNativeCrash = new MThreadBreakdown();
		// 2 marks a native crash; MThreadBreakdown defaults to 1.
		mNativeCrash.crash_type = 2;
		mNativeCrash.cpu_arch = getCpuArchitecture();
		if(str != null){
			// the second space-separated token is the signal number
			sig = Integer.valueOf(str.split(" ",3)[1]);
			String nativeTail = mSIG.get(sig)+"("+sig+")";
			mNativeCrash.crash_name = nativeTail;
		}
		try {
			mNativeCrash.native_track = getNativeStack(stack);
			String ver = android.os.Build.VERSION.RELEASE;  //eg. 5.0   6.0
			if(sig != null && sig == 6 && (ver.startsWith("5") || ver.startsWith("6"))){ 
				mNativeCrash.track_details = "";
			}else{
				mNativeCrash.track_details = getAllThreadInfo();
			}						
		} catch (IOException e) {
			e.printStackTrace();
		}
		mNativeCrash.collect_time = IxnodorTimer.getIxnodorTimeMilli();
		mNativeCrash.timestamp = IxnodorTimer.getIxnodorTimeMilli();
		MobileDispatcher.dbinsert(mNativeCrash.toString(),"thread_breakdowns");
		// Closing the session makes the crash be followed by a nest_sessions record, unless no
		// activity is being tracked.
		if(MobileDispatcher.sessionObserver != null){
			MobileDispatcher.sessionObserver.finishSession();
		}
		
	}
	
	/**
	 * Null gives an empty string. After the heading &&native stacktrace:||, each line is trimmed
	 * and followed by ||; a line that is one space or the two characters backslash and n is
	 * dropped, while an empty line still adds ||. Example: lines a and b give &&native
	 * stacktrace:||a||b||.
	 */
	public static String getNativeStack(String stack) throws IOException{
		if(stack!=null){
			BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(stack.getBytes(Charset.forName("utf8"))),Charset.forName("utf8")));
			StringBuffer nativeStack = new StringBuffer(START_PRE+"native stacktrace:"+LINE);		
			String line = null;
			while ((line = br.readLine()) != null) {
				if(line.equals(" ") || line.equals("\\n")){
					continue;
				}
				nativeStack.append(line.trim()+LINE);
			}
			return nativeStack.toString();
		}else{
			return "";
		}

	}
	
	/**
	 * Threads with no frames are left out; each other thread adds &&name:|| and then one '  at
	 * frame||' per non-blank frame.
	 */
	public static String getAllThreadInfo(){
		Map<Thread, StackTraceElement[]> localMap = Thread.getAllStackTraces();
		if (localMap != null) {
			StringBuilder allCrashInfo = new StringBuilder(START_PRE+"AllThreadInfo"+":"+LINE);
			for (Map.Entry<Thread, StackTraceElement[]> localEntry : localMap.entrySet()) {
				if(localEntry.getValue() ==null || localEntry.getValue().length == 0){
					continue;
				}else{
					allCrashInfo.append(START_PRE+localEntry.getKey().getName()+":"+LINE);
					for (StackTraceElement localStackTraceElement : localEntry.getValue()) {
						String msg = localStackTraceElement.toString();
						if(!msg.trim().equals("")){
							allCrashInfo.append("  at "+localStackTraceElement.toString()).append(LINE);
						}else{
							continue;
						}

					}
				}
			} 
			return allCrashInfo.toString();
		}
		return null;
	}
	
	/**
	 * Frames come only from the first map entry, in iteration order, that has any; mainThread then
	 * turns false and the rest are skipped, though the &&java stacktrace:|| heading is still
	 * appended once per entry.
	 */
	public static String getCurThreadInfo() {
		boolean mainThread = true;
		Map<Thread, StackTraceElement[]> localMap = Thread.getAllStackTraces();
		if (localMap != null) {		
			StringBuilder localStringBuilder = new StringBuilder();
			for (Map.Entry<Thread, StackTraceElement[]> localEntry : localMap.entrySet()) {
				Thread.currentThread().getId(); 
				localStringBuilder.append(START_PRE+"java stacktrace:"+LINE);
				
				
				if(localEntry.getValue() ==null || localEntry.getValue().length == 0 || !mainThread){
					continue;
				}else{
					for (StackTraceElement localStackTraceElement : localEntry.getValue()) {
						String msg = localStackTraceElement.toString();
						if(!msg.trim().equals("")){
							String str = "  at "+localStackTraceElement.toString();
							localStringBuilder.append(str).append(LINE);
						}else{
							continue;
						}
					}
					mainThread = false;
				}

			} 
			return localStringBuilder.toString();
		}
		return null;
	}
	
	/**
	 * Returns armeabi-v7a for an ARM processor whose version reads 7, armeabi for any other ARM
	 * value, and an empty string otherwise, including Intel CPUs and read errors.
	 */
	public static String getCpuArchitecture() {
		String[] arch = new String[3]; 
		final String nameProcessor = "Processor";
		final String nameModel = "model name";
		final String nameCpuFamily = "cpu family";
		String cpu = "";
		try {
			InputStream is = new FileInputStream("/proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(is);;
			BufferedReader br = new BufferedReader(ir);

			try {
				String line;
				while ((line = br.readLine()) != null) {
					String[] pair = line.split(":");
					// Only key: value lines holding exactly one colon are used.
					if (pair.length != 2)
						continue;
					String key = pair[0].trim();
					String val = pair[1].trim();
					
					if (key.compareTo(nameProcessor) == 0) {
						// collect the digits following "ARMv" as the ARM version
						String n = "";
						// Without ARMv, indexOf gives -1 and the scan starts at index 3. Example:
						// ARMv7 Processor rev 10 (v7l) gives n = 7 and no 64, so arch is ARM, 7,
						// 32 and the result is armeabi-v7a.
						for(int i = val.indexOf("ARMv") + 4; i < val.length(); i++) {
							String temp = val.charAt(i) + "";
							if(temp.matches("\\d") == true) {
								n += temp;
							}
							else {
								break;
							}
						}
						arch[0] = "ARM";
						arch[1] = n;
						if(val.contains("64")) {
							arch[2] = "64";
						}else {
							arch[2] = "32";
						}
					} else if (key.compareToIgnoreCase(nameModel) == 0) {
						if (val.contains("Intel")) {
							arch[0] = "INTEL";
							
						}
					} else if (key.compareToIgnoreCase(nameCpuFamily) == 0) {
						// A cpu family line read after the Processor line overwrites the ARM
						// version and so changes the v7a check.
						arch[1] = val;
					}
				}
			} finally {
				br.close();
				ir.close();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if("ARM".equals(arch[0]) && "7".equals(arch[1])) {
			cpu = "armeabi-v7a";
		}
		else if("ARM".equals(arch[0])) {
			cpu = "armeabi";
		}
		return cpu;		
	}
}
