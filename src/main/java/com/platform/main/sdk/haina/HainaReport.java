/*
 * Queues tracking records and uploads them in batches on two HandlerThreads, which only exist
 * after init has run. addRetention signs a record and appends it to the in-memory insertBean
 * queue. The SQL thread polls that queue, stores each bean through DBCipherManager and notifies
 * mSendVector. The send thread waits on that monitor, reloads every stored row, merges the
 * contents into one JSON array and posts it with OkHttp. A successful response deletes the sent
 * rows by id and records the offset between server and device clocks, which getServerTime and
 * addServerTime use. Every response or failure notifies again, so the send loop keeps draining.
 */
package com.platform.main.sdk.haina;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.branefen.http.HttpParams;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import newsdk.base.BTLog;
import newsdk.base.GameConfigObject;
import newsdk.base.LogUnitils;
import newsdk.base.PlatformUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HainaReport implements Runnable{

    private static final String TAG = "HainaReport";
    /**
     * Created eagerly; init must run once on this instance before records can be stored or sent.
     */
    private static HainaReport hainaReport = new HainaReport();
    /**
     * Signing key used when the config has no track_key.
     */
    private static final String DEFAULT_TRACK_KEY = "TRACK_KEY_PLACEHOLDER";

    private HainaDBHelper mHelper;
    private DBCipherManager	dbCipherManager;

    /**
     * SQL-thread back-off in seconds: reset to 0 after each insert and raised by one per empty
     * check, up to 5.
     */
    private static int wait_count = 1;
    
    /**
     * Set while a request is in flight; run skips sending until a callback clears it.
     */
    private boolean isSending = false;
    /**
     * Latched by the first network failure, so only that failure is logged at error level.
     */
    private boolean isSendError = false;
    private final int DELETE_DB = 1001;
    private final int REMOVE_VECTOR = 1002;
    private HandlerThread mSendThread = null;
    private HandlerThread mSqlThread = null;
    private Handler mSendThreadHandler = null;
    private Handler mSqlThreadHandler = null;
    /**
     * Serves both as the monitor the two threads signal through and as the list of rows being
     * sent; run refills it with each batch it sends.
     */
    private final Vector<HainaBean> mSendVector = new Vector<HainaBean>();
    /**
     * Set with each notify and cleared by run, so a notify that comes while run is not waiting
     * still wakes it.
     */
    private boolean isNotified = false;
    /**
     * Beans accepted by addRetention and not yet stored; the SQL thread always takes index 0, so
     * rows are stored in insertion order.
     */
    private Vector<HainaBean> insertBean =  new Vector<HainaBean>();


    /**
     * Sent as the User-Agent header; stays empty if init could not read the WebView default.
     */
    private String userAgent = "";
    OkHttpClient client = null;

    
    public HainaReport(){

    }

    public static HainaReport getInstance(){
        return hainaReport;
    }

    public void init(Context context){
        try{
        	// 30-second connect, read and write timeouts; send builds a client without the write
        	// timeout if this one is still null.
        	client = new OkHttpClient().newBuilder().connectTimeout(30, TimeUnit.SECONDS)
        			.readTimeout(30, TimeUnit.SECONDS)
        			.writeTimeout(30 , TimeUnit.SECONDS).build();
        	dbCipherManager = new DBCipherManager(context);
        	mHelper = new HainaDBHelper(context);
        	
        	mSendThread = new HandlerThread("haina_send_thread");
        	mSendThread.start();
        	mSendThreadHandler = new Handler(mSendThread.getLooper());
        	// run never returns, so posting it occupies the send thread for the life of the
        	// process.
        	mSendThreadHandler.post(this);
        	
        	mSqlThread = new HandlerThread("haina_sql_thread");
        	mSqlThread.start();
        	mSqlThreadHandler = new Handler(mSqlThread.getLooper());
        	mSqlThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					// Never exits; this thread exists only to move insertBean into the database.
					while (true) {
						try {	
							if(insertBean.size() > 0){
								wait_count = 0;
								HainaBean bean = insertBean.get(0);
								long id = dbCipherManager.insertData(bean);
								// A failed insert leaves the bean at the head of the queue, so the
								// next pass retries it.
								if(id > 0 ){
									bean.setId((int)id);
									synchronized (insertBean) {
										insertBean.remove(0);
									}
									synchronized (mSendVector) {
										isNotified = true;
										mSendVector.notify();
										BTLog.i(TAG, "mSendVector.notify();");
									}
								}else{
									BTLog.e(TAG, "insertData error"); 
								}
							}else{
								// After an insert wait_count is 0, so successive empty checks
								// sleep 1, 2, 3, 4, 5, 5 seconds and so on.
								wait_count = wait_count < 5 ? wait_count+1:wait_count; //1~5的累加器	
								Thread.sleep(wait_count*1000);
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					
				}
			});

            if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR1){
                // From API 17 the default user agent can be read without a view; older versions
                // create a WebView to read it.
                userAgent = WebSettings.getDefaultUserAgent(context);

            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE){

                userAgent = new WebView(context).getSettings().getUserAgentString();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    
    /**
     * 记录数据
     * @param data 打点数据
     */
    public void addRetention(String data){

    	String host = "https://track.example";
    	String gn = "";
    	String key = DEFAULT_TRACK_KEY;
    	
    	// Config values replace the defaults for host, game alias and signing key when those keys
    	// are present.
    	if(GameConfigObject.getInstance().isMapKey("track_host")){
    		host = GameConfigObject.getInstance().get("track_host").toString(); 
    	}

    	if(GameConfigObject.getInstance().isMapKey("gn")){
    		gn = GameConfigObject.getInstance().get("gn").toString(); 
    	}

    	if(GameConfigObject.getInstance().isMapKey("track_key")){
    		key = GameConfigObject.getInstance().get("track_key").toString(); 
    	}
    	addRetention(host, gn, key, data);
    }

	/**
	 *添加一条服务器打点记录
	 * @param host 服务器host
	 * @param gn 游戏别名
	 * @param key 服务器key
	 * @param data 打点数据
	 */
	public void addRetention(String host, String gn, String key, String data){
		// Any empty argument drops the record without queuing it.
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(gn) || TextUtils.isEmpty(key) || TextUtils.isEmpty(data)) {
			BTLog.d(TAG, "打点参数不能为空");
			return;
		}
		
		// At least two characters are needed because run strips the first and last one.
		if(data.length() < 2){
			BTLog.d(TAG, "打点数据长度不符合标准，至少含有[]的长度。");
		    return;
		}
		
		// Only URL, app id, content and sign are stored; send signs its own fields again.
		String url = host+"/c.gif?";
		
		HttpParams datas = new HttpParams();
		datas.put("appId", gn);
		datas.put("data", data);
		datas.put("r", "1");
		
		String sign  = getUpSign(datas, key);

		HainaBean bean  = new HainaBean();
		// Enqueue time in milliseconds, stored as text.
		bean.setTimestamp(System.currentTimeMillis()+"");
		bean.setUrl(url);
		bean.setAppid(gn);
		bean.setContent(data);
		bean.setSign(sign);
		synchronized (insertBean) {
			insertBean.add(bean);
		}
		BTLog.i(TAG, "bean:"+bean.toString());
	}
	
	/**
	 * False until the first response body parses as JSON. Until then send posts empty data with no
	 * ids, so nothing is deleted and the request only fetches the server time.
	 */
	private static boolean isTimeOffset = false;
	/**
	 * Server seconds minus device seconds, for example server 1000 and device 990 give 10.
	 */
	public static long timeOffset = 0;
	@Override
	public void run() {
		while(true){
			try {
				synchronized (mSendVector) {
					// Blocks until the SQL thread stores a bean or a previous send completes.
					while (!isNotified) {
						mSendVector.wait();
					}
					isNotified = false;
					BTLog.i(TAG, "mSendVector.wait();");
				}
				
                // Every stored row is reloaded, so rows left over from earlier failures are resent
                // together with new ones.
                Vector<HainaBean> rows = dbCipherManager.queryAllData();
                int size = rows.size();
                if(!isSending && size > 0){
                	String content = "";
                	for (int i = 0; i < size; i++) {
                		String record = rows.get(i).getContent();
                		// Each stored record loses its outer brackets, so the rows ["A"] and ["B"]
                		// are joined into ["A","B"].
                		record = record.substring(1, record.length() - 1);
                		record = addServerTime(record);
                		if (i == 0) {
                			content = record;
                		} else {
                			content += "," + record;
                		}
					}
                	content = "[" + content + "]";
                	// The first row supplies the URL and app id for the whole batch.
                	HainaBean bean = rows.get(0);
                	synchronized (mSendVector) {
                		mSendVector.clear();
                		mSendVector.addAll(rows);
                	}
                	bean.setContent(content);
                	send(bean);
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private String addServerTime(String record){
		try {
			if (record == null || record.length() < 2) {
				return record;
			}
			
			// Only tracking samples that lack stime get one, derived from their ctime; every other
			// row passes through unchanged.
			if (record.contains("TakeSample")) {
				if (!record.contains("stime")) {
					String pattern = "ctime=\\d+";
					Pattern regex = Pattern.compile(pattern);
					Matcher matcher = regex.matcher(record);
					if (matcher.find()) {
						String match = matcher.group();
						BTLog.d(TAG, "提取的结果：" + match);
						long ctime = Long.parseLong(match.substring("ctime=".length()));
						// For example ctime=100 with timeOffset 10 becomes ctime=100;stime=110, the server clock of that moment.
						long stime = ctime+timeOffset;
						record = record.replace(match, match+";stime="+stime);
					} else {
						BTLog.d(TAG, "未找到匹配项");
					}
				}
			}
		} catch (Exception e) {
		}
		return record;
	}
	
	
    /**
     * post请求打点数据
     * @param bean 打点数据
     */
    private void send(HainaBean bean){
    	// Cleared again in both callbacks.
    	isSending = true;
    	HttpParams params = new HttpParams();
		params.put("appId", bean.getAppid());
		params.put("data", bean.getContent());
		params.put("r", "1");
		
		final Vector<HainaBean> sendingVector = new Vector<HainaBean>();
		
		// Before the server offset is known, the request carries no data and no ids, so its
		// response deletes nothing.
		if (!isTimeOffset) {
			bean.setContent("");
		} else {
			synchronized (mSendVector) {
				// Snapshot of this batch; its ids are exactly the rows the success path deletes.
				sendingVector.addAll(mSendVector);
			}
		}
		
		// Comma-joined row ids with the trailing comma removed, for example 3,4,7; empty for the
		// time-only request.
		String ids = "";
		for (HainaBean hainaBean: sendingVector) {
			ids += hainaBean.getId() + ",";
		}
		if (ids.length() > 0) {
			ids = ids.substring(0, ids.length() - 1);
		}
		params.put("ids", ids);
		// Signs appId, data, r and ids in name order plus track_key, or the default key that
		// addRetention also falls back to.
		String sign  = getUpSign(params, GameConfigObject.getInstance().isMapKey("track_key")
				? GameConfigObject.getInstance().get("track_key").toString() : DEFAULT_TRACK_KEY);

		BTLog.i(TAG, "data:"+bean.getContent()+" ids : "+ids);
        FormBody formBody = new FormBody.Builder()
                .add("appId", bean.getAppid())
                .add("data", bean.getContent())
                .add("r", "1")
                .add("c", sign)
                .add("ids", ids).build();

        Request request = new Request.Builder()
                .url(bean.getUrl())
                .addHeader("User-Agent", userAgent)
                .post(formBody)
                .addHeader("MODEL", Build.MODEL)
                .build();
        
        // Send time in seconds, used by the failure path to space out retries.
        final long sendTime = System.currentTimeMillis()/1000;
        if (client == null) {
        	client = new OkHttpClient.Builder()      
            		.connectTimeout(30, TimeUnit.SECONDS)
        			.readTimeout(30, TimeUnit.SECONDS).build();
        }
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            	if(!isSendError){
            		isSendError = true;
            		BTLog.e(TAG, bean.getUrl()+"请求失败"+e.getMessage());
            	}
            	BTLog.d(TAG, "移除(内存):"+sendingVector.size());
				sendingVector.clear();
				isSending = false;
				
				long curTime = System.currentTimeMillis()/1000;
				// A failure within the same second as the send waits one second before notifying,
				// so a request that fails at once is not resent in a tight loop.
				if (curTime-sendTime < 1) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				
				// Notifying restarts run, which queries the database again and resends every row
				// still stored.
				synchronized (mSendVector) {
					isNotified = true;
					mSendVector.notify();
					BTLog.i(TAG, "mSendVector.notify();");
				}
            		
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response deletes nothing and leaves the offset unchanged.
                if (response.isSuccessful()){
                    String body = response.body().string();
                    BTLog.i(TAG, "body=" + body);
                    try {
                    	BTLog.i(TAG, body);
                        JSONObject dict = new JSONObject(body);
                        // Rows are deleted as soon as the body parses as JSON, even when
                        // error_code is non-zero; that case is only logged.
                        if(isTimeOffset){
                           int code = dict.optInt("error_code");
                           if(code != 0){
                        	   BTLog.i(TAG, "data="+bean.getContent());
                        	   BTLog.e(TAG, "haina 上报出错, 地址:"+bean.getUrl()+" code = "+code);
                           }
                           for (int i = 0; i < sendingVector.size(); i++) {
                               dbCipherManager.deleteData(String.valueOf(sendingVector.get(i).getId()));
							}
                        } 
                        
                        // Server seconds read as an int; zero or absent keeps the previous offset.
                        int serverTime = dict.optInt("timestamp");
                        if (serverTime > 0) {
							long time = System.currentTimeMillis()/1000;
							timeOffset = serverTime - time;
							BTLog.i(TAG, "时间差:"+timeOffset);
						}
                        
                        // Set after any body that parses, even one without a timestamp, ending the
                        // time-only phase.
                        isTimeOffset = true;
                    } catch (JSONException e) {
                       e.printStackTrace();
                    }
                }
                response.close();
                synchronized (mSendVector) {
					// The batch is cleared before sending is allowed again, so run's next batch is
					// never emptied by this callback.
					mSendVector.clear();
					isSending = false;
					isNotified = true;
					mSendVector.notify();
					BTLog.i(TAG, "mSendVector.notify();");
				}
            }
       });
    }


	/**
	 * Parameters are concatenated as name=value pairs sorted by String.compareTo, then the key is
	 * appended and the result is hashed with MD5. For example appId=g, data=d, r=1 with key k
	 * gives the MD5 of appId=gdata=dr=1k.
	 */
	private  String getUpSign(HttpParams params ,String key){
		String sign = "";
		List<Map.Entry<String, String>> entryList = new LinkedList<>(params.entrySet());
		Collections.sort(entryList, new Comparator<Map.Entry<String, String>>() {
			@Override
			public int compare(Map.Entry<String, String> ele1, Map.Entry<String, String> ele2) {
				return ele1.getKey().compareTo(ele2.getKey());
			}
		});
		for (int i = 0; i < entryList.size(); i++) {
			sign += entryList.get(i).getKey() + "=" + entryList.get(i).getValue();
		}
		// 只打印参数部分，不打印key
		LogUnitils.printLog("sign:\n" + sign);
		sign += key;

		return PlatformUtil.getMD5(sign);
	}
	
	/**
	 * Current server time in seconds, for example device 990 and offset 10 give 1000; returns -1
	 * until the first response has parsed.
	 */
	public static long getServerTime() {
		if (isTimeOffset) {
			return System.currentTimeMillis()/1000+timeOffset;
		}
		return -1;
	}
}
