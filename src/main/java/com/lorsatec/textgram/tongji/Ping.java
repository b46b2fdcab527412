/*
 * Runs ping checks in a background AsyncTask and hands the collected results to a callback on the
 * main thread. ping starts a NetPing task over the given targets. Its doInBackground records the
 * active network description once, then makes three passes over the whole list. Each pass runs
 * "ping -c 1" plus the target's content as a process and stores the full output with the id,
 * network text and time. Only non-empty outputs are kept, so the result list holds up to three
 * entries per target, in pass order.
 */
package com.lorsatec.textgram.tongji;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Ping 测试网络
 * 
 * 对列表中的每个ip执行三轮ping，记录结果、当前网络情况和时间
 * 
 */
public class Ping {
	
	private Context mContext;
	
	private ConnectivityManager mConnectivityManager;
	
	public interface IPingback{
		public void onPostExecute(List<PingResultModel> pingResultModelList);
	}
	
	public Ping(Context context){
		this.mContext = context;
		mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public void ping(List<IpAddrModel> m,IPingback iPingback){
		NetPing netping = new Ping.NetPing(iPingback , m);
		netping.execute("");
	}
	
	
	private class NetPing extends AsyncTask<String, String, List<PingResultModel> >{
		
		private IPingback mPingback;
		
		private List<IpAddrModel> mIpAddrModelList;
		
		public NetPing(IPingback iPingback ,List<IpAddrModel> mIpAddrModelList) {
			this.mPingback = iPingback;
			this.mIpAddrModelList = mIpAddrModelList;
		}

		@Override
		protected List<PingResultModel> doInBackground(String... params) {
			
			
			//get network
			NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
			// Taken once before the passes, so every result in the run carries the same network
			// text; with no active network it is empty.
			String n = info != null ? info.toString() : "";
			
			//去循环ping每一个Ip
			List<PingResultModel> resultList = new ArrayList<PingResultModel>();
			forPing(n, resultList);
			forPing(n, resultList);
			forPing(n, resultList);
			
			return resultList;
		}
		
		/**
		 * 循环Ping list
		 * @param n 当前的网络是什么
		 * @param resultList 每一个Ping的结果会放到这里
		 */
		private void forPing(String n,List<PingResultModel> resultList){
			int len = mIpAddrModelList.size();
			for(int i = 0 ; i< len ; i++){
				IpAddrModel mIpAddrModel = mIpAddrModelList.get(i);
				// Each call blocks until the process output ends, so targets are pinged one after
				// another and a slow target delays the rest.
				String p = ping("ping -c 1 " + mIpAddrModel.content); 
				// Empty output (exec failure or no output) adds nothing, so a target can appear
				// fewer than three times.
				if(!TextUtils.isEmpty(p)){
					PingResultModel m = new Ping.PingResultModel();
					m.id = mIpAddrModel.id;
					m.str = p;
					m.time = System.currentTimeMillis();
					m.through = n;
					resultList.add(m);
				}
			};
		}
		
		@Override
		protected void onPostExecute(List<PingResultModel> pingResultModelList) {
			
			// p is the last process started by ping; it is destroyed here once more before the
			// callback receives the list.
			if(p != null){
				p.destroy();
			}
			
			if(mPingback != null){
				mPingback.onPostExecute(pingResultModelList);
			}
			
		}
		
		/**
		 * Shared by every call to ping, so it only ever refers to the most recent process.
		 */
		private Process p;
		/**
		 * 
		 * @param paramString   "ping -c 1 " + Addr
		 * @return
		 */
	    private String ping(String paramString) {

	        StringBuilder str = new StringBuilder();
	        BufferedReader localBufferedReader = null;
	        
	        try {
	            // Runtime.exec splits the command on whitespace, so content is expected to be a
	            // single host or address token.
	            p = Runtime.getRuntime().exec(paramString);
	            localBufferedReader = new BufferedReader(
	                    new InputStreamReader(p.getInputStream()), 8192);
	            while (true) {
	                String _str = localBufferedReader.readLine();
	                if (_str == null)
	                    break;
	                // Lines are appended without separators, so the stored output is one
	                // run-together string.
	                str.append(_str);
	            }

                localBufferedReader.close();
                p.destroy();
                
            } catch (Exception e) {
                // Whatever was read before the failure is still returned, so partial output can
                // still become a result.
                if (localBufferedReader != null) {
                    try {
                        localBufferedReader.close();
                        p.destroy();
                    } catch (IOException e1) {
                    }
                }
            }
	        
	        
	        return str.toString();
	    }
	    
	    
	}


	/**
	 * ping 结果
	 *
	 */
	public class PingResultModel {
		/**
		 * Copied from the target's id, so results from the three passes share it and differ only
		 * in time and output.
		 */
		public String id = "";//id
		public String str = "";//结果
		public String through = "";	// 网络情况
		/**
		 * Epoch milliseconds when the ping output was collected; forPing sets it on every result
		 * it adds.
		 */
		public long time = -1;		// 时间
	}
	
}
