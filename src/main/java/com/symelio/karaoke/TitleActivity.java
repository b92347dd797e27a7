/*
 * Starts the app by asking once which of two karaoke choices to use, storing it as ke_kind in the
 * "pref" preferences. Behind a progress dialog it then downloads two search results for the chosen
 * channel, one ordered by view count and one by date, and their thumbnails into hits_list and
 * new_list. playlist_list is read from the local database in onCreate, and its thumbnails are
 * refetched in the same background task. onPostExecute then opens MainActivity and finishes this
 * screen, whatever the downloads returned. The static fields are the state that later screens
 * read.
 */
package com.symelio.karaoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry screen. It loads the two chart lists and the saved playlist into static fields, then hands
 * over to MainActivity. TopFragment reads hits_list and playlist_list directly from these
 * fields.
 */
public class TitleActivity extends Activity implements Protocol {
	public static ArrayList<Info_hitsList> hits_list;
	public static ArrayList<Info_hitsList> new_list;
	public static ArrayList<Info_hitsList> playlist_list;
	
	/**
	 * Screen size in pixels, recorded in onCreate before any download; getBitmap scales each
	 * thumbnail to a third of the width and a seventh of the height.
	 */
	static int window_width = 0; 
	static int window_height = 0;

	/**
	 * Selected channel, either 0 or 1 as a position in items, or 100 when no choice is stored yet.
	 */
	static int ke_kind = 0;
	
	/**
	 * Largest idx among saved playlist entries.
	 */
	static int db_idx = 0;
	
	Display display;
	
	private DBManagerHandler mDm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title);
		
		display = getWindowManager().getDefaultDisplay();
		window_width = display.getWidth();
		window_height = display.getHeight();
		
		SharedPreferences pref = getSharedPreferences("pref", 0);
		
		// 100 is the default when the key is missing, which brings up the choice dialog below;
		// once a choice is stored, later launches go straight to loading.
		ke_kind = pref.getInt("ke_kind", 100);
		
		mDm = new DBManagerHandler(this);
		// Loaded before the task starts, because its background thread walks this list.
		playlist_list = mDm.getAllInfo();
		
		if(ke_kind == 100) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("노래방 선택");
			// which is the tapped row's position, so ke_kind follows the row the user checks; row
			// 0 is shown checked at first.
			ab.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					System.out.println(which+"번 선택");
					ke_kind = which;
				}
			});
			// Not cancelable, so the only way on is the OK button, which starts the load.
			ab.setCancelable(false);
			ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which is the button id here; keep the item picked in the list
					if( ke_kind < 0 || ke_kind >= items.length ) {
						// Pressing OK without tapping a row leaves ke_kind at 100; it is reset to
						// 0, the row shown checked, before saving.
						ke_kind = 0;
					}
					SharedPreferences pref = getSharedPreferences("pref", 0);
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("ke_kind", ke_kind);
					editor.commit();
					// Loading starts only after the choice is saved, so doInBackground reads the
					// final ke_kind.
					SendPost.execute();
				}
			});
			ab.show();
		} else {
			SendPost.execute();
		}
	}
	
	/**
	 * Positions here are the ke_kind values tested in doInBackground: 0 picks the first channel, 1
	 * the second.
	 */
	String[] items = {
			"금영 노래방", "태진 노래방"
	};

	/**
	 * Created with the activity and run once from onCreate, either directly or from the dialog's
	 * OK button.
	 */
	AsyncTask<Void, Void, String> SendPost = new AsyncTask<Void, Void, String>() {
		private ProgressDialog mProgressDialog;
		
		// Slot 0 holds the view-count result and slot 1 the date-ordered one.
		JSONObject[] obj = new JSONObject[2];
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(TitleActivity.this, "", "입장 중...", true);

			// Fresh lists are made on the UI thread before the background work, so doInBackground
			// only appends to them.
			hits_list = new ArrayList<Info_hitsList>();
			new_list = new ArrayList<Info_hitsList>();
			super.onPreExecute();
		}
		protected String doInBackground(Void... unused) {
			String temp_topChart = "";
			String temp_newChart = "";
			// Both queries ask the same channel for at most 10 results and differ only in their
			// order.
			if(ke_kind == 0) {
				temp_topChart = SEARCH_URL+"?part=snippet&order=viewCount&maxResults=10&key=YOUR_API_KEY&channelId=UC30NN_b9EmZxzsS3bBa6FWA";
				temp_newChart = SEARCH_URL+"?part=snippet&order=date&maxResults=10&key=YOUR_API_KEY&channelId=UC30NN_b9EmZxzsS3bBa6FWA";
			} else if(ke_kind == 1) {
				temp_topChart = SEARCH_URL+"?part=snippet&order=viewCount&maxResults=10&key=YOUR_API_KEY&channelId=UCZUhx8ClCv6paFW7qi3qljg";
				temp_newChart = SEARCH_URL+"?part=snippet&order=date&maxResults=10&key=YOUR_API_KEY&channelId=UCZUhx8ClCv6paFW7qi3qljg";
			}
			System.out.println("ke_kind : "+ke_kind);
			// The key value is masked before the URLs are logged.
			System.out.println("url : "+temp_topChart.replaceAll("key=[^&]*", "key=***"));
			System.out.println("url : "+temp_newChart.replaceAll("key=[^&]*", "key=***"));
			
			obj[0] = getUtube(temp_topChart);
			obj[1] = getUtube(temp_newChart);
			
			for(int j=0; j<obj.length; j++ ) {
				try {
					System.out.println("j : "+j);
					final JSONArray item_ary = obj[j].getJSONArray("items");
					System.out.println(item_ary.toString());
					int temp_i;
					// The first view-count result is skipped, so hits_list ends with at most 9
					// entries and new_list with at most 10.
					temp_i = 1; if(j!=0) {
						temp_i = 0;
					}
					for(int i=temp_i; i<item_ary.length(); i++ ){
						
						System.out.println("i : "+i);
						
						final Info_hitsList hit = new Info_hitsList();
						final int idx = i;
						// Results whose id has no videoId are dropped without adding anything.
						if(item_ary.getJSONObject(idx).getJSONObject("id").
								optString("videoId", "").length() > 0) {
							hit.title = item_ary.getJSONObject(i).
									getJSONObject("snippet").getString("title");
							hit.thumb_url = item_ary.getJSONObject(i).
									getJSONObject("snippet").getJSONObject("thumbnails").
									getJSONObject("medium").getString("url");
							hit.video_id = item_ary.getJSONObject(i).
									getJSONObject("id").getString("videoId");
							
							// Each thumbnail is fetched on its own thread that is joined at once,
							// so downloads run one after another and each hit holds its bitmap, or
							// null, before it is added.
							Thread thread = new Thread(new Runnable() {
								public void run() {
									try {
										hit.thum = getBitmap(
												item_ary.getJSONObject(idx).
												getJSONObject("snippet").getJSONObject("thumbnails").
												getJSONObject("medium").getString("url"));
									} catch (JSONException e) {
										e.printStackTrace();
									};
								}
							});
							thread.start();
							try {
								thread.join();
								// If the join is interrupted, the hit is not added to either list.
								if(j==0)
									hits_list.add(hit);
								else if(j==1)
									new_list.add(hit);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (JSONException e) {
					// A missing key, or the empty object getUtube returns on failure, ends that
					// chart here; hits added before the error stay.
					e.printStackTrace();
				}
			}
			
			// Runs once after both charts, whether or not they parsed. It refetches each saved
			// entry's thumbnail and raises db_idx to the largest idx.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					for(int i=0; i<playlist_list.size(); i++ ) {
						Info_hitsList temp = playlist_list.get(i);
						temp.thum = getBitmap(temp.thumb_url);
						if(db_idx < temp.idx)
							db_idx = temp.idx;
					}
				}
			});
			thread.start();
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The result is unused; onPostExecute only needs the lists to be filled.
			return null;
		}
		
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
			
			Intent intent = new Intent(TitleActivity.this, MainActivity.class);
			startActivity(intent);
			// finish removes this screen, so Back from MainActivity does not return here.
			finish();
		}
	}; 
	
	/**
	 * Downloads and decodes an image, then scales it to window_width/3 by window_height/7, for
	 * example 360 by 274 on a 1080 by 1920 screen. A null url, a failed download or an undecodable
	 * stream gives null.
	 */
	static Bitmap getBitmap(String url) {
		URL imgUrl = null;
		HttpURLConnection connection = null;
		InputStream is = null;
		Bitmap retBitmap = null;

		// Web에서 이미지를 가져온 뒤
		// ImageView에 지정할 Bitmap을 만든다
		try {
			if (url != null) {
				imgUrl = new URL(url);

				// Web에서 이미지를 가져온다
				connection = (HttpURLConnection) imgUrl.openConnection();
				connection.setDoInput(true);
				connection.connect();

				is = connection.getInputStream();
				BitmapFactory.Options options = new BitmapFactory.Options();
				retBitmap = BitmapFactory.decodeStream(is, null, options);
				retBitmap = Bitmap.createScaledBitmap(retBitmap, window_width/3, window_height/7, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Connection and stream are released whether or not decoding succeeded.
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return retBitmap;
	}
	
	/**
	 * Network errors are swallowed. No body, or one that does not parse as JSON, yields an empty
	 * object, so callers find no "items" and skip that chart.
	 */
	public static JSONObject getUtube(String url) {
		String jsonPage = null; 
		HttpGet httpGet = new HttpGet(url); 
		HttpClient client = new DefaultHttpClient();    

		HttpResponse response;
		try {
			response = client.execute(httpGet);  
			HttpEntity resEntity = response.getEntity();      
			jsonPage = EntityUtils.toString(resEntity, "UTF-8");  
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}  
		JSONObject jsonObject = new JSONObject(); 
		try{ 
			if (jsonPage != null)
				jsonObject = new JSONObject(jsonPage); 
		} catch (JSONException e){        
			e.printStackTrace();        
		}
		return jsonObject;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.title, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
