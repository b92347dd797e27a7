/*
 * Shows the shared TitleActivity.new_list in a list view. Tapping a row opens PlayerActivity with
 * that row's video_id. Long-pressing asks for confirmation and then adds the row to
 * TitleActivity.playlist_list and stores it through MainActivity.handler. The list is then
 * reordered so the highest idx comes first. getBitmap is a blocking helper that downloads an image
 * URL and decodes it.
 */
package com.symelio.karaoke;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NewFragment extends Fragment{

	
	ListView new_list;
	DataAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_new, container, false);
		new_list = (ListView) view.findViewById(R.id.new_list);
		// The adapter wraps TitleActivity.new_list itself, so a position reported by the list view
		// indexes straight into that list, and both click handlers below rely on this.
		mAdapter = new DataAdapter(getActivity(), TitleActivity.new_list);
		new_list.setAdapter(mAdapter);
		
		new_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent player_intent = new Intent(getActivity(), PlayerActivity.class);
				
				player_intent.putExtra("id", TitleActivity.new_list.get(position).video_id);
				startActivity(player_intent);
			}
		});
		
		new_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
				ab.setTitle("즐겨찾기 추가");
				ab.setMessage("즐겨찾기에 추가하시겠습니까?");
				
				ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// position is the long-pressed row, captured when the listener ran, not
						// when the button is pressed.
						Info_hitsList info = TitleActivity.new_list.get(position);
						
						// The same object, not a copy, now sits in both lists, so writing idx
						// below also changes the new_list entry. It is added before the insert, so
						// it stays in the list even if the insert fails.
						TitleActivity.playlist_list.add(info);
						
						// insert returns a long row id, which is narrowed to int and kept in idx,
						// the key PlayListFragment later passes to deleteInfo. A failed insert
						// stores -1 here.
						info.idx = (int) MainActivity.handler.insert(info.title, info.thumb_url, info.video_id);
						
						Comparator<Info_hitsList> mycomparator = new Comparator<Info_hitsList>() { 
							private final Collator collator = Collator.getInstance(); 

							@Override
							public int compare(Info_hitsList info1, Info_hitsList info2) { 

								// Ids are compared as text, and the shorter string gets one
								// leading zero so the collator orders them by value. For example,
								// 9 against 10 becomes "09" against "10", so 9 sorts first.
								String val1 = info1.idx + "";
								String val2 = info2.idx + "";
								
								String tmp1 = "";
								String tmp2 = "";
								
								if(val1.length() > val2.length()) {
									tmp2 += "0";
								}
								if(val1.length() < val2.length()) {
									tmp1 += "0";
								}
								
								tmp1 += val1;
								tmp2 += val2;
								
								return collator.compare(tmp1, tmp2); 
					    } 
					}; 
					// An ascending sort followed by a reverse puts the highest idx first, the same
					// newest-first order that getAllInfo returns.
					Collections.sort(TitleActivity.playlist_list, mycomparator); 
					Collections.reverse(TitleActivity.playlist_list);
					
					
					}
				});
				
				ab.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					// "취소" 버튼을 눌렀을 경우 리스너
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				
				ab.show();
				  // long click 인지 확인하기 위해서는 return true 로
				  
				  System.out.println("long click : " + position);
				  
				  // Returning true consumes the long press, so lifting the finger opens no player.
				  return true;
			}
		});
		
		return view;
	}

	/**
	 * Renders each Info_hitsList as a best_list_item row. ArrayAdapter gets resource id 0 because
	 * getView inflates the layout itself.
	 */
	private class DataAdapter extends ArrayAdapter<Info_hitsList> {
		private LayoutInflater mInflater;
		
		public DataAdapter(Context context, ArrayList<Info_hitsList> object) {
			super(context, 0, object);
			
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			View view;
			// A recycled row may still show an earlier item, so the title and image below are set
			// again for every position.
			if (v == null) {
				view = mInflater.inflate(R.layout.best_list_item, null);
			} else {
				view = v;
			}
			
			final Info_hitsList data = getItem(position);
			
			if (data != null) {
				TextView music = (TextView) view.findViewById(R.id.music_text);
				
				final ImageView thumb = (ImageView) view.findViewById(R.id.thumbview);
				
				music.setText(data.title);
				// data.thum was fetched at startup, so a recycled row does not keep the previous
				// item's thumbnail. A null thum clears the image.
				thumb.setImageBitmap(data.thum);
				
				new AsyncTask<Void, Void, String>() {

					Bitmap bitmap;

					// Progress Dialog
					private ProgressDialog mProgressDialog;

					protected void onPreExecute() {
						super.onPreExecute();
					}
					// This task is never executed: the row already shows data.thum.
					@Override
					protected String doInBackground(Void... params) {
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
	
	/**
	 * Downloads imgUrl and decodes it on the calling thread. It returns null for a null or
	 * malformed URL, for any connection or read failure, or for data BitmapFactory cannot decode.
	 * It does network I/O, so it must run off the main thread, where Android throws
	 * NetworkOnMainThreadException.
	 */
	static Bitmap getBitmap(String imgUrl) {
		
		  // 이미지을 저장할 공간을 Bitmap 형태로 정의 
		  Bitmap retBitmap = null;
		  URL mUrl = null;
		  HttpURLConnection conn = null;
		  InputStream is = null;
		  if (imgUrl != null) {
			   try {
				   mUrl = new URL(imgUrl);
			   } catch (Exception e) {
				   e.printStackTrace();
				   return null;
			   }
			   try {
				   conn = (HttpURLConnection) mUrl.openConnection();
				   conn.setDoInput(true);
				   conn.connect();
				   is = conn.getInputStream();
				   BitmapFactory.Options options = new BitmapFactory.Options();
				   retBitmap = BitmapFactory.decodeStream(is, null, options);
			   } catch (Exception e) {
				   e.printStackTrace();
				   return null;
			   } finally {
				   if (conn != null) {
					   try {
						   conn.disconnect();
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
		  } else {
			  return null; 
		  }
		  return retBitmap;
		 } 

	
	
	
	
}
