/*
 * Runs a karaoke video search screen. A keyword typed in the box is sent, on Enter or a button
 * press, as a search request limited to one of two channels chosen by TitleActivity.ke_kind. Both
 * search methods use an AsyncTask whose background step calls getUtube for the JSON and getBitmap
 * for each hit's thumbnail, then fill the static search_list, which DataAdapter draws and the item
 * listeners index by position. A tap opens PlayerActivity for the hit, while a long press, once
 * confirmed, stores the hit through MainActivity.handler and re-sorts TitleActivity.playlist_list.
 */
package com.symelio.karaoke;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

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

public class SearchFragment extends Fragment implements Protocol {
	
	EditText input_keyword;
	TextView search_kind_text1,search_result1;
	/**
	 * Each search's onPreExecute replaces this with a new list, and the click listeners read it by
	 * list position, so it must be the same list the current adapter was built on.
	 */
	public static ArrayList<Info_hitsList> search_list;
	ImageButton btn_search;
	ListView search_result_list;
	DataAdapter mAdapter;
	/**
	 * Holds the label read from search_kind_text1 when the view is created. getSearchResult writes
	 * it back with the hit count appended, e.g. label + " (12)".
	 */
	String result_kind1 = "";
	// The other brand's name for getAddSearchResult, so result_kind1 keeps the layout's label.
	String add_result_kind1 = "";
	
	public SearchFragment(){
    	
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
         View view = inflater.inflate(R.layout.fragment_search, container, false);
        
        input_keyword = (EditText) view.findViewById(R.id.edit_keyword);
        search_kind_text1 = (TextView)view.findViewById(R.id.search_kind_text1);
		search_result1 = (TextView)view.findViewById(R.id.search_result1);
		
		input_keyword.setOnKeyListener(new View.OnKeyListener() {
			
			// Only the key-up of Enter starts a search, so one press searches once. Other keys
			// return false and reach the EditText as usual. Unlike the buttons, Enter searches
			// even when the box is empty.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-up event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_UP) 
				     && (keyCode == KeyEvent.KEYCODE_ENTER)) {
				  System.out.println("enter");
				  getSearchResult(queryKeyword());
				  // The soft keyboard is hidden after the search task is started.
				  InputMethodManager mInputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			  	  mInputMethodManager.hideSoftInputFromWindow(input_keyword.getWindowToken(),0);
				  return true;
				}
				return false;		 
			}
			
		});
		
		btn_search = (ImageButton)view.findViewById(R.id.search_btn);
        // search_btn searches the chosen brand, other_btn the other brand.
        View.OnClickListener search_click = new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With an empty keyword neither button does anything, and the keyboard stays open.
				if(input_keyword.getText().toString().length() > 0){
					// The views are compared by identity. Any view other than btn_search that
					// shares this listener, here other_btn, runs getAddSearchResult.
					if(arg0 == btn_search){
						getSearchResult(queryKeyword());
					}else{
						getAddSearchResult(queryKeyword());
					}
					InputMethodManager mInputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					mInputMethodManager.hideSoftInputFromWindow(input_keyword.getWindowToken(),0);
				}
			}
		};
		btn_search.setOnClickListener(search_click);
		view.findViewById(R.id.other_btn).setOnClickListener(search_click);
		
		search_result_list = (ListView)view.findViewById(R.id.search_list);
		search_result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent player_intent = new Intent(getActivity(), PlayerActivity.class);
				// The position maps straight into search_list because the adapter set in
				// onPostExecute wraps that same list.
				player_intent.putExtra("id", search_list.get(position).video_id);
				startActivity(player_intent);
			}
		});
		
		search_result_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Returning true from this listener consumes the long press, so onItemClick does
				// not also open the player.
				AlertDialog.Builder ab=new AlertDialog.Builder(getActivity());
				ab.setTitle("즐겨찾기 추가");
				ab.setMessage("즐겨찾기에 추가하시겠습니까?");
				
				ab.setPositiveButton("확인", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int i){
						
						// The position is captured when the long press happens, so the dialog adds
						// whatever entry search_list holds at that index when OK is tapped.
						Info_hitsList info = search_list.get(position);
						TitleActivity.playlist_list.add(info);
						// The new entry's idx is the _id of the row saved for it, the highest so
						// far, so the sort below puts it at the top of the playlist.
						info.idx = (int) MainActivity.handler.insert(info.title, info.thumb_url, info.video_id);
						// Orders entries by idx compared as text under a Collator. When the digit
						// counts differ, one '0' is put before the shorter value, so 9 against 10
						// compares "09" with "10" and 9 comes first. The reverse below then makes
						// the order descending.
						Comparator<Info_hitsList> mycomparator = new Comparator<Info_hitsList>(){
							private final Collator collator= Collator.getInstance();
							@Override
							public int compare(Info_hitsList object1, Info_hitsList object2) {
								String val1 = object1.idx+"";
								String val2 = object2.idx+"";
								String tmp1 = "";
								String tmp2 = "";
								if(val1.length() > val2.length()){
									tmp2 = tmp2+"0"; 
								}else if(val1.length() < val2.length()){
									tmp1 = tmp1+"0";
								}
								return collator.compare(tmp1+val1,tmp2+val2);
							}
						};
						
						Collections.sort(TitleActivity.playlist_list, mycomparator);
						Collections.reverse(TitleActivity.playlist_list);
					}
				});
				ab.setNegativeButton("취소", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int i){
					
					}
				});
				ab.show();
				System.out.println("long click : "+position);
				return true;
			}
		});
		
		// Read once after inflation, so the label is the layout's text before any count is
		// appended to it.
		result_kind1 = search_kind_text1.getText().toString();
        return view;
    }
    
    // The keyword is appended straight into the query string, so it is percent-encoded there,
    // and its spaces become '+', which reads as a space.
    String queryKeyword(){
    	// Uri.encode is told to leave spaces, which are then swapped for '+'. For example "a&b c"
    	// becomes "a%26b+c".
    	return Uri.encode(input_keyword.getText().toString(), " ").replace(" ", "+");
    }
    
    /**
     * Searches the channel matching ke_kind. onPreExecute (UI thread) shows a progress dialog and
     * swaps in an empty search_list. doInBackground fills it, and onPostExecute binds it to a new
     * adapter and shows either the list or the no-result text.
     */
    void getSearchResult(final String keyword){
		
    	AsyncTask<Void, Void, String> SendPost = new AsyncTask<Void, Void, String>() {
			 
		        private ProgressDialog mProgressDialog;
		        JSONObject obj = null;
		 
		        @Override
		        protected void onPreExecute() {
		            
		        	mProgressDialog = ProgressDialog.show(getActivity(), "", "검색 중...", true);
		        	// The new list is created before the background step, while the old adapter
		        	// still holds the previous list until onPostExecute replaces it.
		        	search_list = new ArrayList<Info_hitsList>();
		        	
		            super.onPreExecute();
		        }
		 
		        @Override
		        protected String doInBackground(Void... unused) {
		        	// ke_kind 0 and 1 each map to one channel id. getAddSearchResult uses the same
		        	// two ids the other way round.
		        	if(TitleActivity.ke_kind == 0){
		        		// Asks for at most 50 hits ordered by view count. The keyword is already
		        		// encoded by queryKeyword.
		        		obj = getUtube(SEARCH_URL+"?part=snippet&maxResults=50&order=viewCount&key=YOUR_API_KEY&q="+keyword+"&channelId=UC30NN_b9EmZxzsS3bBa6FWA");
		        	}else if(TitleActivity.ke_kind == 1){
		        		obj = getUtube(SEARCH_URL+"?part=snippet&maxResults=50&order=viewCount&key=YOUR_API_KEY&q="+keyword+"&channelId=UCZUhx8ClCv6paFW7qi3qljg");
		        	}
		            try {
						// When the response has no "items" array, as with the empty object
						// getUtube returns on failure, this throws. The list then stays empty and
						// onPostExecute shows the no-result text.
						final JSONArray item_ary = obj.getJSONArray("items");
						System.out.println(item_ary.toString());
						Thread thread = null;
						for(int i=0;i<item_ary.length();i++){
							final Info_hitsList hit = new Info_hitsList();
							final int idx = i;
							
							// Items whose id has no videoId are skipped, so the count shown can be
							// lower than the number of items returned.
							if(item_ary.getJSONObject(i).getJSONObject("id").optString("videoId", "").length() > 0){
							
								hit.title = item_ary.getJSONObject(i).getJSONObject("snippet").getString("title");
								hit.thumb_url = item_ary.getJSONObject(i).getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("medium").getString("url");
								hit.video_id = item_ary.getJSONObject(i).getJSONObject("id").getString("videoId");
								// The thread is joined at once, so thumbnails are fetched one
								// after another and hits are added in response order. Each hit
								// carries its bitmap, or null if the download failed.
								thread = new Thread(new Runnable() {
									
									@Override
									public void run() {
										try {
											
											hit.thum = getBitmap(item_ary.getJSONObject(idx).getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("medium").getString("url"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
									}
								});
								thread.start();
								try {
									thread.join();
									// If the join is interrupted, this hit is left out of the
									// list.
									search_list.add(hit);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
		            return null;
		        }
		 
		        @Override
		        protected void onPostExecute(String result) {
		        	mAdapter = new DataAdapter(getActivity(), search_list);
					search_result_list.setAdapter(mAdapter);
					// Zero hits shows search_result1 in place of the list. Otherwise the list is
					// shown and the label gets the hit count.
					if(search_list.size() <= 0){
	            		search_result1.setVisibility(View.VISIBLE);
	            		search_result_list.setVisibility(View.GONE);
	            		
	            	}else{
	            		search_result1.setVisibility(View.GONE);
	            		search_result_list.setVisibility(View.VISIBLE);
	            		search_kind_text1.setText(result_kind1+" ("+search_list.size()+")");
	            	}
		        	// The progress dialog is dismissed only after the adapter and views are
		        	// updated.
		        	mProgressDialog.dismiss();
		        	mProgressDialog = null;
		        }
		    };
		 
		    SendPost.execute();
	}
    
    // Searches the channel of the other karaoke brand than the one selected
    void getAddSearchResult(final String keyword){
		
		// The label names the channel this method actually searches, the one not chosen by
		// ke_kind. It is set before the request, so it changes even when the search returns
		// nothing.
		if(TitleActivity.ke_kind == 0){
			add_result_kind1 = "태진 노래방";
				
		}else if(TitleActivity.ke_kind == 1){
			add_result_kind1 = "금영 노래방";
			
		}
		search_kind_text1.setText(add_result_kind1);
		
	    	AsyncTask<Void, Void, String> SendPost = new AsyncTask<Void, Void, String>() {
				 
			        private ProgressDialog mProgressDialog;
			        JSONObject obj = null;
			 
			        @Override
			        protected void onPreExecute() {
			            
			        	mProgressDialog = ProgressDialog.show(getActivity(), "", "검색 중...", true);
			        	search_list = new ArrayList<Info_hitsList>();
			            super.onPreExecute();
			        }
			 
			        @Override
			        protected String doInBackground(Void... unused) {
			        	// The channel ids are swapped relative to getSearchResult: ke_kind 0 here
			        	// searches the channel that ke_kind 1 uses there.
			        	if(TitleActivity.ke_kind == 0){
			        		obj = getUtube(SEARCH_URL+"?part=snippet&maxResults=50&order=viewCount&key=YOUR_API_KEY&q="+keyword+"&channelId=UCZUhx8ClCv6paFW7qi3qljg");
			        	}else if(TitleActivity.ke_kind == 1){
			        		obj = getUtube(SEARCH_URL+"?part=snippet&maxResults=50&order=viewCount&key=YOUR_API_KEY&q="+keyword+"&channelId=UC30NN_b9EmZxzsS3bBa6FWA");
			        	}
			            try {
							final JSONArray item_ary = obj.getJSONArray("items");
							System.out.println(item_ary.toString());
							Thread thread = null;
							for(int i=0;i<item_ary.length();i++){
								final Info_hitsList hit = new Info_hitsList();
								final int idx = i;
								
								if(item_ary.getJSONObject(i).getJSONObject("id").optString("videoId", "").length() > 0){
								
									hit.title = item_ary.getJSONObject(i).getJSONObject("snippet").getString("title");
									hit.thumb_url = item_ary.getJSONObject(i).getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("medium").getString("url");
									hit.video_id = item_ary.getJSONObject(i).getJSONObject("id").getString("videoId");
									thread = new Thread(new Runnable() {
										
										@Override
										public void run() {
											try {
												
												hit.thum = getBitmap(item_ary.getJSONObject(idx).getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("medium").getString("url"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											
										}
									});
									thread.start();
									try {
										thread.join();
										search_list.add(hit);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
			           
			            return null;	
			            
			        }
			        @Override
			        protected void onPostExecute(String result) {
			        	mAdapter = new DataAdapter(getActivity(), search_list);
						search_result_list.setAdapter(mAdapter);
						if(search_list.size() <= 0){
		            		search_result1.setVisibility(View.VISIBLE);
		            		search_result_list.setVisibility(View.GONE);
		            	}else{
		            		search_result1.setVisibility(View.GONE);
		            		search_result_list.setVisibility(View.VISIBLE);
		            		
		            		// Uses add_result_kind1, so result_kind1 keeps the layout's label for
		            		// the next getSearchResult.
		            		search_kind_text1.setText(add_result_kind1+" ("+search_list.size()+")");
		            	}
			        	mProgressDialog.dismiss();
			        	mProgressDialog = null;
			        }
			    };
			 
			    SendPost.execute();
		}
    
    /**
     * Performs a blocking HTTP GET, so it must run off the UI thread. It never returns null: a
     * network or protocol error, or a body that is not valid JSON, yields an empty JSONObject.
     */
    public static JSONObject getUtube(String url){ 
    	HttpGet httpGet = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		
		String responseString = null;
		try 
		{
			response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			// UTF-8 is the fallback charset when the response declares none.
			responseString = EntityUtils.toString(entity, "UTF-8");
	    }
		catch (ClientProtocolException e) 
		{
		}
		catch (IOException e)
		{
		}

		JSONObject jsonObject = new JSONObject();
		// Without a response the empty object is returned
		if (responseString != null)
		{
			try
			{
				jsonObject = new JSONObject(responseString);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		return jsonObject;
	}
    
	/**
	 * Downloads an image and scales it to a third of the window width and the window height
	 * divided by 6.5. On a 1080x1920 window that gives 360x295, since 1920/6.5 = 295.38 and the
	 * cast truncates it. A null url, or any exception during download or decoding, returns null.
	 */
	static Bitmap getBitmap(String url) 
	{  
	    URL imgUrl = null;
	    HttpURLConnection connection = null;
	    InputStream is = null;

	    Bitmap retBitmap = null;
	    if (url == null)
	    {
	    	return retBitmap;
	    }
	    try 
	    {
	        imgUrl = new URL(url);
	        connection = (HttpURLConnection) imgUrl.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        is = connection.getInputStream(); 

	        BitmapFactory.Options options = new BitmapFactory.Options();
	        retBitmap = BitmapFactory.decodeStream(is, null,options); 
	        // The target size comes from TitleActivity.window_width and window_height, so those
	        // must be set before any search runs.
	        retBitmap = Bitmap.createScaledBitmap(retBitmap, TitleActivity.window_width/3, (int) (TitleActivity.window_height/6.5), true);
	    } 
	    catch (Exception e) 
	    {
	    	e.printStackTrace();
	    	retBitmap = null;
	    }
	    finally
	    {
	    	// The connection and the stream are released in separate try blocks, so an error in
	    	// one still lets the other run.
	    	if (connection != null)
	    	{
	    		try
	    		{
	    			connection.disconnect();
	    		}
	    		catch(Exception e)
	    		{
	    			e.printStackTrace();
	    		}
	    	}
	    	if (is != null)
	    	{
	    		try
	    		{
	    			is.close();
	    		}
	    		catch(Exception e)
	    		{
	    			e.printStackTrace();
	    		}
	    	}
	    }
	    return retBitmap;
	}
	
	/**
	 * Builds result rows from best_list_item, reusing a recycled row view when one is passed in.
	 */
	private class DataAdapter extends ArrayAdapter<Info_hitsList> {
        private LayoutInflater mInflater;

        public DataAdapter(Context context, ArrayList<Info_hitsList> object) {
            super(context, 0, object);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View view = v;
            if (v == null) {
                // A row is inflated only when no recycled view is given. It is inflated without a
                // parent, so the layout's root parameters are not applied.
                view = mInflater.inflate(R.layout.best_list_item, null);
            }
            final Info_hitsList data = getItem(position);
            if (data != null) {
                TextView music = (TextView) view.findViewById(R.id.music_text);
                final ImageView thumb = (ImageView) view.findViewById(R.id.thumbview);
                
                music.setText(data.title);
                // Shows the thumbnail fetched during the search, which is null when its download
                // failed.
                thumb.setImageBitmap(data.thum);
               
                new AsyncTask<Void, Void, String>(){
                			
            		private ProgressDialog mProgressDialog;
               		Bitmap bitmap = null;
        	 
        	        @Override
        	        protected void onPreExecute() {
        	            super.onPreExecute();
        	        }
        	 
        	        @Override
        	        protected String doInBackground(Void... unused) {
        	        	bitmap = getBitmap(data.thumb_url);
        	            
        	            return null;
        	        }
        	 
        	        @Override
        	        protected void onPostExecute(String result) {
        	        	thumb.setImageBitmap(bitmap);
        	        }
        	         
        	    };
            }
            
            return view;
        }
    }
}
